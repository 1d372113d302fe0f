package com.yx.basic.model.http.api.option.response;

import androidx.annotation.Keep;
import java.util.List;

/**
 * Profit and loss curves of an option position, one per trading type.
 */
@Keep
public class OptionProfitLossResponse {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * The curve of one trading type (0 buy, 1 sell): profit at each underlying price, the break-even price and the extremes.
     */
    @Keep
    public static class ListBean {
        private int tradingType;
        private Double breakEvenPrice;
        private Double maxProfit;
        private Double maxLoss;
        private List<PointBean> points;

        public int getTradingType() {
            return tradingType;
        }

        public Double getBreakEvenPrice() {
            return breakEvenPrice;
        }

        public Double getMaxProfit() {
            return maxProfit;
        }

        public Double getMaxLoss() {
            return maxLoss;
        }

        public List<PointBean> getPoints() {
            return points;
        }
    }

    @Keep
    public static class PointBean {
        private Double price;
        private Double profit;

        public Double getPrice() {
            return price;
        }

        public Double getProfit() {
            return profit;
        }
    }
}
