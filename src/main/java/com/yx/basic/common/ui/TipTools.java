/*
 * The contract for toasts, the loading tip and dialogs that the app module implements; code in
 * this module gets the implementation from SingleManager.getTipTools and must check for null, as
 * WithLoading does. The dialog methods return a Dialog so the caller can keep a handle and dismiss
 * it later.
 */
package com.yx.basic.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * Toasts, loading and dialogs; the app module supplies them (see SingleManager.putTipTools).
 */
public interface TipTools {

    void showLoading(Activity activity, CharSequence text, long timeout);

    void dismissLoading();

    void toast(String text);

    void toastShort(String text);

    Dialog showBottomList(Activity activity, CharSequence title, CharSequence[] items, int[] disabledIndices, ListCallback callback);

    Dialog showMessage(Activity activity, CharSequence title, CharSequence content, CharSequence positive, ButtonCallback positiveCallback,
                       CharSequence negative, ButtonCallback negativeCallback, boolean outsideCancelable);

    /**
     * Gets the dialog and the chosen row's view, position and text.
     */
    interface ListCallback {
        void onSelection(Dialog dialog, View itemView, int position, CharSequence text);
    }

    /**
     * Button taps carry no arguments; the caller's closure holds any state it needs.
     */
    interface ButtonCallback {
        void onClick();
    }
}
