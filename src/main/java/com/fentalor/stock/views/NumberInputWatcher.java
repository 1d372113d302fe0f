/*
 * Cleans the whole text of a number field after each edit, writes back only when something
 * changed, and then moves the cursor to the end.
 */
package com.fentalor.stock.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a non-negative number field to at most decimalDigits digits after the point and at most
 * maxNumValueLimit in value; a leading point becomes "0." and extra leading zeros are dropped.
 */
public class NumberInputWatcher implements TextWatcher {
    private final int decimalDigits;
    private final int maxNumValueLimit;
    private final EditText editText;
    private boolean editing;

    public NumberInputWatcher(int decimalDigits, int maxNumValueLimit, EditText editText) {
        this.decimalDigits = decimalDigits;
        this.maxNumValueLimit = maxNumValueLimit;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // editing stops the write-back from being cleaned a second time; empty text is left alone.
        if (editing || s == null || s.length() == 0) return;
        String text = s.toString();
        String fixed = text.startsWith(".") ? "0" + text : text;
        while (fixed.length() > 1 && fixed.charAt(0) == '0' && fixed.charAt(1) != '.') fixed = fixed.substring(1);
        int dot = fixed.indexOf('.');
        if (dot >= 0) {
            // With decimalDigits 0 the point and everything after it go; with 2, "3.14159" becomes
            // "3.14".
            if (decimalDigits <= 0) fixed = fixed.substring(0, dot);
            else if (fixed.length() - dot - 1 > decimalDigits) fixed = fixed.substring(0, dot + 1 + decimalDigits);
        }
        try {
            // Text that does not parse yet is kept as is; a value above the limit becomes the
            // limit itself, e.g. "150" with a limit of 100 gives "100", while exactly 100 stays.
            if (Double.parseDouble(fixed) > maxNumValueLimit) fixed = String.valueOf(maxNumValueLimit);
        } catch (NumberFormatException ignored) {
            // not a number yet
        }
        if (!fixed.equals(text)) {
            editing = true;
            s.replace(0, s.length(), fixed);
            editing = false;
            if (editText != null) editText.setSelection(Math.min(fixed.length(), editText.length()));
        }
    }
}
