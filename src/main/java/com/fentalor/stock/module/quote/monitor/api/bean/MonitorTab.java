package com.fentalor.stock.module.quote.monitor.api.bean;

/** A sub-tab of the monitor, known by its title. */
public class MonitorTab {
    private String tabName;

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }
}
