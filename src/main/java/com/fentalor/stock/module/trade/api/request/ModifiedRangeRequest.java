package com.fentalor.stock.module.trade.api.request;

import androidx.annotation.Keep;

/** Asks how far an open order's quantity may be changed at a new price. */
@Keep
public class ModifiedRangeRequest {
    private String orderId;
    private double entrustPrice;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public double getEntrustPrice() {
        return entrustPrice;
    }

    public void setEntrustPrice(double entrustPrice) {
        this.entrustPrice = entrustPrice;
    }
}
