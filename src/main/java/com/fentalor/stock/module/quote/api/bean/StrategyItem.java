package com.fentalor.stock.module.quote.api.bean;

import androidx.annotation.Keep;

/**
 * A strategy of the hot stock picker: its id (code) and version, logo and annual return (a fraction).
 */
@Keep
public class StrategyItem extends SelectableItem {
    private String code;
    private String name;
    private int version;
    private String logoUrl;
    private String annualReturn;
    private int type;

    public StrategyItem(String code, String name, int version, String logoUrl, String annualReturn, boolean selected, int type) {
        this.code = code;
        this.name = name;
        this.version = version;
        this.logoUrl = logoUrl;
        this.annualReturn = annualReturn;
        this.type = type;
        setSelected(selected);
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getAnnualReturn() {
        return annualReturn;
    }

    public int getType() {
        return type;
    }

    /** The type is the number of grid spans (of 4) the entry takes. */
    @Override
    public int getSpanSize() {
        return type;
    }
}
