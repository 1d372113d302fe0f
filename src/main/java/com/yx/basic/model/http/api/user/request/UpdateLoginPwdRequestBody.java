/*
 * Write-only body pairing the current login password with the new one; both stay null until set.
 */
package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

@Keep
public class UpdateLoginPwdRequestBody {
    private String oldPassword;
    private String password;

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
