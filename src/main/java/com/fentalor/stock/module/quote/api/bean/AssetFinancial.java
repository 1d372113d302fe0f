package com.fentalor.stock.module.quote.api.bean;

import androidx.annotation.Keep;

/**
 * A derivative issuer's product line: type 1 warrants, 2 CBBCs; its report date and net inflow.
 */
@Keep
public class AssetFinancial extends AssetBase {
    private int type;
    private String publishDate;
    private double netInflow;

    public int getType() {
        return type;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public double getNetInflow() {
        return netInflow;
    }
}
