/*
 * Restricts the EditTextPreference dialog field to numeric entry; the parent class still saves the
 * value as a String.
 */
package com.rennenia.altimeter.views;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditIntegerPreference extends androidx.preference.EditTextPreference{
    public EditIntegerPreference (final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        setOnBindEditTextListener(this::onBindEditText);
    }

    private void onBindEditText (final EditText editText) {
        // With no signed or decimal flag, the keyboard offers digits only, with no minus sign or
        // decimal point.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setSelectAllOnFocus(true);
    }
}
