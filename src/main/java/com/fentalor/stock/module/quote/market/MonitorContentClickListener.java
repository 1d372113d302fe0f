package com.fentalor.stock.module.quote.market;

import android.view.View;

import com.fentalor.stock.module.quote.api.bean.MonitorCenterBean;

/** A tap on the CN market page's monitor content opens the stock menu of that monitor row. */
class MonitorContentClickListener implements View.OnClickListener {
    private final HSMarketFragment fragment;
    private final MonitorCenterBean bean;

    MonitorContentClickListener(HSMarketFragment fragment, MonitorCenterBean bean) {
        this.fragment = fragment;
        this.bean = bean;
    }

    @Override
    public void onClick(View view) {
        HSMarketFragment.openStockMenu(fragment, bean, view);
    }
}
