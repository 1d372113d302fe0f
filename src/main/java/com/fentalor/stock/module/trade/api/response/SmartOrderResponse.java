/*
 * Holds the list of smart orders. Each order carries its identity, symbol, side, status, prices,
 * quantities and dates as text, plus an onCancel callback that exists only in memory. The callback
 * is a Kotlin Function0 returning Unit, so a Kotlin lambda can be stored directly, and Java
 * callers run it with invoke().
 */
package com.fentalor.stock.module.trade.api.response;

import androidx.annotation.Keep;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** The smart orders in effect. */
@Keep
public class SmartOrderResponse {
    private List<SmartOrderBean> list;

    public List<SmartOrderBean> getList() {
        return list;
    }

    public void setList(List<SmartOrderBean> list) {
        this.list = list;
    }

    /** A smart order (stop loss, take profit, trailing stop) waiting for its trigger. */
    @Keep
    public static class SmartOrderBean {
        private String id;
        private String entrustProp;
        private String market;
        private String symbol;
        private String symbolName;
        private String currency;
        private String entrustSide;
        /**
         * Prices and quantities are all String, so they can be null or empty, and callers parse
         * them before any arithmetic or comparison.
         */
        private String entrustPrice;
        private String entrustQty;
        private String status;
        private String statusName;
        private String createTime;
        private String triggerPrice;
        /**
         * Kept as text in whatever format it arrived in; it is neither parsed nor checked against
         * the current date here.
         */
        private String expiryDate;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getEntrustProp() {
            return entrustProp;
        }

        public void setEntrustProp(String entrustProp) {
            this.entrustProp = entrustProp;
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

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getEntrustSide() {
            return entrustSide;
        }

        public void setEntrustSide(String entrustSide) {
            this.entrustSide = entrustSide;
        }

        public String getEntrustPrice() {
            return entrustPrice;
        }

        public void setEntrustPrice(String entrustPrice) {
            this.entrustPrice = entrustPrice;
        }

        public String getEntrustQty() {
            return entrustQty;
        }

        public void setEntrustQty(String entrustQty) {
            this.entrustQty = entrustQty;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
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

        public String getTriggerPrice() {
            return triggerPrice;
        }

        public void setTriggerPrice(String triggerPrice) {
            this.triggerPrice = triggerPrice;
        }

        public String getExpiryDate() {
            return expiryDate;
        }

        public void setExpiryDate(String expiryDate) {
            this.expiryDate = expiryDate;
        }

        /** Run after this order was cancelled from its row (not sent by the server). */
        private transient Function0<Unit> onCancel;

        /**
         * Returns null until setOnCancel is called, so check for null before calling invoke() to
         * avoid a NullPointerException.
         */
        public Function0<Unit> getOnCancel() {
            return onCancel;
        }

        /**
         * A stored lambda keeps everything it captures reachable for as long as this bean is;
         * passing null releases it.
         */
        public void setOnCancel(Function0<Unit> onCancel) {
            this.onCancel = onCancel;
        }
    }
}
