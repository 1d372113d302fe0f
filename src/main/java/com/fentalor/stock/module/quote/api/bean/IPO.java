/*
 * Holds one list entry as fields with getters only. applyType is a String, and the four constants
 * give its values as text, so comparisons with them must use equals, not ==. The price and minimum
 * amount fields are boxed Doubles, and tagList has no initializer, so each of them can be null.
 */
package com.fentalor.stock.module.quote.api.bean;

import androidx.annotation.Keep;
import java.util.List;

/**
 * An IPO in the subscription centre list. labelStatus 0 to 3 are the subscribing states whose
 * detail page depends on applyType (CASH_TYPE, MARGIN_TYPE, NATION_*); others open the IPO page.
 */
@Keep
public class IPO {
    private String ipoId;
    private String applyId;
    private String applyType;
    private String exchangeType;
    private String stockCode;
    private String stockName;
    private int labelStatus;
    private String labelStatusName;
    private String latestEndtime;
    private String listExchanges;
    private String marginTimes;
    private int handAmount;
    private int remainingTime;
    /**
     * leastAmount, ecmLeastAmount, priceMin and priceMax are Double, not double, so a missing
     * value stays null; check for null before arithmetic, because auto-unboxing a null throws
     * NullPointerException.
     */
    private Double leastAmount;
    private Double ecmLeastAmount;
    private Double priceMin;
    private Double priceMax;
    private List<IpoTag> tagList;
    /**
     * These are three separate flags for ECM support, ECM subscription and public subscription;
     * nothing here ties one to another.
     */
    private boolean supportECM;
    private boolean supportEcmSubscribe;
    private boolean supportPublicSubscribe;
    /**
     * These are the values of applyType, kept as Strings to match that field's type.
     */
    public static final String CASH_TYPE = "1";
    public static final String MARGIN_TYPE = "2";
    public static final String NATION_CASH_TYPE = "3";
    public static final String NATION_MARGIN_TYPE = "4";

    public String getIpoId() {
        return ipoId;
    }

    public String getApplyId() {
        return applyId;
    }

    public String getApplyType() {
        return applyType;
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

    public int getLabelStatus() {
        return labelStatus;
    }

    public String getLabelStatusName() {
        return labelStatusName;
    }

    public String getLatestEndtime() {
        return latestEndtime;
    }

    public String getListExchanges() {
        return listExchanges;
    }

    public String getMarginTimes() {
        return marginTimes;
    }

    public int getHandAmount() {
        return handAmount;
    }

    public int getRemainingTime() {
        return remainingTime;
    }

    public Double getLeastAmount() {
        return leastAmount;
    }

    public Double getEcmLeastAmount() {
        return ecmLeastAmount;
    }

    public Double getPriceMin() {
        return priceMin;
    }

    public Double getPriceMax() {
        return priceMax;
    }

    public List<IpoTag> getTagList() {
        return tagList;
    }

    public boolean isSupportECM() {
        return supportECM;
    }

    public boolean isSupportEcmSubscribe() {
        return supportEcmSubscribe;
    }

    public boolean isSupportPublicSubscribe() {
        return supportPublicSubscribe;
    }
}
