/*
 * Wraps a ViewPager, which must be the first child, and turns off child clipping so neighboring
 * pages show outside the pager's bounds. Every touch on the container is forwarded to the pager.
 * Each event is shifted by the distance from the touch-down point to the container center. An up
 * event that starts and ends beside the pager jumps that many pages. During scrolling, each scroll
 * callback invalidates the container so the unclipped pages redraw.
 */
package com.rennenia.altimeter.views;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

    private ViewPager mPager;
    boolean mNeedsRedraw = false;

    private Point mCenter = new Point();

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        //Disable clipping of children
        setClipChildren(false);

        //Render this view in software
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // mNeedsRedraw is true only while onPageScrollStateChanged reports a non-idle state, so idle pages cause no extra
        // redraws.
        if (mNeedsRedraw) invalidate();
    }

    @Override
    public void onPageSelected(int position) {}

    @Override
    public void onPageScrollStateChanged(int state) {
        mNeedsRedraw = (state != ViewPager.SCROLL_STATE_IDLE);
    }

    @Override
    protected void onFinishInflate() {
        try {
            // A missing first child makes the listener call throw a NullPointerException, and a
            // non-ViewPager child throws a ClassCastException. Both are reported as
            // IllegalStateException. setOnPageChangeListener also replaces any listener set
            // earlier.
            mPager= (ViewPager) getChildAt(0);
            mPager.setOnPageChangeListener(this);
        } catch (Exception e) {
            throw new IllegalStateException("The root child of PagerContainer must be a ViewPager");
        }
    }

    public ViewPager getViewPager() {
        return mPager;
    }

    private Point mTouchDownUtils = new Point();
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The center is recomputed on every resize. It is the point each forwarded event is
        // shifted toward.
        mCenter.x = (w / 2);
        mCenter.y = (h / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownUtils.x = (int) ev.getX();
                mTouchDownUtils.y = (int) ev.getY();
                break;

            case MotionEvent.ACTION_UP:
                int x = getPageShift(mTouchDownUtils.x, ev.getX());
                if (x != 0) {
                    // Turning the up event into a cancel makes the pager drop the gesture rather
                    // than act on the release, so only the setCurrentItem jump takes effect.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    mPager.setCurrentItem(mPager.getCurrentItem() + x);
                }
                // Every event of the gesture is moved by the same delta, so drag distances are
                // unchanged. For example, with the center at 500 and a touch-down at 100, the
                // offset is +400, and an up at 120 arrives at 520.
                ev.offsetLocation(mCenter.x - mTouchDownUtils.x, mCenter.y - mTouchDownUtils.y);
                return mPager.dispatchTouchEvent(ev);
        }

        // Forward the event to the pager, shifted so it lands relative to the touch-down point
        ev.offsetLocation(mCenter.x - mTouchDownUtils.x, mCenter.y - mTouchDownUtils.y);
        return mPager.dispatchTouchEvent(ev);
    }

    private int getPageShift(float  startX, float lastTouchX) {
        int width = mPager.getWidth();
        int shift;
        int x = getWidth();
        // The width difference is halved in integer math before the float conversion. With a 1080
        // px container and a 600 px pager, leftEdge is 240 and rightEdge is 840. A tap at 100
        // gives -ceil(140/600) = -1, one page left. A drag from 100 to 500 gives 0.
        float  leftEdge = (x - width) / 2;
        if (startX < leftEdge && lastTouchX < leftEdge) {
            shift = -((int) Math.ceil((leftEdge - lastTouchX) / width));
        } else {
            float  rightEdge = (x + width) / 2;
            if (startX > rightEdge && lastTouchX > rightEdge) {
                shift = (int) Math.ceil((lastTouchX - rightEdge) / width);
            } else {
                shift = 0;
            }
        }

        return shift;
    }

}
