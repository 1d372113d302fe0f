package com.fentalor.stock.views.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.yx.basic.base.BaseApplication;

/** The input keyboard of the screen on top. */
public final class Keyboard {
    private Keyboard() {
    }

    /** Hides the keyboard of the top screen's focused view, if it shows one. */
    public static void close() {
        Activity activity = BaseApplication.getTopActivity();
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
