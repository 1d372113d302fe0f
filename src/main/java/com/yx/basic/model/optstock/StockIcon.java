package com.yx.basic.model.optstock;

import androidx.annotation.Keep;

/**
 * The icon (logo) of a stock; id is the stock's id, e.g. "hk00700".
 */
@Keep
public class StockIcon {
    private String id;
    private String iconUrl;

    public String getId() {
        return id;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
