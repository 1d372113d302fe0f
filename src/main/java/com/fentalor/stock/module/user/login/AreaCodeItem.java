package com.fentalor.stock.module.user.login;

import androidx.annotation.Keep;

/**
 * A user in the local login history: type 1 logged in with a fund account (shown by account),
 * other types with a phone number (shown as area code and number).
 */
@Keep
public class AreaCodeItem {
    private int type;
    private String areaCode;
    private String phoneNumber;
    private String account;

    public AreaCodeItem(int type, String areaCode, String phoneNumber, String account) {
        this.type = type;
        this.areaCode = areaCode;
        this.phoneNumber = phoneNumber;
        this.account = account;
    }

    public int getType() {
        return type;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getAccount() {
        return account;
    }

    public String getPhone() {
        return phoneNumber;
    }

    /** The name a phone-login row shows: its phone number. */
    public String getName() {
        return phoneNumber;
    }
}
