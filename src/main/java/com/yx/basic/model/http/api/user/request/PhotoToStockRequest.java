package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

/**
 * Which markets a photo's stocks are looked up in, e.g. "ALL".
 */
@Keep
public class PhotoToStockRequest {
    private String market;

    public PhotoToStockRequest() {
    }

    public PhotoToStockRequest(String market) {
        this.market = market;
    }

    public String getMarket() {
        return market;
    }
}
