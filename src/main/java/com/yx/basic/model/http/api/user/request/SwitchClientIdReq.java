package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

/**
 * Switches the login to another client (account) of the same user.
 */
@Keep
public class SwitchClientIdReq {
    private String clientId;
    private String clientName;
    private String appTraderPwd;

    public SwitchClientIdReq() {
    }

    public SwitchClientIdReq(String clientId, String clientName) {
        this.clientId = clientId;
        this.clientName = clientName;
    }

    public void setAppTraderPwd(String appTraderPwd) {
        this.appTraderPwd = appTraderPwd;
    }
}
