package com.fentalor.stock.module.information.api.bean;

import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.Stock;

import java.util.List;

/** A news item of the news lists; its first related stock is shown beside it. */
public class NewsBean {

    private String newsId;
    private String algorithm;
    private String title;
    private String source;
    private String tag;
    private int newsType;
    private long publishTime;
    private Double score;
    private List<String> imgList;
    private List<RelationStock> relationStocks;
    private transient boolean historyLine;

    public String getNewsId() {
        return newsId;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public String getTag() {
        return tag;
    }

    /** 3 is a news item pinned to the top. */
    public int getNewsType() {
        return newsType;
    }

    public long getPublishTime() {
        return publishTime;
    }

    /** The recommendation score; the next page starts after the last one's. */
    public Double getScore() {
        return score;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public List<RelationStock> getRelationStocks() {
        return relationStocks;
    }

    /** True on the last item read before a load-more, which shows the "refresh" line. */
    public boolean isHistoryLine() {
        return historyLine;
    }

    public void setHistoryLine(boolean historyLine) {
        this.historyLine = historyLine;
    }

    private RelationStock first() {
        return relationStocks == null || relationStocks.isEmpty() ? null : relationStocks.get(0);
    }

    public Stock getStock() {
        RelationStock stock = first();
        return stock == null ? null : Stock.newStock(stock.getMarket(), stock.getCode(), stock.getName());
    }

    /** The first related stock is an OTC fund, which opens the fund page instead of a quote. */
    public boolean isOtcEtfStock() {
        RelationStock stock = first();
        return stock != null && stock.isOtcFund();
    }

    public String getETFSinId() {
        RelationStock stock = first();
        return stock == null ? null : stock.getIsin();
    }

    public String getStockName() {
        RelationStock stock = first();
        return stock == null ? null : stock.getName();
    }

    /** The change in percent, e.g. 1.23. */
    public double getStockChgValue() {
        RelationStock stock = first();
        return stock == null ? 0 : stock.getChg() / 100d;
    }

    public String getStockChg() {
        RelationStock stock = first();
        return stock == null ? "" : Utils.reBuildNumWidthSign(2, getStockChgValue()) + "%";
    }

    public static class RelationStock {

        private String market;
        private String code;
        private String name;
        private String isin;
        private boolean otcFund;
        /** The change rate times 10000 (percent times 100). */
        private int chg;

        public String getMarket() {
            return market;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIsin() {
            return isin;
        }

        public boolean isOtcFund() {
            return otcFund;
        }

        public int getChg() {
            return chg;
        }

        public void setChg(int chg) {
            this.chg = chg;
        }

        /** The id of the stock, as Stock.getId() gives it (market and code). */
        public String getStockId() {
            return market == null || code == null ? null : market.toLowerCase() + code;
        }

        public boolean isHKStock() {
            return Stock.MARKET_HK.equalsIgnoreCase(market);
        }
    }
}
