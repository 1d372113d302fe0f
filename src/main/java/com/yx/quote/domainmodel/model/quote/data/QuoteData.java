/*
 * Holds a full quote for one security as Gson fills it from JSON: prices, volume, ranges, limits,
 * period changes, flows, IPO figures, several kind-specific blocks (stockData, warrantData,
 * optionData, sectorData, fundData, indexData) and the aHStockData and aDRHStockData blocks. Most
 * getters return the field as parsed, but a set of them turn a missing value into 0 by unboxing
 * with a null check. getSecu_data picks one kind-specific block by a fixed priority, so callers
 * can take a single object and test its type.
 */
package com.yx.quote.domainmodel.model.quote.data;

import com.google.gson.annotations.SerializedName;

/** A security's quote; prices are plain values (price_base of the QuoteInfo gives their decimals). */
public class QuoteData {
    /**
     * Boxed fields stay null when the reply omits their key, which lets callers tell a missing
     * value from a real zero; the getters below that return primitives give up that distinction.
     */
    @SerializedName("time")
    private Long time;
    @SerializedName("trading_status")
    private Integer trading_status;
    @SerializedName("now")
    private Double now;
    @SerializedName("change")
    private Double change;
    @SerializedName("roc")
    private Double roc;
    @SerializedName("open")
    private Double open;
    @SerializedName("high")
    private Double high;
    @SerializedName("low")
    private Double low;
    @SerializedName("close")
    private Double close;
    @SerializedName("pclose")
    private Double pclose;
    /**
     * volume and post_volume are Long, amount and post_amount Double, and each can be null
     * independently of the others.
     */
    @SerializedName("volume")
    private Long volume;
    @SerializedName("amount")
    private Double amount;
    @SerializedName("amp")
    private Double amp;
    @SerializedName("turnover_rate")
    private Double turnover_rate;
    @SerializedName("volume_ratio")
    private Double volume_ratio;
    @SerializedName("week52_high")
    private Double week52_high;
    @SerializedName("week52_low")
    private Double week52_low;
    /**
     * upperLimit and lowerLimit remain null for quotes whose JSON has no such keys.
     */
    @SerializedName("upperLimit")
    private Double upperLimit;
    @SerializedName("lowerLimit")
    private Double lowerLimit;
    @SerializedName("thisYearRoc")
    private Double thisYearRoc;
    @SerializedName("greyRoc")
    private Double greyRoc;
    /**
     * gearingRatio is the only Integer field whose getter returns int, turning null into 0.
     */
    @SerializedName("gearingRatio")
    private Integer gearingRatio;
    @SerializedName("marginRatio")
    private Double marginRatio;
    @SerializedName("bail")
    private Double bail;
    @SerializedName("accer")
    private Double accer;
    @SerializedName("accer3")
    private Double accer3;
    @SerializedName("pctChg5day")
    private Double pctChg5day;
    @SerializedName("historyHigh")
    private Double historyHigh;
    @SerializedName("historyLow")
    private Double historyLow;
    @SerializedName("avg")
    private Double avg;
    @SerializedName("pctChg10day")
    private Double pctChg10day;
    @SerializedName("pctChg30day")
    private Double pctChg30day;
    @SerializedName("pctChg60day")
    private Double pctChg60day;
    @SerializedName("pctChg120day")
    private Double pctChg120day;
    @SerializedName("pctChg250day")
    private Double pctChg250day;
    @SerializedName("pctChg1year")
    private Double pctChg1year;
    @SerializedName("netInflow")
    private Double netInflow;
    @SerializedName("mainInflow")
    private Double mainInflow;
    @SerializedName("winningRate")
    private Double winningRate;
    @SerializedName("post_volume")
    private Long post_volume;
    @SerializedName("post_amount")
    private Double post_amount;
    /**
     * ipo_flag is a primitive boolean, so a quote without the key reads as false, the same as an
     * explicit false.
     */
    @SerializedName("ipo_flag")
    private boolean ipo_flag;
    @SerializedName("ipo_list_date")
    private Long ipo_list_date;
    @SerializedName("ipo_list_days")
    private Integer ipo_list_days;
    @SerializedName("ipo_issue_price")
    private Double ipo_issue_price;
    @SerializedName("ipo_firstday_close")
    private Double ipo_firstday_close;
    @SerializedName("ipo_firstday_roc")
    private Double ipo_firstday_roc;
    @SerializedName("ipo_accu_roc")
    private Double ipo_accu_roc;
    /**
     * Gson sets only the blocks present in the JSON; absent ones stay null, which getSecu_data
     * relies on to choose a block.
     */
    @SerializedName("stockData")
    private com.yx.quote.domainmodel.model.quote.data.secu.StockData stockData;
    @SerializedName("warrantData")
    private com.yx.quote.domainmodel.model.quote.data.secu.WarrantData warrantData;
    @SerializedName("optionData")
    private com.yx.quote.domainmodel.model.quote.data.secu.OptionData optionData;
    @SerializedName("sectorData")
    private com.yx.quote.domainmodel.model.quote.data.secu.SectorData sectorData;
    @SerializedName("fundData")
    private com.yx.quote.domainmodel.model.quote.data.secu.FundData fundData;
    @SerializedName("indexData")
    private com.yx.quote.domainmodel.model.quote.data.secu.IndexData indexData;

