package com.yx.basic.common;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.utils.SharedPrefsUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The users that logged in on this device (for switching) and the login of the current one.
 */
public class UserManager {

    private static final String KEY_USER_LIST = "key_login_user_list";

    private List<UserInfo> userList;

    /** Told on the RxBus when the current user logs in, switches, changes or logs out. */
    public static class UserChangeEvent {

        private final UserInfo userInfo;
        private final boolean loginEvent;

        public UserChangeEvent(UserInfo userInfo, boolean loginEvent) {
            this.userInfo = userInfo;
            this.loginEvent = loginEvent;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        /** True when the user is logged in after the change. */
        public boolean isLoginEvent() {
            return loginEvent;
        }
    }

    /** The users kept on this device, most recent first. */
    public synchronized List<UserInfo> getUserList() {
        if (userList == null) {
            userList = new ArrayList<>();
            String json = SharedPrefsUtils.getTools().getString(KEY_USER_LIST);
            if (!TextUtils.isEmpty(json)) {
                try {
                    List<UserInfo> saved = SingleManager.getGson().fromJson(json, new TypeToken<List<UserInfo>>() {
                    }.getType());
                    if (saved != null) {
                        userList.addAll(saved);
                    }
                } catch (RuntimeException ignored) {
                    // a broken record counts as no users
                }
            }
        }
        return userList;
    }

    private synchronized void saveList() {
        SharedPrefsUtils.getTools().saveString(KEY_USER_LIST, SingleManager.getGson().toJson(getUserList()));
    }

    private synchronized void remember(UserInfo info) {
        List<UserInfo> list = getUserList();
        for (Iterator<UserInfo> it = list.iterator(); it.hasNext(); ) {
            UserInfo u = it.next();
            if (u == info || u.getUuid() == info.getUuid()) {
                it.remove();
            }
        }
        list.add(0, info);
        saveList();
    }

    public void login(LoginResponse response) {
        login(response, false);
    }

    /** Makes the login the current user; keepSetting keeps this device's language and colours. */
    public void login(LoginResponse response, boolean keepSetting) {
        UserInfo old = SingleManager.getUserInfo();
        UserInfo info = new UserInfo();
        info.setLogin(response);
        if (keepSetting) {
            info.setLanguageHk(old.getLanguageHk());
            info.setLineColorHk(old.getLineColorHk());
        }
        setCurrentUser(info, true);
    }

    /** Switches to a kept user. */
    public void login(UserInfo info) {
        setCurrentUser(info, true);
    }

    public void setCurrentUser(UserInfo info, boolean notify) {
        SingleManager.setUserInfo(info);
        if (info.isLogin()) {
            remember(info);
        }
        if (notify) {
            info.notifyChange();
        } else {
            info.save();
        }
    }

    public synchronized void delete(UserInfo info) {
        for (Iterator<UserInfo> it = getUserList().iterator(); it.hasNext(); ) {
            UserInfo u = it.next();
            if (u == info || u.getUuid() == info.getUuid()) {
                it.remove();
            }
        }
        saveList();
    }

    /** Drops the kept users that are no longer logged in. */
    public synchronized void filterNotLoginUserListToSave() {
        for (Iterator<UserInfo> it = getUserList().iterator(); it.hasNext(); ) {
            if (!it.next().isLogin()) {
                it.remove();
            }
        }
        saveList();
    }
}
