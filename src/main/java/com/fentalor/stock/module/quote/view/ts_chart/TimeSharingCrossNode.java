package com.fentalor.stock.module.quote.view.ts_chart;

import com.yx.quote.conduct.http.api.response.QuoteEventsResponse;
import com.yx.quote.domainmodel.model.quote.data.TimeSharingData;

/**
 * One minute of a time-sharing chart: price (close), average price, change against the previous
 * close, volume and amount, and the user's order event at that minute if any.
 */
public class TimeSharingCrossNode {
    /** The user's order event shown on the chart at a node. */
    public static class Order {
        private final QuoteEventsResponse.ListBean orderEvent;

        public Order(QuoteEventsResponse.ListBean orderEvent) {
            this.orderEvent = orderEvent;
        }

        public QuoteEventsResponse.ListBean getOrderEvent() {
            return orderEvent;
        }
    }

    public long time;
    public double close;
    public double avg;
    /** The first price of the series the node belongs to. */
    public double first;
    public double preClose;
    public double change;
    public double changeRate;
    public double volume;
    public double amount;
    public Order order;

    public TimeSharingCrossNode() {
    }

    public TimeSharingCrossNode(TimeSharingData data, double first) {
        this.time = data.getTime();
        this.close = data.getPrice();
        this.avg = data.getAvg();
        this.first = first;
        this.preClose = data.getPclose();
        this.volume = data.getVolume();
        this.amount = data.getAmount();
        this.change = close - preClose;
        // A zero previous close gives no rate.
        this.changeRate = preClose == 0 ? 0 : change / preClose * 100;
    }

    public double getPrice() {
        return close;
    }

    public double getAverage() {
        return avg;
    }
}
