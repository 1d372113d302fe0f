package com.yx.basic.model.http.api.user.response;

import androidx.annotation.Keep;

/**
 * The device's public IP address as the server sees it.
 */
@Keep
public class PublicIPResponse {
    private String ip;

    public String getIp() {
        return ip;
    }
}
