package com.yx.basic.common.webview.handler;

import com.yx.basic.common.webview.JSActionUtil;
import com.yx.basic.common.webview.YXWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the actions a page sends through JSActionBridge, and answers the page: the result goes
 * to window.onJSActionResult(action, {code, data|msg}); code 0 is success.
 */
public abstract class BaseJSActionHandler {

    protected final String TAG = getClass().getSimpleName();
    protected final YXWebView mWebView;

    public BaseJSActionHandler(YXWebView webView) {
        this.mWebView = webView;
    }

    /** Handles the action; params is the page's JSON text. */
    public abstract void handlerAction(String action, String params);

    private void answer(String action, int code, String key, Object value) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
            result.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            return;
        }
        JSActionUtil.invokeJSFunc(mWebView, JSONObject.quote(action) + "," + result, "window.onJSActionResult", null);
    }

    public void notifySuccessToJs(String action, String value) {
        answer(action, 0, "data", value);
    }

    public void notifySuccessToJs(String action, JSONObject value) {
        answer(action, 0, "data", value);
    }

    public void notifyErrorToJs(String action, Object errorMsg) {
        answer(action, -1, "msg", errorMsg == null ? null : errorMsg.toString());
    }

    public void notifyErrorToJs(String action, int code, String errorMsg) {
        answer(action, code, "msg", errorMsg);
    }
}
