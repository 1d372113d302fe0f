/*
 * Carries one flag read by isRegistered(), which is false when the response leaves it out.
 */
package com.yx.basic.model.http.api.user.response;

import androidx.annotation.Keep;

@Keep
public class ValidatePhoneResponse {
    private boolean registered;

    public boolean isRegistered() {
        return registered;
    }
}
