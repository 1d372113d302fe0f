package com.fentalor.stock.module.quote.monitor.api.response;

/** An index signals can be narrowed to: its name, code and the number of its stocks. */
public class MonitorIndexBean {
    private String name;
    private String code;
    private int num;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public int getNum() {
        return num;
    }
}
