/*
 * Holds an immutable snapshot of one candlestick period, built from either a KLineData response
 * model or a KLineNode. Each constructor copies the price, volume and amount fields into public
 * finals. quoteEvent and signal are the only mutable fields, and neither constructor sets them, so
 * they start null. The two constructors differ in how change and impliedVolatility are obtained.
 */
package com.fentalor.stock.module.quote.view.kline_chart;

import com.fentalor.stock.cryptos.KLineNode;
import com.yx.quote.conduct.http.api.response.HistorySignalResponse;
import com.yx.quote.conduct.http.api.response.QuoteEventsResponse;
import com.yx.quote.domainmodel.model.quote.data.KLineData;

public class KLinePoint {
    public final double preClose;
    public final long time;
    public final double open;
    public final double close;
    public final double high;
    public final double low;
    public final double avg;
    public final double volume;
    public final double amount;
    public final double turnoverRate;
    public final double postAmount;
    public final double postVolume;
    public final double change;
    public final double roc;
    public final double impliedVolatility;
    public QuoteEventsResponse.ListBean quoteEvent;
    public HistorySignalResponse.SignalBean signal;

    public KLinePoint(KLineData data) {
        this.time = data.getTime();
        this.open = data.getOpen();
        this.close = data.getClose();
        this.high = data.getHigh();
        this.low = data.getLow();
        this.avg = data.getAvg();
        this.volume = data.getVolume();
        this.amount = data.getAmount();
        this.turnoverRate = data.getTurnover_rate();
        this.postAmount = data.getPost_amount();
        this.postVolume = data.getPost_volume();
        this.preClose = data.getPclose();
        // change is derived here rather than copied: a close of 10.5 with a preClose of 10.0 gives
        // 0.5.
        this.change = this.close - this.preClose;
        this.roc = data.getRoc();
        this.impliedVolatility = data.getImpliedVolatility();
    }

    public KLinePoint(KLineNode node) {
        this.time = node.mTime;
        this.open = node.mOpen;
        this.close = node.mClose;
        this.high = node.mHigh;
        this.low = node.mLow;
        this.avg = node.mAvg;
        this.volume = node.mVolume;
        this.amount = node.mAmount;
        this.turnoverRate = node.mTurnoverRate;
        this.postAmount = node.mPostAmount;
        this.postVolume = node.mPostVolume;
        this.preClose = node.mPClose;
        // Here change is taken from the node as stored, not recomputed from close and preClose.
        this.change = node.mChange;
        this.roc = node.mRoc;
        // Points built from a node always report zero implied volatility.
        this.impliedVolatility = 0.0D;
    }
}
