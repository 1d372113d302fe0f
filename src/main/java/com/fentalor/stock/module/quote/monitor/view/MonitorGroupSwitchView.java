package com.fentalor.stock.module.quote.monitor.view;

import android.content.Context;
import android.util.AttributeSet;

import com.fentalor.stock.R;

/**
 * The push switch above a signal list: its indicator text names the selected group (index,
 * industry...) and shows a drop-down arrow, since a tap on it picks another group.
 */
public class MonitorGroupSwitchView extends IndicatorSwitchView {

    public MonitorGroupSwitchView(Context context) {
        this(context, null);
    }

    public MonitorGroupSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getKeyTv().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
    }
}
