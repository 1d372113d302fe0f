/*
 * Carries one subscription record as fields read only through getters; there is no setter, so a
 * record does not change after it is built. It implements java.io.Serializable with only String
 * and primitive fields, so it serializes as it is. A field of a non-serializable type would make
 * serialization throw. With no serialVersionUID declared, the default one changes whenever the
 * members do.
 */
package com.fentalor.stock.module.quote.api.bean;

import androidx.annotation.Keep;

/**
 * A public offer subscription record: how it was applied for (applyType 1 cash, 2 financed), its
 * amounts, fees, status and what can still be done with it.
 */
@Keep
public class IpoRecordInfo implements java.io.Serializable {
    private String applyId;
    private String ipoId;
    private String stockCode;
    private String stockName;
    /**
     * applyType is an int here, 1 or 2, while IPO keeps its applyType as a String, so values
     * moving between the two need conversion.
     */
    private int applyType;
    private String applyTypeName;
    private int applyQuantity;
    private double applyAmount;
    /**
     * cash, financingAmount, financingBalance and the interest fields are all carried as received;
     * no value here is computed from another.
     */
    private double cash;
    private double financingAmount;
    private double financingBalance;
    private double interestRate;
    private int interestDay;
    private double handlingFee;
    private int allottedQuantity;
    private double refundAmount;
    private int refundFlag;
    /**
     * status, ipoStatus, labelCode, refundFlag and cancelDeductInterest are raw int codes. Their
     * names, such as statusName and deductStatusName, come alongside as text rather than being
     * looked up here.
     */
    private int status;
    private String statusName;
    private int ipoStatus;
    private int labelCode;
    private int channel;
    private int moneyType;
    private int cancelDeductInterest;
    private String deductStatusName;
    private String failReason;
    private String createTime;
    private String endTime;
    private String publishTime;
    /**
     * The three flags are separate booleans; nothing here derives accountCanCancel or
     * accountCanModify from status.
     */
    private boolean accountCanCancel;
    private boolean accountCanModify;
    private boolean proCancelGuide;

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

    public int getApplyType() {
        return applyType;
    }

    public String getApplyTypeName() {
        return applyTypeName;
    }

    public int getApplyQuantity() {
        return applyQuantity;
    }

    public double getApplyAmount() {
        return applyAmount;
    }

    public double getCash() {
        return cash;
    }

    public double getFinancingAmount() {
        return financingAmount;
    }

    public double getFinancingBalance() {
        return financingBalance;
    }

    public double getInterestRate() {
        return interestRate;
    }

    public int getInterestDay() {
        return interestDay;
    }

    public double getHandlingFee() {
        return handlingFee;
    }

    public int getAllottedQuantity() {
        return allottedQuantity;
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

    public int getIpoStatus() {
        return ipoStatus;
    }

    public int getLabelCode() {
        return labelCode;
    }

    public int getChannel() {
        return channel;
    }

    public int getMoneyType() {
        return moneyType;
    }

    public int getCancelDeductInterest() {
        return cancelDeductInterest;
    }

    public String getDeductStatusName() {
        return deductStatusName;
    }

    public String getFailReason() {
        return failReason;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getEndTime() {
        return endTime;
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

    public boolean isProCancelGuide() {
        return proCancelGuide;
    }
}
