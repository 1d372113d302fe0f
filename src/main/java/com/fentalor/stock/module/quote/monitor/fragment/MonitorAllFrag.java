/*
 * Tab page at index 0 that hides the switch view and, when asked to load, only calls
 * startRefreshTimer.
 */
package com.fentalor.stock.module.quote.monitor.fragment;

import android.view.View;

/**
 * 监控，显示的是所有的
 */
public class MonitorAllFrag extends MonitorSubBaseFrag {

    @Override
    public int getTabIndex() {
        return 0;
    }

    @Override
    public void loadData() {
        startRefreshTimer();
    }

    @Override
    protected void initViews() {
        switchView.setVisibility(View.GONE);

    }
}
