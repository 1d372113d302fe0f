package com.fentalor.stock.module.quote.monitor.api.bean;

import android.text.TextUtils;

import java.util.Objects;

/**
 * One monitor signal of a stock: when it fired (unixTime in milliseconds, seqNum orders signals
 * of the same time), the signal kind and name, its colour (sign of the move) and describe, a JSON
 * {@link SignalData}. Two notifications are equal when seqNum, time, signal and stock match.
 */
public class SignalNotification {
    private long seqNum;
    private long unixTime;
    private int signalId;
    private String signalName;
    private String stockCode;
    private String stockName;
    private int color;
    private String describe;

    public long getSeqNum() {
        return seqNum;
    }

    public long getUnixTime() {
        return unixTime;
    }

    public int getSignalId() {
        return signalId;
    }

    public String getSignalName() {
        return signalName;
    }

    /** Market then code, e.g. "hk00700". */
    public String getStockCode() {
        return stockCode;
    }

    public String getStockName() {
        return stockName;
    }

    public int getColor() {
        return color;
    }

    public String getDescribe() {
        return describe;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SignalNotification)) {
            return false;
        }
        SignalNotification other = (SignalNotification) o;
        return seqNum == other.seqNum && unixTime == other.unixTime && signalId == other.signalId
                && TextUtils.equals(stockCode, other.stockCode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(seqNum, unixTime, signalId, stockCode);
    }
}
