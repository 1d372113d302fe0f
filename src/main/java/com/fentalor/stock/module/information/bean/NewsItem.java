package com.fentalor.stock.module.information.bean;

import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import java.util.List;

/** A news item of a recommendation category; its first related stock is shown beside it. */
public class NewsItem {

    private String newsId;
    private String title;
    private String titleForLang;
    private String source;
    private String bannerUrl;
    /** yyyy-MM-dd HH:mm:ss */
    private String createdTime;
    private List<RelatedStock> relatedStocksList;

    public String getNewsId() {
        return newsId;
    }

    /** The title in the app's language, or the original title. */
    public String getTitleForLang() {
        return titleForLang == null || titleForLang.isEmpty() ? title : titleForLang;
    }

    public String getSource() {
        return source;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public List<RelatedStock> getRelatedStocksList() {
        return relatedStocksList;
    }

    private RelatedStock first() {
        return relatedStocksList == null || relatedStocksList.isEmpty() ? null : relatedStocksList.get(0);
    }

    public Stock getStock() {
        RelatedStock s = first();
        return s == null ? null : Stock.newStock(s.market, s.code, s.name);
    }

    public String getStockName() {
        RelatedStock s = first();
        return s == null ? null : s.name;
    }

    /** The change in percent, e.g. 1.23. */
    public double getStockChgValue() {
        RelatedStock s = first();
        return s == null ? 0 : s.chg / 100d;
    }

    public String getStockChg() {
        return first() == null ? "" : Utils.reBuildNumWidthSign(2, getStockChgValue()) + "%";
    }

    /** Takes a quote of its first related stock: its roc times 100, truncated, as the news feeds do. */
    public void updateStockChg(QuoteInfo quote) {
        if (quote.getStock() != null && quote.getStock().equalsId(getStock())) {
            first().chg = (int) (quote.getQuote_data().getRoc() * 100);
        }
    }

    public static class RelatedStock {
        private String market;
        private String code;
        private String name;
        /** The change rate times 10000 (percent times 100). */
        private int chg;
    }
}
