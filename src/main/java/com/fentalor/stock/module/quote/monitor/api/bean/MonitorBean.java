package com.fentalor.stock.module.quote.monitor.api.bean;

/** The monitor screen's state: the selected sub-tab, whose name is its code. */
public class MonitorBean extends MonitorTab {

    public String getCode() {
        return getTabName();
    }

    public void setCode(String code) {
        setTabName(code);
    }
}
