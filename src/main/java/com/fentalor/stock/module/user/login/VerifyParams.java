package com.fentalor.stock.module.user.login;

import android.os.Bundle;

/**
 * What a second-factor screen needs: the login it completes (mode, user type, client, phone or
 * account and the already encrypted entry password) and the channel (otpType: SMS, EMAIL, TOKEN or
 * TOKEN_PWD). Built by DoubleVerifyActivity and passed to the fragments as arguments.
 */
public class VerifyParams {
    public static final int MODE_PHONE_LOGIN = 0;
    public static final int MODE_ACCOUNT_LOGIN = 1;
    public static final int MODE_TRADE = 2;
    public static final String TYPE_SMS = "SMS";
    public static final String TYPE_EMAIL = "EMAIL";
    public static final String TYPE_TOKEN = "TOKEN";
    public static final String TYPE_TOKEN_PWD = "TOKEN_PWD";

    private int mode;
    private String otpType = "";
    private String clientId = "";
    private String areaCode = "";
    private String phone = "";
    private String account = "";
    private String entryPassword = "";
    private String email = "";
    private int userType;
    private boolean autoSendOtpCode;

    public VerifyParams(int mode, String otpType, String clientId, String areaCode, String phone, String account,
                        String entryPassword, String email, int userType, boolean autoSendOtpCode) {
        this.mode = mode;
        this.otpType = nonNull(otpType);
        this.clientId = nonNull(clientId);
        this.areaCode = nonNull(areaCode);
        this.phone = nonNull(phone);
        this.account = nonNull(account);
        this.entryPassword = nonNull(entryPassword);
        this.email = nonNull(email);
        this.userType = userType;
        this.autoSendOtpCode = autoSendOtpCode;
    }

    /** Reads back the arguments the fragments' factories write (missing keys give empty values). */
    public static VerifyParams fromBundle(Bundle args) {
        Bundle b = args == null ? Bundle.EMPTY : args;
        return new VerifyParams(b.getInt("key_mode"), b.getString("key_otpType"), b.getString("key_clientId"),
                b.getString("key_area_code"), b.getString("key_phone"), b.getString("key_account"),
                b.getString("key_entry_password"), b.getString("key_email"), b.getInt("key_userType"),
                b.getBoolean("key_autoSendOtpCode"));
    }

    /** The same login on another channel. */
    public VerifyParams withOtpType(String type, boolean autoSend) {
        return new VerifyParams(mode, type, clientId, areaCode, phone, account, entryPassword, email, userType, autoSend);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public int getMode() {
        return mode;
    }

    public String getOtpType() {
        return otpType;
    }

    public String getClientId() {
        return clientId;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getPhone() {
        return phone;
    }

    public String getAccount() {
        return account;
    }

    public String getEntryPassword() {
        return entryPassword;
    }

    public String getEmail() {
        return email;
    }

    public int getUserType() {
        return userType;
    }

    public boolean getAutoSendOtpCode() {
        return autoSendOtpCode;
    }

    public boolean isTradeMode() {
        return mode == MODE_TRADE;
    }

    public boolean isForTrade() {
        return isTradeMode();
    }

    /** A token code is sent as typed; a token password is hashed first. */
    public boolean getPlainInput() {
        return !TYPE_TOKEN_PWD.equals(otpType);
    }
}
