/*
 * Pages through prepared activity-type views in a ViewPager, with each page taking 85% of the
 * pager width. When a page is instantiated, its view is added to the container and its icon and
 * label are filled in from the matching entry of types. The icon is the colored variant only when
 * that type equals the activity type currently held by AltimeterData. Because getItemPosition
 * returns POSITION_NONE, notifyDataSetChanged rebuilds every page, so the colored icon follows
 * changes to the current type. pageViews and types are parallel lists indexed by position, and
 * since getCount uses types, pageViews needs at least as many entries.
 */
package app.ui.adapter;

import app.R;
import com.rennenia.altimeter.utils.AltimeterData;
import app.gpx.io.AppPreferences;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class ActivityPagerAdapter extends PagerAdapter {

    private Context context;
    private List pageViews;
    private List types;
    private ViewPager pager;

    public ActivityPagerAdapter(Context context, List types, ViewPager pager, List pageViews) {
        this.context  = context;
        this.types = types;
        this.pageViews = pageViews;
        this.pager = pager;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // The same view object is added here and returned below, which is what the identity check
        // in isViewFromObject relies on; the view must not already have a parent, or addView
        // throws.
        container.addView((View) pageViews.get(position));

        ImageView iconView = (ImageView) ((LinearLayout) pageViews.get(position)).findViewById(R.id.iconView);
        TextView labelView = (TextView) ((LinearLayout) pageViews.get(position)).findViewById(R.id.labelView);

        // Types other than these three leave the page's icon and label as laid out.
        switch ((AppPreferences.ActivityType) (types.get(position))) {
            case HIKING:
                if (AltimeterData.getInstance().getActivityType() == AppPreferences.ActivityType.HIKING) {
                    iconView.setImageResource(R.drawable.ic_type_hiking_colored);
                }
                else {
                    iconView.setImageResource(R.drawable.ic_type_hiking);
                }
                labelView.setText(context.getString(R.string.activity_hiking));
                break;
            case CYCLING:
                if (AltimeterData.getInstance().getActivityType() == AppPreferences.ActivityType.CYCLING) {
                    iconView.setImageResource(R.drawable.ic_type_cycling_colored);
                }
                else {
                    iconView.setImageResource(R.drawable.ic_type_cycling);
                }
                labelView.setText(context.getString(R.string.activity_cycling));
                break;
            case RUNNING:
                if (AltimeterData.getInstance().getActivityType() == AppPreferences.ActivityType.RUNNING) {
                    iconView.setImageResource(R.drawable.ic_type_running_colored);
                }
                else {
                    iconView.setImageResource(R.drawable.ic_type_running);
                }
                labelView.setText(context.getString(R.string.activity_running));
                break;
        }

        return pageViews.get(position);
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1)
    {
        return arg0 == arg1;
    }

    /**
     * Returns the icon view of the page at position, the same view that instantiateItem fills.
     */
    public ImageView getIconView(int position) {
        return  ((ImageView) ((LinearLayout) pageViews.get(position)).findViewById(R.id.iconView));
    }

    public TextView getLabelView(int position) {
        return  ((TextView) ((LinearLayout) pageViews.get(position)).findViewById(R.id.labelView));
    }

    @Override
    public float getPageWidth(int position) {
        // A fraction below 1 makes each page narrower than the pager, so part of the next page
        // shows beside it.
        return 0.85f;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: every notifyDataSetChanged re-instantiates all pages, which
        // refreshes which icon is colored.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem, so removing it undoes the
        // addView done there.
        container.removeView((View) object);
    }
}
