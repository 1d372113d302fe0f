/*
 * Read-only guest session reply holding a numeric uuid, a token string and an expiration stored as
 * a long.
 */
package com.yx.basic.model.http.api.user.response;

import androidx.annotation.Keep;

/**
 * A guest session.
 */
@Keep
public class GuestLoginResponse {
    private long uuid;
    private String token;
    private long expiration;

    public long getUuid() {
        return uuid;
    }

    public String getToken() {
        return token;
    }

    public long getExpiration() {
        return expiration;
    }
}
