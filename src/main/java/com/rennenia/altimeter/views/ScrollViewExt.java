/*
 * Extends ScrollView to pass each scroll-position change, after the parent has handled it, to one
 * optional listener, along with this view and the new and old offsets.
 */
package com.rennenia.altimeter.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.rennenia.altimeter.interfaces.ScrollViewListener;

public class ScrollViewExt extends ScrollView {

    public ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ScrollViewListener scrollListener = null;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(scrollListener!=null){
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }

    }

    /**
     * Only one listener is held. A new one replaces the old, and null stops notifications.
     */
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {

        this.scrollListener = scrollViewListener;

    }
}
