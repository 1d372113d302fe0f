package com.yx.basic.model.http.api.user.response;

import androidx.annotation.Keep;

/**
 * Which identity document the user verifies with.
 */
@Keep
public class IdentifyTypeResponse {
    private int identifyType;

    public int getIdentifyType() {
        return identifyType;
    }
}
