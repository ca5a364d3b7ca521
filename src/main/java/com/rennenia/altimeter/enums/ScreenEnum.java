/*
 * Lists four screens, each tied to the layout resource that getLayoutRes returns for inflating it.
 */
package com.rennenia.altimeter.enums;

import com.rennenia.altimeter.R;

public enum ScreenEnum {
    CHART(R.layout.screen_chart),
    TRACKER_DATA(R.layout.screen_tracker_data),
    CHECKPOINTS(R.layout.screen_checkpoints),
    ANALOG(R.layout.screen_analog);

    private final int layoutRes;

    ScreenEnum(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public int getLayoutRes() {
        return layoutRes;
    }
}
