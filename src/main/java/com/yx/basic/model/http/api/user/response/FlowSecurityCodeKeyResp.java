package com.yx.basic.model.http.api.user.response;

import androidx.annotation.Keep;

/**
 * The mobile security code's token and its secret.
 */
@Keep
public class FlowSecurityCodeKeyResp {
    private String swToken;
    private String swTokenSecret;

    public String getSwToken() {
        return swToken;
    }

    public String getSwTokenSecret() {
        return swTokenSecret;
    }
}
