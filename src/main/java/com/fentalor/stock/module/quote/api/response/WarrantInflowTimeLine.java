package com.fentalor.stock.module.quote.api.response;

import androidx.annotation.Keep;
import java.util.List;

/**
 * Today's time line of the market's derivative net inflow: per minute (time, ms) the net inflow
 * into long (call and bull) and short (put and bear) positions, integers scaled by 10^priceBase.
 */
@Keep
public class WarrantInflowTimeLine {
    public int priceBase;
    public List<Point> data;

    @Keep
    public static class Point {
        public long time;
        public long longPosNetIn;
        public long shortPosNetIn;
    }
}
