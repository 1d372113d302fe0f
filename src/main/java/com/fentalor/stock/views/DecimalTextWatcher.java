/*
 * Rewrites a number field's text after each edit. It puts a zero before a bare leading point, cuts
 * extra decimal digits and replaces an out-of-range value with the limit. Limits and decimal
 * places can be changed at any time and apply from the next edit. After a rewrite the caret moves
 * to the end of the text.
 */
package com.fentalor.stock.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a number field within min..max and to at most decimalPlaces digits after the point; input
 * above max, or below min where more digits cannot raise it, is cut back as it is typed.
 */
public class DecimalTextWatcher implements TextWatcher {
    private final EditText editText;
    private long min;
    private long max;
    private int decimalPlaces;
    private boolean editing;

    public DecimalTextWatcher(long min, long max, int decimalPlaces, EditText editText) {
        this.min = min;
        this.max = max;
        this.decimalPlaces = decimalPlaces;
        this.editText = editText;
    }

    public void setMax(long max) {
        this.max = max;
    }

    public long getMax() {
        return max;
    }

    public int getDecimalPlaces() {
        return decimalPlaces;
    }

    public void setMin(long min) {
        this.min = min;
    }

    public void setDecimalPlaces(int decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The editing flag stops the replace call below from re-entering this method with its own
        // change.
        if (editing || s == null || s.length() == 0) return;
        String text = s.toString();
        String fixed = text;
        if (fixed.startsWith(".")) fixed = "0" + fixed;
        int dot = fixed.indexOf('.');
        if (dot >= 0) {
            // With no decimal places allowed, the point and everything after it are dropped, so
            // "12.5" becomes "12"; with two places, "1.234" becomes "1.23".
            if (decimalPlaces <= 0) fixed = fixed.substring(0, dot);
            else if (fixed.length() - dot - 1 > decimalPlaces) fixed = fixed.substring(0, dot + 1 + decimalPlaces);
        }
        try {
            double value = Double.parseDouble(fixed);
            // A value above max becomes max as a whole number, so max 100 turns "150.5" into
            // "100". A value below min is replaced only if it is also negative, so with min 1 a
            // typed "0" stays.
            if (value > max) fixed = String.valueOf(max);
            else if (value < min && value < 0) fixed = String.valueOf(min);
        } catch (NumberFormatException ignored) {
            // a lone "-" or "." while typing stays as it is
        }
        if (!fixed.equals(text)) {
            editing = true;
            s.replace(0, s.length(), fixed);
            editing = false;
            if (editText != null) editText.setSelection(Math.min(fixed.length(), editText.length()));
        }
    }
}
