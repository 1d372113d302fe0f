/*
 * Holds the list of splash ads, where each Data entry gives an id, a creation time, an effective
 * window, an image link, and a jump type with its target.
 */
package com.yx.basic.model.http.api.user.response;

import androidx.annotation.Keep;
import java.util.List;

/**
 * Splash advertisements.
 */
@Keep
public class AdvertisementData {
    /**
     * getList returns this field as it is, so it is null when never filled and callers must check
     * before iterating.
     */
    private List<Data> list;

    public List<Data> getList() {
        return list;
    }

    @Keep
    public static class Data {
        private long id;
        private String createTime;
        /**
         * The window bounds are raw strings; nothing here parses or compares them.
         */
        private String effectiveStart;
        private String effectiveEnd;
        private String imageUrl;
        private int jumpType;
        private String jumpUrl;

        public long getId() {
            return id;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getEffectiveStart() {
            return effectiveStart;
        }

        public String getEffectiveEnd() {
            return effectiveEnd;
        }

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
