/*
 * Models the reply to a phone lookup: a broker id and a list of per-account entries whose string
 * fields are turned into numbers only when read. The parse helpers return null or 0 instead of
 * throwing, so callers get a value even for empty or malformed data.
 */
package com.yx.basic.model.http.api.user.response;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class CheckPhoneResp {
    // 0：个人，1：机构
    public static final int USER_TYPE_PERSONAL = 0;
    /**
     * These match the ints CheckPhoneBean.getUserType returns.
     */
    public static final int USER_TYPE_ORG = 1;

    private String brokerId;
    private List<CheckPhoneBean> list;

    /**
     * Returns null for a null or empty id and for text Integer.valueOf rejects; for example "12"
     * gives 12 and "12a" gives null.
     */
    public  Integer brokerId2Int(){
        if (TextUtils.isEmpty(brokerId)){
            return null;
        }
        try {
            return  Integer.valueOf(brokerId);
        }catch (Exception e){
            return null;
        }
    }

    public String getBrokerId() {
        return brokerId;
    }

    public List<CheckPhoneBean> getList() {
        return list;
    }

    public void setBrokerId(String brokerId) {
        this.brokerId = brokerId;
    }

    public void setList(List<CheckPhoneBean> list) {
        this.list = list;
    }

    @Keep
    public static class CheckPhoneBean {
        /***
         * 登录 组织状态：1 = 正常,
         *  2 = 投资者审核不通过, 3 = 投资者待审核, 4 = 投顾待审核,
         *  6 = 投资者开通处理中, 7 = 投顾开通处理中,
         */
        private String status;

        /**
         * 0：个人，1：机构
         */
        private String userType;
        private boolean isNewDevice;
        private boolean isPasswordSet;
        private Boolean registered;


        /**
         * Any parse failure, including null, yields 0, so a missing userType reads as
         * USER_TYPE_PERSONAL and a missing status reads as 0, which is not one of the listed
         * states.
         */
        private int safeParseInt(String string){
            try {
                return Integer.parseInt(string);
            }catch (Exception e){
                return 0;
            }
        }

        public int getStatus() {
            return safeParseInt(status);
        }

        public int getUserType() {
            return safeParseInt(userType);
        }

        public boolean isNewDevice() {
            return isNewDevice;
        }

        public boolean isPasswordSet() {
            return isPasswordSet;
        }

        /**
         * A null flag, as when the field was never filled, is reported as not registered.
         */
        public boolean isRegistered() {
            return registered != null?registered:false;
        }

        public void setRegistered(boolean registered) {
            this.registered = registered;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }


    }
}
