/*
 * Carries one placing record as fields read through getters. subMoney is the only field with a
 * setter, so it is the one value that can change on a held record. The class implements
 * java.io.Serializable, and every field is a String or a primitive, so it serializes as it is; a
 * new field of a non-serializable type would make serialization throw. No serialVersionUID is
 * declared, so the default one follows the class's members and changes when they do.
 */
package com.fentalor.stock.module.quote.api.bean;

import androidx.annotation.Keep;

/**
 * An international (ECM) placing record: amounts, status and what can still be done with it.
 */
@Keep
public class ECMRecordInfo implements java.io.Serializable {
    private String applyId;
    private String ipoId;
    private String stockCode;
    private String stockName;
    private String listExchanges;
    private int applyQuantity;
    private double applyAmount;
    private double totalAmount;
    private double ecmFee;
    private int allocatQty;
    private double refundAmount;
    private int refundFlag;
    /**
     * status is a raw int code, and statusName, ecmStatus and capitalStatusName are carried beside
     * it as received; nothing here maps one to another.
     */
    private int status;
    private String statusName;
    private int ecmStatus;
    private String capitalStatusName;
    private int channel;
    private int moneyType;
    private String ecmEndTime;
    private String orderTime;
    private String publishTime;
    private boolean accountCanCancel;
    private boolean accountCanModify;
    /**
     * The only mutable field is an amount kept as a String and set through setSubMoney, unlike the
     * double amounts above.
     */
    private String subMoney;

    public String getApplyId() {
        return applyId;
    }

    public String getIpoId() {
        return ipoId;
    }

    public String getStockCode() {
        return stockCode;
    }

    public String getStockName() {
        return stockName;
    }

    public String getListExchanges() {
        return listExchanges;
    }

    public int getApplyQuantity() {
        return applyQuantity;
    }

    public double getApplyAmount() {
        return applyAmount;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public double getEcmFee() {
        return ecmFee;
    }

    public int getAllocatQty() {
        return allocatQty;
    }

    public double getRefundAmount() {
        return refundAmount;
    }

    public int getRefundFlag() {
        return refundFlag;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }

    public int getEcmStatus() {
        return ecmStatus;
    }

    public String getCapitalStatusName() {
        return capitalStatusName;
    }

    public int getChannel() {
        return channel;
    }

    public int getMoneyType() {
        return moneyType;
    }

    public String getEcmEndTime() {
        return ecmEndTime;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public boolean isAccountCanCancel() {
        return accountCanCancel;
    }

    public boolean isAccountCanModify() {
        return accountCanModify;
    }

    public String getSubMoney() {
        return subMoney;
    }

    public void setSubMoney(String subMoney) {
        this.subMoney = subMoney;
    }
}