    public Long getTime() {
        return time;
    }

    /**
     * Returned as the raw code; this class maps none of its values.
     */
    public Integer getTrading_status() {
        return trading_status;
    }

    public Double getNow() {
        return now;
    }

    public Double getChange() {
        return change;
    }

    public Double getRoc() {
        return roc;
    }

    public Double getOpen() {
        return open;
    }

    public Double getHigh() {
        return high;
    }

    public Double getLow() {
        return low;
    }

    public Double getClose() {
        return close;
    }

    public Double getPclose() {
        return pclose;
    }

    public Long getVolume() {
        return volume;
    }

    public Double getAmount() {
        return amount;
    }

    public Double getAmp() {
        return amp;
    }

    public Double getTurnover_rate() {
        return turnover_rate;
    }

    public Double getVolume_ratio() {
        return volume_ratio;
    }

    public Double getWeek52_high() {
        return week52_high;
    }

    public Double getWeek52_low() {
        return week52_low;
    }

    public Double getUpperLimit() {
        return upperLimit;
    }

    public Double getLowerLimit() {
        return lowerLimit;
    }

    public Double getThisYearRoc() {
        return thisYearRoc;
    }

    public Double getGreyRoc() {
        return greyRoc;
    }

    /**
     * Returns 0 instead of null when gearingRatio is missing; a reply without the key gives 0, so
     * a caller cannot tell it from a real ratio of 0.
     */
    public int getGearingRatio() {
        return gearingRatio == null ? 0 : gearingRatio;
    }

    public Double getMarginRatio() {
        return marginRatio;
    }

    public Double getBail() {
        return bail;
    }

    /**
     * From here through getMainInflow each getter unboxes with a null check, so a missing key
     * yields 0.0 rather than a NullPointerException; a change of 0.0 and no data look the same to
     * callers.
     */
    public double getAccer() {
        return accer == null ? 0 : accer;
    }

    public double getAccer3() {
        return accer3 == null ? 0 : accer3;
    }

    public double getPctChg5day() {
        return pctChg5day == null ? 0 : pctChg5day;
    }

    public double getPctChg10day() {
        return pctChg10day == null ? 0 : pctChg10day;
    }

    public double getPctChg30day() {
        return pctChg30day == null ? 0 : pctChg30day;
    }

    public double getPctChg60day() {
        return pctChg60day == null ? 0 : pctChg60day;
    }

    public double getPctChg120day() {
        return pctChg120day == null ? 0 : pctChg120day;
    }

    public double getPctChg250day() {
        return pctChg250day == null ? 0 : pctChg250day;
    }

