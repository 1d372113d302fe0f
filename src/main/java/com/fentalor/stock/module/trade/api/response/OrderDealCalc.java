/*
 * Holds three deal totals as text and leaves parsing and formatting to callers; each total is null
 * until set.
 */
package com.fentalor.stock.module.trade.api.response;

import androidx.annotation.Keep;

/** The totals of today's deals: traded amount, net amount and today's profit. */
@Keep
public class OrderDealCalc {
    /**
     * The amounts stay as String, so callers parse them, for example with BigDecimal, to avoid
     * double rounding.
     */
    private String totalAmount;
    private String netAmount;
    private String todayPL;

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getNetAmount() {
        return netAmount;
    }

    public void setNetAmount(String netAmount) {
        this.netAmount = netAmount;
    }

    public String getTodayPL() {
        return todayPL;
    }

    public void setTodayPL(String todayPL) {
        this.todayPL = todayPL;
    }
}
