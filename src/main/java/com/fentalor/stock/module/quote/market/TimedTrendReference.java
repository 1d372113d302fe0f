package com.fentalor.stock.module.quote.market;

import android.os.SystemClock;

import com.yx.quote.domainmodel.model.quote.data.TrendData;

import java.lang.ref.SoftReference;

/** A cached trend of the market pages: soft, so memory pressure may clear it, and timed. */
public class TimedTrendReference extends SoftReference<TrendData> {
    private final long createdAt = SystemClock.elapsedRealtime();

    public TimedTrendReference(TrendData trendData) {
        super(trendData);
    }

    /** Whether the entry is older than maxAgeMillis. */
    public boolean isExpired(long maxAgeMillis) {
        return SystemClock.elapsedRealtime() - createdAt > maxAgeMillis;
    }
}
