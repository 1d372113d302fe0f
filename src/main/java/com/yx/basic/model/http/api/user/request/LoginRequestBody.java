/*
 * Holds the fields of a login request as a plain mutable bean, with one getter and one setter per
 * field and no validation or cross-field checks, so callers decide which fields apply to a given
 * login path (password, one-time code or biometric). Only areaCode and source start with values.
 * Every other reference field stays null, and userType stays 0, until set. Callers fill it through
 * the setters and read it back through the getters.
 */
package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

/**
 * Keep stops code shrinking from removing or renaming this class and its members, so any
 * reflection that reads fields by name still finds them.
 */
@Keep
public class LoginRequestBody {
    /**
     * Default channel code, matching value 1 (Android) in the channel list noted on source.
     */
    private static final String SOURCE_ANDROID = "1";

    /**
     * Preset to 86 so a request built without setAreaCode still carries a country code;
     * setAreaCode(null) clears it.
     */
    private String areaCode = "86";
    private String clientId;
    private String email;
    private String otpType; //临时令牌 1.短信 2.邮箱 3.登录专用临时令牌
    private String otpCode; //otp code 验证码
    private String password; //验证码可空
    private String phoneNumber;
    private String source = SOURCE_ANDROID; //渠道 1. android  2. iOS 3. web
    /**
     * The Integer and Boolean fields below stay null until set, which lets an unset value be told
     * apart from zero or false.
     */
    private Integer verifyLoginType; //短信格式校验（1-登录，2-注册-第一，注册-第二）
    private Integer loginType;  //登陆类型 1 密码 / 2 快捷
    /**
     * Stored as free text; nothing here checks it against PASSWORD or FACEID.
     */
    private String enumLoginFlag;   //生物识别 --PASSWORD 帐号密码 / FACEID 生物识别
    private String bioAuth;         //生物识别 --数字验签
    /**
     * A primitive int, so it cannot be null and reads 0, personal, unless setUserType is called.
     */
    private int userType;     //0 个人 1 机构
    private Integer quoteChartHk;   //港股k线配置
    private Integer lineColorHk;    //港股k线配置
    private Integer languageHk;    //语言配置 港股通用
    private Integer languageCn;    //语言配置 非港股通用
    private Boolean orgActivateFlag;  //机构开户是否激活


    public String getAreaCode() {
        return areaCode;
    }

    public String getBioAuth() {
        return bioAuth;
    }

    public String getClientId() {
        return clientId;
    }

    public String getEmail() {
        return email;
    }

    public String getEnumLoginFlag() {
        return enumLoginFlag;
    }

    public Integer getLanguageCn() {
        return languageCn;
    }

    public Integer getLanguageHk() {
        return languageHk;
    }

    public Integer getLineColorHk() {
        return lineColorHk;
    }

    public Integer getLoginType() {
        return loginType;
    }

    public Boolean getOrgActivateFlag() {
        return orgActivateFlag;
    }

    public String getOtpCode() {
        return otpCode;
    }

    public String getOtpType() {
        return otpType;
    }

    public String getPassword() {
        return password;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Integer getQuoteChartHk() {
        return quoteChartHk;
    }

    public String getSource() {
        return source;
    }

    public int getUserType() {
        return userType;
    }

    public Integer getVerifyLoginType() {
        return verifyLoginType;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setBioAuth(String bioAuth) {
        this.bioAuth = bioAuth;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEnumLoginFlag(String enumLoginFlag) {
        this.enumLoginFlag = enumLoginFlag;
    }

    public void setLanguageCn(Integer languageCn) {
        this.languageCn = languageCn;
    }

    public void setLanguageHk(Integer languageHk) {
        this.languageHk = languageHk;
    }

    public void setLineColorHk(Integer lineColorHk) {
        this.lineColorHk = lineColorHk;
    }

    public void setLoginType(Integer loginType) {
        this.loginType = loginType;
    }

    public void setOrgActivateFlag(Boolean orgActivateFlag) {
        this.orgActivateFlag = orgActivateFlag;
    }

    public void setOtpCode(String otpCode) {
        this.otpCode = otpCode;
    }

    public void setOtpType(String otpType) {
        this.otpType = otpType;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setQuoteChartHk(Integer quoteChartHk) {
        this.quoteChartHk = quoteChartHk;
    }

    /**
     * Replaces the Android default; passing null leaves no channel value.
     */
    public void setSource(String source) {
        this.source = source;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setVerifyLoginType(Integer verifyLoginType) {
        this.verifyLoginType = verifyLoginType;
    }


}
