package com.yx.basic.model.http.api.user.response;

import androidx.annotation.Keep;

/**
 * Devices logged in to the account.
 */
@Keep
public class LoginDeviceInfoResponse {
    private int maxLoginCount;
    private TokenRespV0Model[] tokenRespVOList;

    public int getMaxLoginCount() {
        return maxLoginCount;
    }

    public TokenRespV0Model[] getTokenRespVOList() {
        return tokenRespVOList;
    }

    @Keep
    public static class TokenRespV0Model {
        private String deviceID;
        private String deviceInfo;
        private String deviceName;
        private String createTime;

        public String getDeviceID() {
            return deviceID;
        }

        public String getDeviceInfo() {
            return deviceInfo;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public String getCreateTime() {
            return createTime;
        }
    }
}
