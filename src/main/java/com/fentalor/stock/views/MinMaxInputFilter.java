package com.fentalor.stock.views;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.yx.basic.utils.log.YXLog;

/**
 * Accepts an edit only when the resulting number lies between min and max inclusive, in either
 * order, or between 0 and a positive lower bound, so that a value in range can be typed digit by
 * digit.
 */
public class MinMaxInputFilter implements InputFilter {
    private double min;
    private double max;

    public MinMaxInputFilter(double min, double max) {
        this.min = min;
        this.max = max;
    }

    private boolean isInRange(double a, double b, double c) {
        // Order-independent inclusive range check: (5, 1, 3) and (1, 5, 3) are both true.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String modifyStr = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // Commas are stripped so grouped input such as "1,000" parses as 1000.
        modifyStr = modifyStr.replaceAll(",", "");
        if (TextUtils.isEmpty(modifyStr)) {
            return "";
        }
        try {
            double input = Double.parseDouble(modifyStr);
            // 1 is kept for a range of 10 to 100, as typing 10 passes through it.
            if (isInRange(Math.min(Math.min(min, max), 0), Math.max(min, max), input)) {
                // null keeps the edit as typed. Returning "" discards it, including when parsing
                // fails.
                return null;
            }
        } catch (Exception e) {
            YXLog.e("InputFilterMinMax", e);
        }
        return "";
    }
}
