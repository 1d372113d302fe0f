package com.yx.basic.model.http.api.user.response;

import androidx.annotation.Keep;

/**
 * Trade login state: status 1 is logged in.
 */
@Keep
public class TradeStatusResponse {
    private int status;

    public int getStatus() {
        return status;
    }
}
