/*
 * Mutable holder for changing an open order, named by orderId, to a new price and quantity; the
 * setters store values unchecked.
 */
package com.fentalor.stock.module.trade.api.request;

import androidx.annotation.Keep;

/** A change of an open order's price and quantity. */
@Keep
public class ModifyOrderRequest {
    private String orderId;
    /**
     * Both numbers are doubles that read 0.0 until their setters run.
     */
    private double entrustPrice;
    private double entrustQty;
    /**
     * Stays false unless setForceEntrustFlag(true) is called.
     */
    private boolean forceEntrustFlag;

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

    public double getEntrustQty() {
        return entrustQty;
    }

    public void setEntrustQty(double entrustQty) {
        this.entrustQty = entrustQty;
    }

    public boolean isForceEntrustFlag() {
        return forceEntrustFlag;
    }

    public void setForceEntrustFlag(boolean forceEntrustFlag) {
        this.forceEntrustFlag = forceEntrustFlag;
    }
}
