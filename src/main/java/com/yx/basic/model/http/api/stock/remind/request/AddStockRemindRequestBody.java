/*
 * Holds the fields of one alert to create and is sent as a request body.
 * ModifyStockRemindRequestBody extends it and adds an id, so any field added or renamed here
 * changes the modify request too.
 */
package com.yx.basic.model.http.api.stock.remind.request;

import androidx.annotation.Keep;

/**
 * A new stock alert: a price condition (conditionShowType, conditionValue) or a chart-form alert (formShowType); status 2 on, 1 off.
 */
@Keep
public class AddStockRemindRequestBody {
    private String stockCode;
    private String stockMarket;
    /**
     * notifyType and status are primitives, so if never set they stay 0, which is neither of the
     * two status values 1 and 2.
     */
    private int notifyType;
    private int status;
    /**
     * The last three fields are boxed so that the fields of the other alert kind can stay null: a
     * price alert may leave formShowType null, and a form alert may leave the two condition fields
     * null.
     */
    private Integer conditionShowType;
    private Double conditionValue;
    private Integer formShowType;

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public String getStockMarket() {
        return stockMarket;
    }

    public void setStockMarket(String stockMarket) {
        this.stockMarket = stockMarket;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Integer getConditionShowType() {
        return conditionShowType;
    }

    public void setConditionShowType(Integer conditionShowType) {
        this.conditionShowType = conditionShowType;
    }

    public Double getConditionValue() {
        return conditionValue;
    }

    public void setConditionValue(Double conditionValue) {
        this.conditionValue = conditionValue;
    }

    public Integer getFormShowType() {
        return formShowType;
    }

    public void setFormShowType(Integer formShowType) {
        this.formShowType = formShowType;
    }
}
