package com.yx.basic.model.http.api.user.response;

import androidx.annotation.Keep;

/**
 * The (guest) quota token of BMP quotes.
 */
@Keep
public class BMPTokenResp {
    private String userQuotaInfo;

    public String getUserQuotaInfo() {
        return userQuotaInfo;
    }
}
