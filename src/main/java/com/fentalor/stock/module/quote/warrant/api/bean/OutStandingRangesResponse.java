package com.fentalor.stock.module.quote.warrant.api.bean;

import java.util.List;

/**
 * The choices for the CBBC outstanding view of an underlying: call price cell widths (scaled by
 * 10^priceBase) and the dates with data (yyyyMMddHHmmss).
 */
public class OutStandingRangesResponse {
    public List<Integer> range;
    public List<Long> date;
    public int priceBase;
}
