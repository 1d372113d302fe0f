/*
 * Lists the devices logged in to an account, plus a maximum login count, as an array of
 * TokenRespV0Model entries. Each entry holds four strings and is Parcelable, so it can travel in a
 * Bundle or Intent and be rebuilt on the other side, as long as the write and read orders match.
 */
package com.yx.basic.model.http.api.user.response;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * Devices logged in to the account.
 */
@Keep
public class LoginDeviceInfoResponse {
    private int maxLoginCount;
    /**
     * The getter returns this array as it is, so it may be null.
     */
    private TokenRespV0Model[] tokenRespVOList;

    public int getMaxLoginCount() {
        return maxLoginCount;
    }

    public TokenRespV0Model[] getTokenRespVOList() {
        return tokenRespVOList;
    }

    @Keep
    public static class TokenRespV0Model implements Parcelable {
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

        public TokenRespV0Model() {
        }

        /**
         * Reads the four strings in the same order writeToParcel writes them; changing one side
         * without the other would put values in the wrong fields.
         */
        protected TokenRespV0Model(Parcel in) {
            deviceID = in.readString();
            deviceInfo = in.readString();
            deviceName = in.readString();
            createTime = in.readString();
        }

        /**
         * Required by Parcelable. createFromParcel passes the Parcel to the constructor above, and
         * newArray returns a typed array of nulls of the given size.
         */
        public static final Creator<TokenRespV0Model> CREATOR = new Creator<TokenRespV0Model>() {
            @Override
            public TokenRespV0Model createFromParcel(Parcel in) {
                return new TokenRespV0Model(in);
            }

            @Override
            public TokenRespV0Model[] newArray(int size) {
                return new TokenRespV0Model[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(deviceID);
            dest.writeString(deviceInfo);
            dest.writeString(deviceName);
            dest.writeString(createTime);
        }
    }
}
