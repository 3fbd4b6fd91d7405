/*
 * Hides the soft keyboard for the given fields and shows it for one field, using the
 * InputMethodManager fetched once in the constructor.
 */
package com.elmetec.student.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘的打开与关闭
 */
public class SoftInputUtil {
    private final InputMethodManager manager;

    public SoftInputUtil(Activity activity) {
        manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void close(EditText... editTexts) {
        for (EditText editText : editTexts) {
            // Each field's own window token is used, so fields in different windows are all
            // covered.
            manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public void show(EditText editText, int flags) {
        // Focus is requested first because showSoftInput acts on the focused view.
        editText.requestFocus();
        manager.showSoftInput(editText, flags);
    }
}
