package com.yx.basic.common.webview;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.yx.basic.common.webview.handler.BaseJSActionHandler;
import com.yx.basic.utils.log.YXLog;

/**
 * The object pages reach as window.JSActionBridge: invoke(action, params) hands "get_*" actions to
 * the get handler and all others to the command handler, on the main thread.
 */
public class JSActionBridge {

    public static final String NAME = "JSActionBridge";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BaseJSActionHandler commonJSActionHandler;
    private BaseJSActionHandler getJSActionHandler;

    public void setCommonJSActionHandler(BaseJSActionHandler handler) {
        this.commonJSActionHandler = handler;
    }

    public void setGetJSActionHandler(BaseJSActionHandler handler) {
        this.getJSActionHandler = handler;
    }

    @JavascriptInterface
    public void invoke(String action, String params) {
        if (action == null) {
            return;
        }
        BaseJSActionHandler target = action.startsWith("get_") && getJSActionHandler != null
                ? getJSActionHandler : commonJSActionHandler;
        if (target == null) {
            YXLog.w(NAME, "no handler for " + action);
            return;
        }
        handler.post(() -> target.handlerAction(action, params == null ? "" : params));
    }
}
