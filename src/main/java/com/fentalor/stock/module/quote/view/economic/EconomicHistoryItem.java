/*
 * Holds one day of economic chart history, built from one of three response row types. Each
 * constructor converts scaled integer prices into decimals with the price base for priceScale and
 * divides percentage fields by 100. Fields a source row lacks keep their default 0 or null, so
 * which fields are meaningful depends on the constructor used.
 */
package com.fentalor.stock.module.quote.view.economic;

import com.fentalor.stock.module.quote.api.response.GGTHoldRatioResponse;
import com.fentalor.stock.module.quote.api.response.SellingRatioResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.EconomicHistoryResponse;
import com.yx.quote.conduct.common.DomainModelDataUtil;

public class EconomicHistoryItem {
    public double open;
    public double close;
    public double preClose;
    public String date;
    public double holdRatio;
    public long holdVolume;
    public long changeVolume;
    public double pctChange;
    public int priceScale;
    /**
     * 成交量及卖空股数
     */
    public long volume;
    public long shortShares;

    /**
     * 纳斯达克 / 纽交所的卖空股数
     */
    public long nasdaqShortShares;
    public long nyseShortShares;

    /**
     * 持股变动比例
     */
    private int changeRatio;

    /**
     * Southbound holding row: holdVolume comes from scmHoldings and changeVolume from the net
     * purchase amount; volume and short-share fields stay 0.
     */
    public EconomicHistoryItem(GGTHoldRatioResponse.ListBean item, int priceScale) {
        double priceBase = DomainModelDataUtil.priceBaseValue(priceScale);
        open = item.getOpen() / priceBase;
        close = item.getClose() / priceBase;
        preClose = item.getPreClose() / priceBase;
        date = item.getDate()+"";
        // Raw ratios arrive multiplied by 100, e.g. 1234 becomes 12.34.
        holdRatio = item.getHoldRatio() / 100d;
        holdVolume = item.getScmHoldings();
        changeVolume = item.getNetPurchaseAmount();
        pctChange =  item.getPctchng() / 100d;
        this.priceScale = priceScale;
    }

    /**
     * Only this constructor fills changeRatio, which is copied as is rather than divided by 100.
     */
    public EconomicHistoryItem(EconomicHistoryResponse.ListBean item, int priceScale) {
        double priceBase = DomainModelDataUtil.priceBaseValue(priceScale);
        open = item.getOpen() / priceBase;
        close = item.getClose() / priceBase;
        preClose = item.getPreClose() / priceBase;
        date = item.getDate();
        holdRatio = item.getHoldRatio() / 100d;
        holdVolume =  item.getHoldVolume();
        changeRatio = item.getChangeRatio();
        changeVolume =  item.getChangeVolume();
        pctChange = item.getPctchng() / 100d;
        this.priceScale = priceScale;
    }


    /**
     * Short-selling row: holdVolume and changeVolume stay 0, while volume and the short-share
     * counts are filled.
     */
    public EconomicHistoryItem(SellingRatioResponse.ListBean item, int priceScale) {
        double priceBase = DomainModelDataUtil.priceBaseValue(priceScale);
        open = item.getOpen() / priceBase;
        close = item.getClose() / priceBase;
        preClose = item.getPreClose() / priceBase;
        date = item.getDate()+"";
        // holdRatio carries the short-shares percentage here, so code reading holdRatio gets the
        // short ratio for items built from this row type.
        holdRatio = item.getShortSharesPct() / 100d;
        volume = item.getVolume();
        shortShares = item.getShortShares();
        pctChange =  item.getPctchng() / 100d;
        this.priceScale = priceScale;

        this.nasdaqShortShares = item.getNasdaqShortShares();
        this.nyseShortShares = item.getNyseShortShares();
    }

}
