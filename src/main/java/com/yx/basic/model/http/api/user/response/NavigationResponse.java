/*
 * Holds navigation labels read from a response; each Label has an int id, a red-dot flag and that
 * dot's timestamp, all exposed only through getters.
 */
package com.yx.basic.model.http.api.user.response;

import androidx.annotation.Keep;
import java.util.List;

/**
 * Navigation labels (tabs, entries) and their red-dot state.
 */
@Keep
public class NavigationResponse {
    /**
     * It has no initializer, so it stays null unless the response fills it; check before
     * iterating.
     */
    private List<Label> labels;

    public List<Label> getLabels() {
        return labels;
    }

    @Keep
    public static class Label {
        private int id;
        private boolean redPoint;
        private long redPointTimeStamp;

        public int getId() {
            return id;
        }

        public boolean isRedPoint() {
            return redPoint;
        }

        public long getRedPointTimeStamp() {
            return redPointTimeStamp;
        }
    }
}
