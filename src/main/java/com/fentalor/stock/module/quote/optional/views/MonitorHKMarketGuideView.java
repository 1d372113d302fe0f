package com.fentalor.stock.module.quote.optional.views;

import android.content.Context;
import android.util.AttributeSet;

/** The HK account guide as shown in the monitor pages. */
public class MonitorHKMarketGuideView extends HKMarketAccountGuideView {

    public MonitorHKMarketGuideView(Context context) {
        super(context);
    }

    public MonitorHKMarketGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
