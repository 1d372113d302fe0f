package com.fentalor.stock.cryptos;

/**
 * One K-line candle of a crypto (or any) quote: time, prices, volume and amount (post-market ones
 * included), previous close and the change against it.
 */
public class KLineNode {
    public long mTime;
    public double mOpen;
    public double mClose;
    public double mHigh;
    public double mLow;
    public double mAvg;
    public double mVolume;
    public double mAmount;
    public double mTurnoverRate;
    public double mPostAmount;
    public double mPostVolume;
    public double mPClose;
    public double mChange;
    public double mRoc;
}
