package com.yx.basic.model.http.api.user.response;

import androidx.annotation.Keep;
import java.util.List;

/**
 * Login history of a device (or of all devices).
 */
@Keep
public class DeviceLoginBlogResponse {
    private List<DeviceLoginDetailModel> list;

    public List<DeviceLoginDetailModel> getList() {
        return list;
    }

    /**
     * A login; showDateTitle marks the first login of its day in the history list.
     */
    @Keep
    public static class DeviceLoginDetailModel {
        private String createTime;
        private String ipDetails;
        private boolean showDateTitle;

        public String getCreateTime() {
            return createTime;
        }

        public String getIpDetails() {
            return ipDetails;
        }

        public boolean isShowDateTitle() {
            return showDateTitle;
        }

        public void setShowDateTitle(boolean showDateTitle) {
            this.showDateTitle = showDateTitle;
        }
    }
}
