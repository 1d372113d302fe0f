/*
 * Adds to the password input view a call that moves focus to its inner edit text and asks the
 * system to show the soft keyboard for it.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

/** The AuthInputView of password dialogs, which takes the focus and keyboard when shown. */
public class DialogAuthInputView extends AuthInputView {

    public DialogAuthInputView(Context context) {
        super(context);
    }

    public DialogAuthInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void forceInputViewGetFocus() {
        getEditText().requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without the service, the focus still moves but no keyboard is requested.
        if (imm != null) {
            imm.showSoftInput(getEditText(), InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
