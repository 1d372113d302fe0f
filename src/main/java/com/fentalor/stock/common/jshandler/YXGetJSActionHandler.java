/*
 * Answers read-only requests from web pages. handlerAction picks the reply by action name and
 * returns it through notifySuccessToJs, either as a plain string or as a JSON object's text, and
 * any other name gets notifyErrorToJs with an "unsupported action" message. The values come from
 * shared preferences, the current user, the app's version and language, and the skin's night mode.
 */
package com.fentalor.stock.common.jshandler;

import com.google.gson.JsonObject;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.webview.YXWebView;
import com.yx.basic.common.webview.handler.BaseJSActionHandler;
import com.yx.basic.utils.AppUtils;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.SkinUtil;

/** Answers the pages' "get_" actions: the user, the app and the public network address. */
public class YXGetJSActionHandler extends BaseJSActionHandler {

    public YXGetJSActionHandler(YXWebView webView) {
        super(webView);
    }

    @Override
    public void handlerAction(String action, String params) {
        switch (action) {
            case "get_public_network_ip":
                // Sends an empty string when nothing has been stored under key_public_network_ip.
                notifySuccessToJs(action, SharedPrefsUtils.getTools().getString("key_public_network_ip", ""));
                break;
            case "get_user_info": {
                UserInfo userInfo = SingleManager.getUserInfo();
                JsonObject json = new JsonObject();
                json.addProperty("isLogin", userInfo.isLogin());
                // A logged-in user sends its uuid; otherwise the XUid goes in the same field, so
                // the page gets an id either way.
                json.addProperty("uuid", userInfo.isLogin() ? userInfo.getUuid() : userInfo.getXUid());
                json.addProperty("nickname", userInfo.getNickname());
                json.addProperty("language", userInfo.getLanguageHk());
                notifySuccessToJs(action, json.toString());
                break;
            }
            case "get_app_info": {
                JsonObject json = new JsonObject();
                json.addProperty("version", AppUtils.getVersionName(mWebView.getContext()));
                json.addProperty("language", Global.getAppLangType());
                json.addProperty("nightMode", SkinUtil.isSkinNightMode());
                notifySuccessToJs(action, json.toString());
                break;
            }
            default:
                notifyErrorToJs(action, "unsupported action");
                break;
        }
    }
}
