/*
 * Called with a touch event, the focused view and its activity; it closes the soft keyboard only
 * when the focused view is a text field and the touch point lies outside that field's visible
 * area.
 */
package com.quavifen.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Hides the soft keyboard when a touch lands outside the focused text field.
 */
public class KeyboardUtil {

    public static void hideOnTouchOutside(MotionEvent event, View focused, Activity activity) {
        // Other focused views, including null, leave the keyboard as it is.
        if (!(focused instanceof EditText)) {
            return;
        }
        Rect rect = new Rect();
        focused.getGlobalVisibleRect(rect);
        // Raw coordinates are used because the rectangle is in global coordinates, not the field's
        // own.
        if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }
}
