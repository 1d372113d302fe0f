/*
 * Holds one page of condition orders as returned, with the page number, page count and total count
 * beside the list. Each ConditionOrderBean keeps its numbers as Strings, unlike the double fields
 * of the request classes, so values moved into ModifyConditionOrderRequest must be parsed first.
 * Its one transient field is a Kotlin callback attached to the bean on the device.
 */
package com.fentalor.stock.module.trade.api.response;

import androidx.annotation.Keep;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** A page of condition orders. */
@Keep
public class ConditionOrderResponse {
    /**
     * These counts are ints that read 0 until set; with pageNum 3 and pages 3, no later page
     * exists.
     */
    private int pageNum;
    private int pages;
    /**
     * Counts orders across all pages, not the size of list: a page of 20 from a total of 45 has 20
     * entries in list.
     */
    private int total;
    /**
     * Null when the answer has no list; getList returns this same reference, so changes made
     * through it alter this object.
     */
    private List<ConditionOrderBean> list;

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    /** Number of pages the whole query has. */
    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<ConditionOrderBean> getList() {
        return list;
    }

    public void setList(List<ConditionOrderBean> list) {
        this.list = list;
    }

    /** A condition order: it is placed when the price reaches triggerPrice. */
    @Keep
    public static class ConditionOrderBean {
        /**
         * The same String form of orderId that ModifyConditionOrderRequest takes.
         */
        private String orderId;
        private String market;
        private String symbol;
        private String symbolName;
        private String currency;
        private String entrustSide;
        /**
         * Prices and quantity are Strings here; turning them into the doubles the request classes
         * use needs parsing, and a null or non-numeric value fails at that step.
         */
        private String entrustPrice;
        private String entrustQty;
        private String status;
        private String statusName;
        private String createTime;
        private String conditionType;
        private String triggerPrice;
        /**
         * Kept as text in whatever form the answer carries; nothing here parses it.
         */
        private String expiryDate;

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

        public String getConditionType() {
            return conditionType;
        }

        public void setConditionType(String conditionType) {
            this.conditionType = conditionType;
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
         * Null unless setOnCancel was called, so callers must check before invoking it.
         */
        public Function0<Unit> getOnCancel() {
            return onCancel;
        }

        /**
         * Takes a Kotlin no-argument function; from Java it is called with invoke(), which returns
         * Unit. Because the field is transient, serialization that honours the modifier leaves it
         * out.
         */
        public void setOnCancel(Function0<Unit> onCancel) {
            this.onCancel = onCancel;
        }
    }
}
