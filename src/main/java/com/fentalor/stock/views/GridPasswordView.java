/*
 * Puts a real number-only edit text, capped at six characters and fully transparent, under a row
 * of six cells that mirror its length. Each edit redraws the cells and calls the listener's change
 * methods, then its completion methods once the length reaches six. Taps on the row give focus and
 * the keyboard to the hidden field. setPassword and clearPassword change that field's text, which
 * goes through the same watcher and listener calls.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.utils.UIUtil;

/**
 * A six-digit password entry shown as a row of cells, one dot per typed digit; the next cell to
 * fill has the focus background (by default the dialogs' cell outlines). Reports each change and the complete password.
 */
public class GridPasswordView extends FrameLayout {

    /** Callers name the pair differently; each overrides its own pair, the view calls them all. */
    public interface OnPasswordChangedListener {
        /**
         * On every edit the view calls onChanged, onTextChanged and onPasswordChanged in that
         * order. When the text is six characters long it then calls onFinished, onInputFinished,
         * onPasswordComplete, onCompleted and onPasswordCompleted.
         */
        default void onChanged(String password) {}

        default void onFinished(String password) {}

        default void onTextChanged(String password) {}

        default void onInputFinished(String password) {}

        default void onPasswordChanged(String password) {}

        default void onPasswordComplete(String password) {}

        default void onCompleted(String password) {}

        default void onPasswordCompleted(String password) {}
    }

    private static final int LENGTH = 6;
    private final EditText inputView;
    private final TextView[] cells = new TextView[LENGTH];
    private OnPasswordChangedListener listener;
    /**
     * Drawable resource ids for the cells; 0 leaves that cell's background as it is.
     */
    private int focusBg = R.drawable.dialog_password_focus_bg;
    private int normalBg = R.drawable.dialog_password_normal_bg;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inputView = new EditText(context);
        inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter caps the hidden field at six characters, including text given to
        // setPassword, so the completion calls only ever see six.
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        inputView.setCursorVisible(false);
        // Alpha 0 hides the field while it stays focusable and can still take keyboard input.
        inputView.setAlpha(0f);
        addView(inputView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout row = new LinearLayout(context);
        int margin = UIUtil.dip2px(4);
        for (int i = 0; i < LENGTH; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(20);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, UIUtil.dip2px(44), 1);
            lp.setMargins(margin, 0, margin, 0);
            row.addView(cell, lp);
            cells[i] = cell;
        }
        // The row is added after the edit text, so it is drawn above it and receives the taps.
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        row.setOnClickListener(v -> forceInputViewGetFocus());
        // Run once here so the first cell shows the focus background before anything is typed.
        refreshCells();
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshCells();
                String password = s.toString();
                if (listener != null) {
                    listener.onChanged(password);
                    listener.onTextChanged(password);
                    listener.onPasswordChanged(password);
                    // The check is on the length, not a flag, so the completion calls fire again
                    // each time the text returns to six characters, such as after deleting and
                    // retyping the last digit.
                    if (password.length() == LENGTH) {
                        listener.onFinished(password);
                        listener.onInputFinished(password);
                        listener.onPasswordComplete(password);
                        listener.onCompleted(password);
                        listener.onPasswordCompleted(password);
                    }
                }
            }
        });
    }

    private void refreshCells() {
        int length = inputView.getText().length();
        for (int i = 0; i < LENGTH; i++) {
            cells[i].setText(i < length ? "\u25CF" : "");
            // The cell whose index equals the length is the next to fill; with all six typed, no
            // index matches and every cell gets the normal background.
            int bg = i == length ? focusBg : normalBg;
            if (bg != 0) {
                cells[i].setBackgroundResource(bg);
            }
        }
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    public void setFocusBg(int drawableRes) {
        focusBg = drawableRes;
        refreshCells();
    }

    public void setNormalBg(int drawableRes) {
        normalBg = drawableRes;
        refreshCells();
    }

    public String getPassword() {
        return inputView.getText().toString();
    }

    public String getInputString() {
        return getPassword();
    }

    /**
     * The text passes through the length filter and the watcher, so the listener is called just as
     * for typed input.
     */
    public void setPassword(String password) {
        inputView.setText(password);
    }

    public void clearPassword() {
        inputView.setText("");
    }

    public void forceInputViewGetFocus() {
        inputView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void forceInputViewClearFocus() {
        inputView.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        }
    }
}
