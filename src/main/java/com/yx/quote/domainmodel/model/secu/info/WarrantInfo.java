/*
 * Holds the Gson-filled terms of a warrant or CBBC, with currency and trading unit from SecuInfo.
 * Every field is boxed and kept as sent, so an absent key stays null, and nothing checks that the
 * bounds or dates agree with each other.
 */
package com.yx.quote.domainmodel.model.secu.info;

import com.google.gson.annotations.SerializedName;

/** Terms of a warrant or CBBC; prices are plain values, dates yyyyMMdd. */
public class WarrantInfo extends SecuInfo {
    @SerializedName("call_price")
    private Double call_price;
    @SerializedName("conversion_ratio")
    private Double conversion_ratio;
    @SerializedName("strike_price")
    private Double strike_price;
    @SerializedName("strike_upper")
    private Double strike_upper;
    @SerializedName("strike_lower")
    private Double strike_lower;
    @SerializedName("issue_shares")
    private Long issue_shares;
    /**
     * A yyyyMMdd number held in a Long, not an epoch timestamp, so compare such values as numbers
     * and do not pass them to time APIs; maturity_date below has the same form.
     */
    @SerializedName("last_trading_date")
    private Long last_trading_date;
    @SerializedName("maturity_date")
    private Long maturity_date;
    @SerializedName("outstanding_qty")
    private Long outstanding_qty;
    @SerializedName("outstanding_pct")
    private Double outstanding_pct;

    public Double getCall_price() {
        return call_price;
    }

    public Double getConversion_ratio() {
        return conversion_ratio;
    }

    public Double getStrike_price() {
        return strike_price;
    }

    public Double getStrike_upper() {
        return strike_upper;
    }

    public Double getStrike_lower() {
        return strike_lower;
    }

    public Long getIssue_shares() {
        return issue_shares;
    }

    public Long getLast_trading_date() {
        return last_trading_date;
    }

    public Long getMaturity_date() {
        return maturity_date;
    }

    public Long getOutstanding_qty() {
        return outstanding_qty;
    }

    public Double getOutstanding_pct() {
        return outstanding_pct;
    }
}
