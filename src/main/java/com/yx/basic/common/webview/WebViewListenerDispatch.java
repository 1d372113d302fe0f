/*
 * Static fallback implementations of each listener callback, each taking the target listener as
 * its first argument and ignoring every argument it receives. The void notify methods do nothing,
 * while the three methods that return a value give neutral answers: no intercepted response, no
 * overridden navigation, and back navigation allowed. Because nothing is stored and no listener is
 * consulted, calls can come in any order and repeat without effect.
 */
package com.yx.basic.common.webview;

import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.yx.basic.common.webview.handler.bean.JSTitleBarButton;

/**
 * {@link YXWebView.OnYXWebViewListener}各回调的默认实现
 */
public abstract class WebViewListenerDispatch {

    /**
     * The result depends on none of the arguments, so every request falls through to the default
     * loading path.
     */
    public static WebResourceResponse interceptRequest(YXWebView.OnYXWebViewListener target, WebView view, String url) {
        return null; //返回null表示使用系统WebView的内置资源获取流程
    }

    public static boolean shouldOverrideUrlLoading(YXWebView.OnYXWebViewListener target, YXWebView view, String url) {
        return false; //返回false表示交由系统WebView自行处理
    }

    public static void notifyTitleBarButtonClicked(YXWebView.OnYXWebViewListener target, JSTitleBarButton jsTitleBarButton) {

    }

    public static void notifyTitleBarVisibility(YXWebView.OnYXWebViewListener target, boolean isVisibility) {

    }

    public static void notifyPullRefreshEnabled(YXWebView.OnYXWebViewListener target, boolean enable) {

    }

    /**
     * The body is empty, so the supplied completion listener is never invoked here, and a caller
     * waiting on it gets no callback from this default.
     */
    public static void notifyNfcRecognize(YXWebView.OnYXWebViewListener target, String action, String scene, String params,
                                          YXWebView.OnNfcRecognizeCompleteListener listener) {

    }

    /**
     * The pay completion listener is likewise never called from this empty body.
     */
    public static void notifyWxPayComplete(YXWebView.OnYXWebViewListener target, String success,
                                           YXWebView.OnWxPayCompleteListener wxPayCompleteListener) {
        
    }

    public static void notifyRefresh(YXWebView.OnYXWebViewListener target) {

    }

    public static void notifyScreenOrientation(YXWebView.OnYXWebViewListener target, int screenOrientation) {
    }

    /**
     * Same as above: the result and listener arguments are dropped without invoking the listener.
     */
    public static void notifyNfcRecognizeComplete(YXWebView.OnYXWebViewListener target, String action,
                                                  String param1, String result,
                                                  YXWebView.OnNfcRecognizeCompleteListener listener) {

    }

    public static void notifyWebViewClosed(YXWebView.OnYXWebViewListener target) {

    }

    public static void notifyFullscreenChanged(YXWebView.OnYXWebViewListener target, boolean fullscreen) {

    }

    public static void notifyPageStartedWithIcon(YXWebView.OnYXWebViewListener target, WebView view, String url, Bitmap favicon) {

    }

    public static void notifyPageStarted(YXWebView.OnYXWebViewListener target, WebView view, String url) {

    }

    public static void notifyPageFinished(YXWebView.OnYXWebViewListener target, WebView view, String url) {

    }

    public static void notifyPageLoadStart(YXWebView.OnYXWebViewListener target) {

    }

    public static void notifyProgressChanged(YXWebView.OnYXWebViewListener target, WebView view, int newProgress) {

    }

    public static void notifyTitleChanged(YXWebView.OnYXWebViewListener target, String title) {

    }

    /**
     * Returns true without consulting the target, so back navigation is always permitted by this
     * default.
     */
    public static boolean allowBackNavigation(YXWebView.OnYXWebViewListener target) {
        return true;
    }
}
