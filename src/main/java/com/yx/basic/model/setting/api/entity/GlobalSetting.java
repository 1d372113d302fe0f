/*
 * Holds the server domains, the quote refresh intervals and a few flags, each with a default.
 * merge lays a server copy over this one: a positive interval, or a non-null price text, replaces
 * the held value. The two booleans are always taken from the other copy. The domains in serverUrls
 * are never touched by merge, so they stay as set by the caller. A fresh instance therefore
 * already holds usable values before any server response arrives.
 */
package com.yx.basic.model.setting.api.entity;

import androidx.annotation.Keep;

/**
 * App-wide settings: the server domains and the refresh frequencies (seconds) of the quote pages.
 * The frequencies may come from the server; each has a default.
 */
@Keep
public class GlobalSetting {
    /**
     * Starts as an empty ServerUrls, not null, so a caller can fill the domains on a new instance
     * straight away.
     */
    private ServerUrls serverUrls = new ServerUrls();
    /**
     * The defaults below stay in force until merge receives a positive value for the same field.
     */
    private int quoteResendFreq = 3;
    private int delayQuoteRealtimeFreq = 15;
    private int rankPallFreq = 5;
    private int marketRankRefreshFreq = 5;
    private int trendFreq = 60;
    private int timeSharingFreq = 5;
    private int monitorOptStockFreq = 5;
    private int marketStatusFreq = 10;
    private int currencyFreq = 5;
    /**
     * A count of watch-list stocks, not an interval.
     */
    private int optStockMax = 500;
    /**
     * Null until a server copy brings a value.
     */
    private String quotesBmpUpgradePrice;
    private boolean appUpgradeFromGooglePlay;
    private boolean hkIndexDelay;

    public ServerUrls getServerUrls() {
        return serverUrls;
    }

    public void setServerUrls(ServerUrls serverUrls) {
        this.serverUrls = serverUrls;
    }

    public int getQuoteResendFreq() {
        return quoteResendFreq;
    }

    public int getDelayQuoteRealtimeFreq() {
        return delayQuoteRealtimeFreq;
    }

    public int getRankPallFreq() {
        return rankPallFreq;
    }

    public int getMarketRankRefreshFreq() {
        return marketRankRefreshFreq;
    }

    public int getTrendFreq() {
        return trendFreq;
    }

    public int getTimeSharingFreq() {
        return timeSharingFreq;
    }

    public int getMonitorOptStockFreq() {
        return monitorOptStockFreq;
    }

    public int getMarketStatusFreq() {
        return marketStatusFreq;
    }

    public int getCurrencyFreq() {
        return currencyFreq;
    }

    public int getOptStockMax() {
        return optStockMax;
    }

    public String getQuotesBmpUpgradePrice() {
        return quotesBmpUpgradePrice;
    }

    public boolean isAppUpgradeFromGooglePlay() {
        return appUpgradeFromGooglePlay;
    }

    public boolean isHkIndexDelay() {
        return hkIndexDelay;
    }

    /**
     * Takes the server's values over this setting's, keeping the domains and every value the
     * server left out (0 or null).
     */
    public void merge(GlobalSetting other) {
        // A null copy leaves every value as it is.
        if (other == null) {
            return;
        }
        // Through pick, an incoming 0 or negative keeps the current value. An incoming 0 keeps 3,
        // while an incoming 10 gives 10.
        quoteResendFreq = pick(other.quoteResendFreq, quoteResendFreq);
        delayQuoteRealtimeFreq = pick(other.delayQuoteRealtimeFreq, delayQuoteRealtimeFreq);
        rankPallFreq = pick(other.rankPallFreq, rankPallFreq);
        marketRankRefreshFreq = pick(other.marketRankRefreshFreq, marketRankRefreshFreq);
        trendFreq = pick(other.trendFreq, trendFreq);
        timeSharingFreq = pick(other.timeSharingFreq, timeSharingFreq);
        monitorOptStockFreq = pick(other.monitorOptStockFreq, monitorOptStockFreq);
        marketStatusFreq = pick(other.marketStatusFreq, marketStatusFreq);
        currencyFreq = pick(other.currencyFreq, currencyFreq);
        optStockMax = pick(other.optStockMax, optStockMax);
        // Only a non-null price text replaces the held one.
        if (other.quotesBmpUpgradePrice != null) {
            quotesBmpUpgradePrice = other.quotesBmpUpgradePrice;
        }
        // Both flags are copied with no check, so a false in the other copy replaces a true here.
        appUpgradeFromGooglePlay = other.appUpgradeFromGooglePlay;
        hkIndexDelay = other.hkIndexDelay;
    }

    /**
     * Any value above zero wins; zero and negatives fall back to def.
     */
    private static int pick(int value, int def) {
        return value > 0 ? value : def;
    }

    /**
     * Every domain starts null until its setter is called; merge never changes these.
     */
    @Keep
    public static class ServerUrls {
        private UrlBean jyCenter;
        private UrlBean jyBrokerCenter;
        private UrlBean quoteInfoCenter;
        private UrlBean wjCenter;
        private UrlBean aiCenter;
        private UrlBean webCenter;
        private UrlBean webCenterInner;
        private UrlBean brokerWebCenter;

        public UrlBean getJyCenter() {
            return jyCenter;
        }

        public void setJyCenter(UrlBean jyCenter) {
            this.jyCenter = jyCenter;
        }

        public UrlBean getJyBrokerCenter() {
            return jyBrokerCenter;
        }

        public void setJyBrokerCenter(UrlBean jyBrokerCenter) {
            this.jyBrokerCenter = jyBrokerCenter;
        }

        public UrlBean getQuoteInfoCenter() {
            return quoteInfoCenter;
        }

        public void setQuoteInfoCenter(UrlBean quoteInfoCenter) {
            this.quoteInfoCenter = quoteInfoCenter;
        }

        public UrlBean getWjCenter() {
            return wjCenter;
        }

        public void setWjCenter(UrlBean wjCenter) {
            this.wjCenter = wjCenter;
        }

        public UrlBean getAiCenter() {
            return aiCenter;
        }

        public void setAiCenter(UrlBean aiCenter) {
            this.aiCenter = aiCenter;
        }

        public UrlBean getWebCenter() {
            return webCenter;
        }

        public void setWebCenter(UrlBean webCenter) {
            this.webCenter = webCenter;
        }

        public UrlBean getWebCenterInner() {
            return webCenterInner;
        }

        public void setWebCenterInner(UrlBean webCenterInner) {
            this.webCenterInner = webCenterInner;
        }

        public UrlBean getBrokerWebCenter() {
            return brokerWebCenter;
        }

        public void setBrokerWebCenter(UrlBean brokerWebCenter) {
            this.brokerWebCenter = brokerWebCenter;
        }
    }

    /**
     * One domain URL, fixed at construction, since the class has no setter.
     */
    @Keep
    public static class UrlBean {
        private String url;

        public UrlBean(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
