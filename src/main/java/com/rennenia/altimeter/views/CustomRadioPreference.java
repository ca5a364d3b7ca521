package com.rennenia.altimeter.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

/**
 * One option of a group: its check state is set by the screen that holds the group. A colour
 * given through addPreference is used for its title.
 */
public class CustomRadioPreference extends CheckBoxPreference {
    private Integer titleColor;

    public CustomRadioPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addPreference(int color) {
        titleColor = color;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView title = (TextView) holder.findViewById(android.R.id.title);
        if (titleColor != null && title != null) {
            title.setTextColor(titleColor);
        }
    }
}
