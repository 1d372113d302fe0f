package com.yx.basic.model.http.api.gold.response;

import androidx.annotation.Keep;
import java.util.List;

/**
 * A stock's insight signals and their summary score.
 */
@Keep
public class StockInsightBriefResponse {
    private List<SignRankListBean> signRankList;
    private SummaryDataBean summaryData;

    public List<SignRankListBean> getSignRankList() {
        return signRankList;
    }

    public SummaryDataBean getSummaryData() {
        return summaryData;
    }

    /**
     * A signal: tradeType S short, L long; tradingHorizon S short, I intermediate, else long term.
     */
    @Keep
    public static class SignRankListBean {
        private String signName;
        private String tradeType;
        private String tradingHorizon;

        public String getSignName() {
            return signName;
        }

        public String getTradeType() {
            return tradeType;
        }

        public String getTradingHorizon() {
            return tradingHorizon;
        }
    }

    /**
     * The summary score, -4 to 4.
     */
    @Keep
    public static class SummaryDataBean {
        private String normalizedScore;

        public String getNormalizedScore() {
            return normalizedScore;
        }
    }
}
