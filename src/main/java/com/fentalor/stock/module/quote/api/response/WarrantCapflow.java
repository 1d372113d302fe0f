package com.fentalor.stock.module.quote.api.response;

import androidx.annotation.Keep;

/**
 * A market's derivative net inflow today per kind (call, put, bull, bear), amounts scaled by
 * 10^priceBase; long positions are call plus bull, short positions put plus bear.
 */
@Keep
public class WarrantCapflow {
    public int priceBase;
    public long time;
    public long callNetIn;
    public long putNetIn;
    public long bullNetIn;
    public long bearNetIn;

    public long longPosNetIn() {
        return callNetIn + bullNetIn;
    }

    public long shortPosNetIn() {
        return putNetIn + bearNetIn;
    }
}
