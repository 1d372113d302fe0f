/*
 * Holds the placing terms as read-only fields plus two mutable values, avaiableUseMoney as a
 * double and subMoney as text, each replaced through its own setter.
 */
package com.fentalor.stock.module.quote.api.bean;

import androidx.annotation.Keep;

/**
 * An international (ECM) placing's terms, and the amount the user enters and can use.
 */
@Keep
public class EcmInfo {
    private String ecmId;
    private String defineName;
    private int exchangeType;
    private int moneyType;
    private double ecmFee;
    /**
     * Unlike the terms above, this field and subMoney can be overwritten on the same object, so
     * readers see the last value set.
     */
    private double avaiableUseMoney;
    private String subMoney;

    public String getEcmId() {
        return ecmId;
    }

    public String getDefineName() {
        return defineName;
    }

    public int getExchangeType() {
        return exchangeType;
    }

    public int getMoneyType() {
        return moneyType;
    }

    public double getEcmFee() {
        return ecmFee;
    }

    public double getAvaiableUseMoney() {
        return avaiableUseMoney;
    }

    public void setAvaiableUseMoney(double avaiableUseMoney) {
        this.avaiableUseMoney = avaiableUseMoney;
    }

    public String getSubMoney() {
        return subMoney;
    }

    public void setSubMoney(String subMoney) {
        this.subMoney = subMoney;
    }
}
