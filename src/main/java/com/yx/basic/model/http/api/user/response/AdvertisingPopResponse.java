/*
 * Holds the list of pop-up ads, each Data entry giving an image link plus a jump type and target;
 * getList returns the field as it is, so it may be null.
 */
package com.yx.basic.model.http.api.user.response;

import androidx.annotation.Keep;
import java.util.List;

/**
 * Pop-up advertisements.
 */
@Keep
public class AdvertisingPopResponse {
    private List<Data> list;

    public List<Data> getList() {
        return list;
    }

    @Keep
    public static class Data {
        private String imageUrl;
        private int jumpType;
        private String jumpUrl;

        public String getImageUrl() {
            return imageUrl;
        }

        public int getJumpType() {
            return jumpType;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }
    }
}
