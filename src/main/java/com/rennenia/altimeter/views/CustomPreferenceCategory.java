/*
 * Subclasses PreferenceCategory without changing any behavior; it is usable from preference XML,
 * where the inflater calls the (Context, AttributeSet) constructor.
 */
package com.rennenia.altimeter.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

/**
 * Each constructor and onBindViewHolder only delegate to the parent, so this behaves exactly like
 * PreferenceCategory.
 */
public class CustomPreferenceCategory extends PreferenceCategory {
    public CustomPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPreferenceCategory(Context context) {
        super(context);
    }


    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
    }
}
