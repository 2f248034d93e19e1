/*
 * Clears an EditText's content and ignores null, so callers need not check the view first.
 */
package com.garvalin.app.libcommon.util;

import android.widget.EditText;

public class EditTextUtils {

    private static final String TAG = EditTextUtils.class.getSimpleName();

    private EditTextUtils() {
    }

    public static final void clearText(EditText editText) {
        if (editText != null) {
            editText.setText("");
        }
    }
}
