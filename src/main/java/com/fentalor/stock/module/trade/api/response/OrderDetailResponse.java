/*
 * Holds one order's header fields and the list of trades filled against it. Prices and quantities
 * are boxed Double values, so any of them can be null, and unboxing a null one into a double
 * throws NullPointerException.
 */
package com.fentalor.stock.module.trade.api.response;

import androidx.annotation.Keep;
import java.util.List;

/** An order's details and its trades. */
@Keep
public class OrderDetailResponse {
    private String orderId;
    private String market;
    private String symbol;
    private String symbolName;
    private String entrustSide;
    private String entrustProp;
    /**
     * Boxed, so an absent price stays null instead of reading as 0.0; check for null before doing
     * arithmetic.
     */
    private Double entrustPrice;
    /**
     * entrustQty, businessQty and the trade quantities are Double rather than long, so fractional
     * quantities fit; avoid exact == comparisons on them.
     */
    private Double entrustQty;
    private Double businessQty;
    /**
     * Nothing here recomputes this from tradeList. For example, trades of 100 at 10.0 and 300 at
     * 12.0 give 11.5 when weighted ((1000 + 3600) / 400), but the class only returns the value it
     * was given.
     */
    private Double businessAvgPrice;
    private String statusName;
    private String createTime;
    /**
     * May be null or empty when there are no trades; the getter returns the same list instance, so
     * changes made through it show here.
     */
    private List<TradeItem> tradeList;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbolName() {
        return symbolName;
    }

    public void setSymbolName(String symbolName) {
        this.symbolName = symbolName;
    }

    public String getEntrustSide() {
        return entrustSide;
    }

    public void setEntrustSide(String entrustSide) {
        this.entrustSide = entrustSide;
    }

    public String getEntrustProp() {
        return entrustProp;
    }

    public void setEntrustProp(String entrustProp) {
        this.entrustProp = entrustProp;
    }

    public Double getEntrustPrice() {
        return entrustPrice;
    }

    public void setEntrustPrice(Double entrustPrice) {
        this.entrustPrice = entrustPrice;
    }

    public Double getEntrustQty() {
        return entrustQty;
    }

    public void setEntrustQty(Double entrustQty) {
        this.entrustQty = entrustQty;
    }

    public Double getBusinessQty() {
        return businessQty;
    }

    public void setBusinessQty(Double businessQty) {
        this.businessQty = businessQty;
    }

    public Double getBusinessAvgPrice() {
        return businessAvgPrice;
    }

    public void setBusinessAvgPrice(Double businessAvgPrice) {
        this.businessAvgPrice = businessAvgPrice;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public List<TradeItem> getTradeList() {
        return tradeList;
    }

    public void setTradeList(List<TradeItem> tradeList) {
        this.tradeList = tradeList;
    }

    /** One trade of the order. */
    @Keep
    public static class TradeItem {
        private String entrustId;
        private String createTime;
        private Double businessQty;
        private Double businessPrice;
        /**
         * Stored, not derived, so it need not equal businessQty times businessPrice (for example
         * 200 × 5.5 = 1100.0); a recomputed product can also differ slightly through
         * floating-point error.
         */
        private Double businessBalance;
        /**
         * Unlike the Double amounts, the fee is a String, so it must be parsed before it can be
         * added to businessBalance.
         */
        private String entrustFee;

        public String getEntrustId() {
            return entrustId;
        }

        public void setEntrustId(String entrustId) {
            this.entrustId = entrustId;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public Double getBusinessQty() {
            return businessQty;
        }

        public void setBusinessQty(Double businessQty) {
            this.businessQty = businessQty;
        }

        public Double getBusinessPrice() {
            return businessPrice;
        }

        public void setBusinessPrice(Double businessPrice) {
            this.businessPrice = businessPrice;
        }

        public Double getBusinessBalance() {
            return businessBalance;
        }

        public void setBusinessBalance(Double businessBalance) {
            this.businessBalance = businessBalance;
        }

        public String getEntrustFee() {
            return entrustFee;
        }

        public void setEntrustFee(String entrustFee) {
            this.entrustFee = entrustFee;
        }
    }
}
