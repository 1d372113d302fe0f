package com.fentalor.stock.module.quote.stockquote.api.response;

import java.util.List;

/**
 * A company's capital actions for its profile page: dividends, share buybacks and share
 * splits or consolidations, newest first.
 */
public class ProfileDetailResponse {
    private List<DividendsBean> dividendBeans;
    private List<BuybackBean> buybackBeans;
    private List<SplitShareBean> splitShareBeans;

    public List<DividendsBean> getDividendBeans() { return dividendBeans; }

    public List<BuybackBean> getBuybackBeans() { return buybackBeans; }

    public List<SplitShareBean> getSplitShareBeans() { return splitShareBeans; }

    /** One dividend: its announcement date, plan text and ex-dividend date. */
    public static class DividendsBean {
        private String publDate;
        private String plan;
        private String exDate;

        public String getPublDate() { return publDate; }

        public String getPlan() { return plan; }

        public String getExDate() { return exDate; }
    }

    /** One buyback day: date, shares bought back and the money paid. */
    public static class BuybackBean {
        private String backDate;
        private double buyBackSum;
        private double buyBackMoney;
        private int currencyType;
        private String currencyTypeDesc;

        public String getBackDate() { return backDate; }

        /** The currency code of the amount (see CurrencyType2). */
        public int getCurrencyType() { return currencyType; }

        public String getCurrencyTypeDesc() { return currencyTypeDesc; }

        public double getBuyBackSum() { return buyBackSum; }

        public double getBuyBackMoney() { return buyBackMoney; }
    }

    /** One split or consolidation: decision date, effective date and what it does. */
    public static class SplitShareBean {
        private String dirDeciPublDate;
        private String effectDate;
        private String statements;

        public String getDirDeciPublDate() { return dirDeciPublDate; }

        public String getEffectDate() { return effectDate; }

        public String getStatements() { return statements; }
    }
}
