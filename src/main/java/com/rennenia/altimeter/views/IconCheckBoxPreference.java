package com.rennenia.altimeter.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

/**
 * A check box preference with the icon its XML gives.
 */
public class IconCheckBoxPreference extends CheckBoxPreference {
    public IconCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
