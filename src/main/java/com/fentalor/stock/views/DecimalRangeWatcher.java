/*
 * Tidies a numeric text field as it is typed. afterTextChanged drops a leading zero, prefixes a
 * lone point and trims extra decimals. onTextChanged replaces an out-of-range value with the
 * nearest bound. Both share min, max and the target EditText, and both pass any exception to
 * YXLog.e instead of throwing.
 */
package com.fentalor.stock.views;

import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;

import com.yx.basic.utils.log.YXLog;

public abstract class DecimalRangeWatcher extends SimpleTextWatcher{
    private long min;
    private long max;
    private int decimalPlaces = 3;
    private EditText editText;

    public DecimalRangeWatcher(long min, long max, EditText editText) {
        // Bounds are stored in ascending order whatever the argument order; equal bounds allow a
        // single value.
        if (max > min) {
            this.min = min;
            this.max = max;
        } else {
            this.min = max;
            this.max = min;
        }
        this.editText = editText;
    }

    public DecimalRangeWatcher(long min, long max, int decimalPlaces, EditText editText) {
        this(min, max, editText);
        // Zero or negative places keep the default of 3.
        if (decimalPlaces > 0) {
            this.decimalPlaces = decimalPlaces;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        try {
            // str is captured before any edit, and the three cases exclude one another, so its
            // indices stay usable. For example, "012" becomes "12" and "." becomes "0.". With 3
            // places, "1.23456" has index 1 and len 5, so chars 5 to 7 go, leaving "1.234".
            String str = s.toString();
            if (str.length() > 1
                    && str.startsWith("0")
                    && !str.contains(".")) {
                s.delete(0, 1);
            }
            if (str.length() == 1 && str.startsWith(".")) {
                s.insert(0, "0");
            }
            int index = str.indexOf(".");
            if (index > 0) {
                int len = str.length() - index - 1;
                if (len > decimalPlaces) {
                    s.delete(index + decimalPlaces + 1, str.length());
                }
            }
        } catch (Exception e) {
            YXLog.e("InputTextWatcherWrap", e);
        }
    }

    public int getDecimalPlaces() {
        return decimalPlaces;
    }

    public void setDecimalPlaces(int decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
    }

    public long getMax() {
        return max;
    }

    public void setMax(long max) {
        this.max = max;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        try {
            if (!TextUtils.isEmpty(s)) {
                float value = Float.parseFloat(s.toString());
                // A value below min is reset only once the text is as long as min's digits, so
                // partial input can be typed: with min 100, "50" stays but "099" becomes "100". A
                // value above max resets at once, and unparsable text such as "-" lands in the
                // catch.
                if (value < min && s.length() >= String.valueOf(min).length()) {
                    //小于最小值，则默认加减按钮加减后数值：最小值
                    editText.setText(min + "");
                    editText.setSelection(editText.length());
                } else if (value > max) {
                    //大于最大值，则默认加减按钮加减后数值：最大值
                    editText.setText(max + "");
                    editText.setSelection(editText.length());
                }
            }
        } catch (Exception e) {
            YXLog.e("InputTextWatcherWrap", e);
        }
    }
}
