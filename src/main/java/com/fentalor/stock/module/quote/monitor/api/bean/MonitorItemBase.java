package com.fentalor.stock.module.quote.monitor.api.bean;

/** A push-setting item: its name and whether its push is on (status 1) or off (0). */
public class MonitorItemBase {
    private String name;
    private int status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
