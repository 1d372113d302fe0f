package com.yx.basic.model.http.engine.interceptor;

import android.text.TextUtils;

import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.setting.GlobalSettingManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the common headers: the logged-in user's token (unless the call sets its own Authorization), the app
 * type, the broker env id and the app language.
 */
public class HeaderInterceptor extends InterceptorBase implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder()
                .header("X-App-Type", String.valueOf(Global.getAppType()))
                .header("X-Env-Id", String.valueOf(GlobalSettingManager.getEnvId()))
                .header("X-Lang", String.valueOf(Global.getAppLangType()));
        String token = SingleManager.getUserInfo().getToken();
        if (!TextUtils.isEmpty(token) && request.header("Authorization") == null) {
            builder.header("Authorization", token);
        }
        return chain.proceed(builder.build());
    }
}
