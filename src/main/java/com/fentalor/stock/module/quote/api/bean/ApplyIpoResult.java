package com.fentalor.stock.module.quote.api.bean;

import androidx.annotation.Keep;

/**
 * The result of a subscription: status 20 means the cash was not enough.
 */
@Keep
public class ApplyIpoResult {
    private String applyId;
    private int status;

    public String getApplyId() {
        return applyId;
    }

    public int getStatus() {
        return status;
    }
}
