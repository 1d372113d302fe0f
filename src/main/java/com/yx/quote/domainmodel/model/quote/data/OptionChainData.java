/*
 * Holds one contract row of an option chain as Gson reads it from JSON: the contract's market,
 * code and name, its strike and caFlag, the call_put_flag, and its latest price, volume, open
 * interest, greeks and quote. Nothing here is computed; each getter returns the parsed field.
 * Numeric fields are primitives, so an omitted key reads as 0, while market, code and name read as
 * null.
 */
package com.yx.quote.domainmodel.model.quote.data;

import com.google.gson.annotations.SerializedName;

/** One option contract of a chain: its strike and quote; caFlag marks a contract adjusted for a corporate action. */
public class OptionChainData {
    @SerializedName("market")
    private String market;
    @SerializedName("code")
    private String code;
    @SerializedName("name")
    private String name;
    /**
     * price_base is carried as sent; nothing in this class applies it to the prices below.
     */
    @SerializedName("price_base")
    private int price_base;
    @SerializedName("strikePrice")
    private double strikePrice;
    @SerializedName("caFlag")
    private boolean caFlag;
    /**
     * The meaning of each call_put_flag value is set by the producer; this class only stores the
     * int.
     */
    @SerializedName("call_put_flag")
    private int call_put_flag;
    @SerializedName("now")
    private double now;
    @SerializedName("change")
    private double change;
    @SerializedName("roc")
    private double roc;
    @SerializedName("volume")
    private long volume;
    @SerializedName("openInt")
    private long openInt;
    @SerializedName("impliedVolatility")
    private double impliedVolatility;
    @SerializedName("delta")
    private double delta;
    @SerializedName("amount")
    private double amount;
    /**
     * A side missing from the JSON leaves both its price and size at 0, which looks the same as a
     * quote of 0.
     */
    @SerializedName("askPrice")
    private double askPrice;
    @SerializedName("askSize")
    private long askSize;
    @SerializedName("bidPrice")
    private double bidPrice;
    @SerializedName("bidSize")
    private long bidSize;

    public String getMarket() {
        return market;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getPrice_base() {
        return price_base;
    }

    public double getStrikePrice() {
        return strikePrice;
    }

    public boolean isCaFlag() {
        return caFlag;
    }

    public int getCall_put_flag() {
        return call_put_flag;
    }

    public double getNow() {
        return now;
    }

    public double getChange() {
        return change;
    }

    public double getRoc() {
        return roc;
    }

    public long getVolume() {
        return volume;
    }

    public long getOpenInt() {
        return openInt;
    }

    public double getImpliedVolatility() {
        return impliedVolatility;
    }

    public double getDelta() {
        return delta;
    }

    public double getAmount() {
        return amount;
    }

    public double getAskPrice() {
        return askPrice;
    }

    public long getAskSize() {
        return askSize;
    }

    public double getBidPrice() {
        return bidPrice;
    }

    public long getBidSize() {
        return bidSize;
    }
}
