/*
 * Asks the activity's input method manager to show or hide the soft keyboard for a given view.
 */
package com.lib.collageview.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for a text field.
 */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    /**
     * SHOW_IMPLICIT is a request the system may decline, and the view normally needs focus.
     */
    public static void showKeyboard(Activity activity, View view) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Uses the view's window token, so the view must be attached to a window.
     */
    public static void hideKeyboard(Activity activity, View view) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
