package com.rennenia.altimeter.views;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;

/**
 * A text preference for a decimal number. The value is stored with a dot, whatever separator
 * was typed, so that Float.parseFloat reads it back.
 */
public class EditDecimalPreference extends EditTextPreference {

    public EditDecimalPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnBindEditTextListener(editText -> {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            editText.setSelectAllOnFocus(true);
        });
    }

    @Override
    public void setText(String text) {
        super.setText(text == null ? null : text.replace(',', '.'));
    }
}
