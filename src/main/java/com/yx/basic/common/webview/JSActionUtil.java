package com.yx.basic.common.webview;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.Global;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls into pages and builds the data pages ask for.
 */
public final class JSActionUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private JSActionUtil() {
    }

    /** Runs func(params) in the page, on the main thread; the callback gets the result as JSON text. */
    public static void invokeJSFunc(WebView webView, String params, String func, ValueCallback<String> callback) {
        if (webView == null || TextUtils.isEmpty(func)) {
            return;
        }
        String script = "javascript:" + func + "(" + (params == null ? "" : params) + ")";
        Runnable run = () -> webView.evaluateJavascript(script, callback);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            MAIN.post(run);
        }
    }

    /** The user's login state and settings as JSON text for pages. */
    public static String getUserInfoJson() {
        UserInfo info = SingleManager.getUserInfo();
        JSONObject json = new JSONObject();
        try {
            json.put("isLogin", info.isLogin());
            json.put("uuid", String.valueOf(info.getUuid()));
            json.put("xUid", String.valueOf(info.getXUid()));
            json.put("token", info.isLogin() ? info.getToken() : "");
            json.put("nickname", info.getNickname());
            json.put("areaCode", info.getAreaCode());
            json.put("phoneNumber", info.getEncryptPhoneNumber());
            json.put("fundAccount", info.getFundAccount());
            json.put("languageHk", Global.getAppLangType());
            json.put("lineColorHk", info.getLineColorHk());
            json.put("appType", Global.getAppType());
        } catch (JSONException ignored) {
            // values are plain
        }
        return json.toString();
    }
}
