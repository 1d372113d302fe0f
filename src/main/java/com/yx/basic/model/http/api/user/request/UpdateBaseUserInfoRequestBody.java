/*
 * Holds up to three profile fields (nickname, avatar and profile text), each null until set; only
 * profile can be read back.
 */
package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

/**
 * Profile fields to update; only the fields set are sent.
 */
@Keep
public class UpdateBaseUserInfoRequestBody {
    private String nickname;
    private String avatar;
    private String profile;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }
}
