package com.rennenia.altimeter.models;

import com.rennenia.altimeter.enums.ScreenEnum;

/**
 * One page of the dashboard as the page-order screen lists it: its title, its place in the
 * order, whether it is shown, its layout and its kind.
 */
public class ScreenEntry {

    private final String title;
    private int position;
    private boolean checked;
    private final int layoutRes;
    private final ScreenEnum kind;

    public ScreenEntry(String title, int position, boolean checked, int layoutRes, ScreenEnum kind) {
        this.title = title;
        this.position = position;
        this.checked = checked;
        this.layoutRes = layoutRes;
        this.kind = kind;
    }

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public ScreenEnum getKind() {
        return kind;
    }
}
