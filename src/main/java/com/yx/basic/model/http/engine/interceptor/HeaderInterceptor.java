package com.yx.basic.model.http.engine.interceptor;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.cos.xml.utils.SharePreferenceUtils;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.AppUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the common headers: the logged-in user's token (unless the call sets its own Authorization), the app
 * type, the broker env id, the app language, and this device's id, name (the name the user gave it,
 * saved as X-Dev-Name by the rename screen, else the model) and model (URL-encoded, as headers are ASCII).
 */
public class HeaderInterceptor extends InterceptorBase implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder()
                .header("X-App-Type", String.valueOf(Global.getAppType()))
                .header("X-Env-Id", String.valueOf(GlobalSettingManager.getEnvId()))
                .header("X-Lang", String.valueOf(Global.getAppLangType()));
        Context context = BaseApplication.get();
        String deviceName = SharePreferenceUtils.instance(context).getValue("X-Dev-Name");
        builder.header("X-Dev-Id", AppUtils.getDeviceId(context))
                .header("X-Dev-Name", Uri.encode(TextUtils.isEmpty(deviceName) ? Build.MODEL : deviceName))
                .header("X-Dev-Model", Uri.encode(Build.MODEL));
        String token = SingleManager.getUserInfo().getToken();
        if (!TextUtils.isEmpty(token) && request.header("Authorization") == null) {
            builder.header("Authorization", token);
        }
        return chain.proceed(builder.build());
    }
}
