package com.fentalor.stock.module.quote.api.response;

import android.graphics.Color;

import androidx.annotation.Keep;

import java.util.Locale;

/**
 * Southbound Stock Connect capital flow of the day: the total and the Shanghai and Shenzhen
 * channels' net amounts (integers scaled by 10^priceBase) and their shares of the daily quota
 * (in %, same scale), as of time (yyyyMMddHHmmssSSS). The getters with upper-case names give the
 * display texts.
 */
@Keep
public class ScmCapitalFlowsResponse {
    private static final int RISE = Color.parseColor("#E84545");
    private static final int FALL = Color.parseColor("#2AA876");
    private static final int FLAT = Color.parseColor("#999999");

    private String time;
    private int priceBase;
    private long totalAmount;
    private long shAmount;
    private long szAmount;
    private long shRatio;
    private long szRatio;

    public String getTime() {
        return time;
    }

    public long getTotalAmount() {
        return totalAmount;
    }

    public long getShAmount() {
        return shAmount;
    }

    public long getSzAmount() {
        return szAmount;
    }

    /** A raw amount in units. */
    public double getValue(long raw) {
        return raw / Math.pow(10, priceBase);
    }

    public int getTextColor(double value) {
        return value > 0 ? RISE : value < 0 ? FALL : FLAT;
    }

    public String getTotalAmount_2() {
        return amount(totalAmount);
    }

    public String getSHAmount() {
        return amount(shAmount);
    }

    public String getSZAmount() {
        return amount(szAmount);
    }

    public String getSHRatio() {
        return String.format(Locale.ENGLISH, "%.2f%%", getValue(shRatio));
    }

    public String getSZRatio() {
        return String.format(Locale.ENGLISH, "%.2f%%", getValue(szRatio));
    }

    private String amount(long raw) {
        return String.format(Locale.ENGLISH, "%+,.2f", getValue(raw));
    }
}