    public double getPctChg1year() {
        return pctChg1year == null ? 0 : pctChg1year;
    }

    public double getNetInflow() {
        return netInflow == null ? 0 : netInflow;
    }

    public double getMainInflow() {
        return mainInflow == null ? 0 : mainInflow;
    }

    public Double getWinningRate() {
        return winningRate;
    }

    public Long getPost_volume() {
        return post_volume;
    }

    public Double getPost_amount() {
        return post_amount;
    }

    public boolean isIpo_flag() {
        return ipo_flag;
    }

    /**
     * Gives 0 when ipo_list_date is missing, so callers should treat 0 as absent.
     */
    public long getIpo_list_date() {
        return ipo_list_date == null ? 0 : ipo_list_date;
    }

    public Integer getIpo_list_days() {
        return ipo_list_days;
    }

    public Double getIpo_issue_price() {
        return ipo_issue_price;
    }

    public Double getIpo_firstday_close() {
        return ipo_firstday_close;
    }

    /** 0 when the quote carries no IPO figures. */
    public double getIpo_firstday_roc() {
        return ipo_firstday_roc == null ? 0 : ipo_firstday_roc;
    }

    /** 0 when the quote carries no IPO figures. */
    public double getIpo_accu_roc() {
        return ipo_accu_roc == null ? 0 : ipo_accu_roc;
    }

    /**
     * Each kind-specific getter returns its own block directly, so a caller that knows the kind
     * can skip getSecu_data and still gets null when that block is absent.
     */
    public com.yx.quote.domainmodel.model.quote.data.secu.StockData getStockData() {
        return stockData;
    }

    public com.yx.quote.domainmodel.model.quote.data.secu.WarrantData getWarrantData() {
        return warrantData;
    }

    public com.yx.quote.domainmodel.model.quote.data.secu.OptionData getOptionData() {
        return optionData;
    }

    public com.yx.quote.domainmodel.model.quote.data.secu.SectorData getSectorData() {
        return sectorData;
    }

    public com.yx.quote.domainmodel.model.quote.data.secu.FundData getFundData() {
        return fundData;
    }

    public com.yx.quote.domainmodel.model.quote.data.secu.IndexData getIndexData() {
        return indexData;
    }

    /** The data of the security's kind: stock, warrant, option, sector, fund or index data. */
    public Object getSecu_data() {
        // Checks run in a fixed order, warrant, option, sector, fund, index, with stockData only
        // as the fallback; for example, a reply carrying both stockData and optionData returns the
        // OptionData. When none of the six is set, stockData is null and so is the result.
        if (warrantData != null) return warrantData;
        if (optionData != null) return optionData;
        if (sectorData != null) return sectorData;
        if (fundData != null) return fundData;
        if (indexData != null) return indexData;
        // Callers must test the returned type with instanceof, since the declared return type is
        // Object.
        return stockData;
    }

    /**
     * These two fields sit after the methods but Gson still reads them, because it maps every
     * non-transient field whatever its position; getSecu_data never returns them.
     */
    @SerializedName("aHStockData")
    private com.yx.quote.domainmodel.model.quote.data.secu.bean.AHStockData aHStockData;
    @SerializedName("aDRHStockData")
    private com.yx.quote.domainmodel.model.quote.data.secu.bean.ADRHStockData aDRHStockData;

    public com.yx.quote.domainmodel.model.quote.data.secu.bean.AHStockData getaHStockData() {
        return aHStockData;
    }

    public com.yx.quote.domainmodel.model.quote.data.secu.bean.ADRHStockData getaDRHStockData() {
        return aDRHStockData;
    }

    /**
     * historyHigh, historyLow and avg keep null when absent, unlike the 0-defaulting getters
     * above.
     */
    public Double getHistoryHigh() {
        return historyHigh;
    }

    public Double getHistoryLow() {
        return historyLow;
    }

    public Double getAvg() {
        return avg;
    }
}
