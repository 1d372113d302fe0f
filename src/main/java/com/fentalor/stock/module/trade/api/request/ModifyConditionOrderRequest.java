/*
 * Mutable holder for a change to an open condition order, named by orderId, with new trigger,
 * price, quantity and expiry; unlike ModifyOrderRequest it has no force flag.
 */
package com.fentalor.stock.module.trade.api.request;

import androidx.annotation.Keep;

/** A change of an open condition order. */
@Keep
public class ModifyConditionOrderRequest {
    /**
     * Names the order to change; nothing here checks that it is non-null or non-empty.
     */
    private String orderId;
    private String conditionType;
    /**
     * triggerPrice, entrustPrice and entrustQty are doubles that read 0.0 until set, so an unset
     * value cannot be told apart from an explicit zero.
     */
    private double triggerPrice;
    private double entrustPrice;
    private double entrustQty;
    private String expiryDate;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getConditionType() {
        return conditionType;
    }

    public void setConditionType(String conditionType) {
        this.conditionType = conditionType;
    }

    public double getTriggerPrice() {
        return triggerPrice;
    }

    public void setTriggerPrice(double triggerPrice) {
        this.triggerPrice = triggerPrice;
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

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }
}
