/*
 * Holds one IPO's terms as getter-only fields plus two nested row types carried in the two lists:
 * QtyAndCharge for each lot and IpoFinancingRatio for each interest band. The only mutable state
 * is the pair of flags on QtyAndCharge, so each lot can be marked after loading without touching
 * the rest. The outer class and both nested classes carry their own @Keep, so a nested class added
 * later needs one too if code shrinking is to keep it.
 */
package com.fentalor.stock.module.quote.api.bean;

import androidx.annotation.Keep;
import java.util.List;

/**
 * An IPO's subscription terms: the share lots and their cash needed (qtyAndCharges), booking fees
 * for cash and financed subscriptions, financing terms and interest bands, the sale window.
 */
@Keep
public class IpoInfo {
    private String ipoId;
    private String market;
    private String exchangeType;
    private String stockCode;
    private String stockName;
    private int moneyType;
    private boolean supportCash;
    private boolean supportFinance;
    private boolean enableEnough;
    private boolean applied;
    private int financingAccountDiff;
    private int financingMultiple;
    private String financingEndTime;
    private String serverTime;
    private String greyTimeBegin;
    private String greyTimeEnd;
    private int ipoRemainingTime;
    /**
     * Fees come in two forms: bookingFee and financingFee as doubles, and bookFeeOriginal and
     * bookFeeOriginalFinancing as text.
     */
    private double bookingFee;
    private double financingFee;
    private String bookFeeOriginal;
    private String bookFeeOriginalFinancing;
    private double interestRate;
    private int interestDay;
    private String tips;
    private String financingTips;
    private List<QtyAndCharge> qtyAndCharges;
    /**
     * Neither list has an initializer, so both are null until filled; check for null before
     * iterating.
     */
    private List<IpoFinancingRatio> ipoFinancingRatios;

    public String getGreyTimeBegin() {
        return greyTimeBegin;
    }

    public String getGreyTimeEnd() {
        return greyTimeEnd;
    }

    /**
     * getApplied and isApplied both return the applied field.
     */
    public boolean getApplied() {
        return applied;
    }

    /** One subscription lot: the shares applied for and the cash needed. */
    @Keep
    public static class QtyAndCharge {
        /**
         * Field names here are snake_case, unlike the outer class, and the getters keep them, e.g.
         * getShared_applied.
         */
        private int shared_applied;
        private double applied_amount;
        private double leastCash;
        private int financingMultiple;
        /**
         * Both flags start true and have setters; setSelectable(false) or
         * setIpoBalanceEnough(false) changes only this row, and the other lots keep their own
         * values.
         */
        private boolean selectable = true;
        private boolean ipoBalanceEnough = true;

        public int getShared_applied() {
            return shared_applied;
        }

        public double getApplied_amount() {
            return applied_amount;
        }

        public double getLeastCash() {
            return leastCash;
        }

        public int getFinancingMultiple() {
            return financingMultiple;
        }

        public boolean isSelectable() {
            return selectable;
        }

        public void setSelectable(boolean selectable) {
            this.selectable = selectable;
        }

        public boolean isIpoBalanceEnough() {
            return ipoBalanceEnough;
        }

        public void setIpoBalanceEnough(boolean ipoBalanceEnough) {
            this.ipoBalanceEnough = ipoBalanceEnough;
        }
    }

    /** The financing interest rate of amounts from begin (inclusive) to end (exclusive). */
    @Keep
    public static class IpoFinancingRatio {
        /**
         * Under the begin-inclusive, end-exclusive rule, an amount equal to one band's end belongs
         * to the next band. With bands 0 to 50000 and 50000 to 200000, 50000 falls in the second
         * band and 49999.99 in the first.
         */
        private double financing_amount_begin;
        private double financing_amount_end;
        private double interest_rate;

        public double getFinancing_amount_begin() {
            return financing_amount_begin;
        }

        public double getFinancing_amount_end() {
            return financing_amount_end;
        }

        public double getInterest_rate() {
            return interest_rate;
        }
    }

    public String getIpoId() {
        return ipoId;
    }

    public String getMarket() {
        return market;
    }

    public String getExchangeType() {
        return exchangeType;
    }

    public String getStockCode() {
        return stockCode;
    }

    public String getStockName() {
        return stockName;
    }

    public int getMoneyType() {
        return moneyType;
    }

    public boolean isSupportCash() {
        return supportCash;
    }

    public boolean isSupportFinance() {
        return supportFinance;
    }

    public boolean isEnableEnough() {
        return enableEnough;
    }

    public boolean isApplied() {
        return applied;
    }

    public int getFinancingAccountDiff() {
        return financingAccountDiff;
    }

    public int getFinancingMultiple() {
        return financingMultiple;
    }

    public String getFinancingEndTime() {
        return financingEndTime;
    }

    public String getServerTime() {
        return serverTime;
    }

    public int getIpoRemainingTime() {
        return ipoRemainingTime;
    }

    public double getBookingFee() {
        return bookingFee;
    }

    public double getFinancingFee() {
        return financingFee;
    }

    public String getBookFeeOriginal() {
        return bookFeeOriginal;
    }

    public String getBookFeeOriginalFinancing() {
        return bookFeeOriginalFinancing;
    }

    public double getInterestRate() {
        return interestRate;
    }

    public int getInterestDay() {
        return interestDay;
    }

    public String getTips() {
        return tips;
    }

    public String getFinancingTips() {
        return financingTips;
    }

    public List<QtyAndCharge> getQtyAndCharges() {
        return qtyAndCharges;
    }

    public List<IpoFinancingRatio> getIpoFinancingRatios() {
        return ipoFinancingRatios;
    }
}
