/*
 * Write-only body pairing the current trade password with the new one; both stay null until their
 * setters run.
 */
package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

@Keep
public class UpdateTradePwdRequestBody {
    private String traderPwd;
    private String newTraderPwd;

    public void setTraderPwd(String traderPwd) {
        this.traderPwd = traderPwd;
    }

    public void setNewTraderPwd(String newTraderPwd) {
        this.newTraderPwd = newTraderPwd;
    }
}
