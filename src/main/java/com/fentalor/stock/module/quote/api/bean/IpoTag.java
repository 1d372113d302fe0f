package com.fentalor.stock.module.quote.api.bean;

import androidx.annotation.Keep;

/**
 * A short label shown on an IPO row.
 */
@Keep
public class IpoTag {
    private String tagText;

    public String getTagText() {
        return tagText;
    }
}
