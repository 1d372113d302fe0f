package com.fentalor.stock.module.quote.api.bean;

import androidx.annotation.Keep;

/**
 * The result of changing or cancelling a subscription: status 20 means the cash was not enough.
 */
@Keep
public class ModifyIpoResult {
    private String applyId;
    private int status;

    public String getApplyId() {
        return applyId;
    }

    public int getStatus() {
        return status;
    }
}
