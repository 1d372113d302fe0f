/*
 * Sets up a WebView with JavaScript, DOM storage, a user agent extended with the app's name,
 * version, language and app type, and a JSActionBridge that pages reach by name. Its WebViewClient
 * and WebChromeClient forward navigation, request interception, page start and finish, progress
 * and titles to one OnYXWebViewListener, and the public setters pass what pages ask of the screen
 * (title bar, pull refresh, orientation, closing, identity check) to the same listener. A screen
 * sets its listener with setOnYXWebViewListener and gives handlers to the bridge through
 * getJSActionBridge; any callback it doesn't override falls through to WebViewListenerDispatch.
 */
package com.yx.basic.common.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.Global;
import com.yx.basic.common.webview.handler.bean.JSTitleBarButton;
import com.yx.basic.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's WebView: pages talk to the app through {@link JSActionBridge}; what happens in the
 * page and what pages ask of the screen goes to the {@link OnYXWebViewListener}.
 */
public class YXWebView extends WebView {

    /** What the page asks of the screen and tells about loading; defaults in WebViewListenerDispatch. */
    public interface OnYXWebViewListener {
        /**
         * WebView calls shouldInterceptRequest off the main thread, so overrides must not touch
         * views; returning null lets the WebView load the URL itself.
         */
        default WebResourceResponse interceptRequest(WebView view, String url) {
            return WebViewListenerDispatch.interceptRequest(this, view, url);
        }

        /**
         * Returning true keeps the WebView from loading the URL.
         */
        default boolean shouldOverrideUrlLoading(YXWebView view, String url) {
            return WebViewListenerDispatch.shouldOverrideUrlLoading(this, view, url);
        }

        default void onTitleBarButton(JSTitleBarButton button) {
            WebViewListenerDispatch.notifyTitleBarButtonClicked(this, button);
        }

        default void onTitleBarVisibility(boolean visible) {
            WebViewListenerDispatch.notifyTitleBarVisibility(this, visible);
        }

        default void onPullRefreshEnabled(boolean enable) {
            WebViewListenerDispatch.notifyPullRefreshEnabled(this, enable);
        }

        default void onNfcRecognize(String action, String scene, String params, OnNfcRecognizeCompleteListener listener) {
            WebViewListenerDispatch.notifyNfcRecognize(this, action, scene, params, listener);
        }

        default void onWxPayComplete(String success, OnWxPayCompleteListener listener) {
            WebViewListenerDispatch.notifyWxPayComplete(this, success, listener);
        }

        default void onRefresh() {
            WebViewListenerDispatch.notifyRefresh(this);
        }

        default void onScreenOrientation(int screenOrientation) {
            WebViewListenerDispatch.notifyScreenOrientation(this, screenOrientation);
        }

        default void onWebViewClosed() {
            WebViewListenerDispatch.notifyWebViewClosed(this);
        }

        default void onFullscreenChanged(boolean fullscreen) {
            WebViewListenerDispatch.notifyFullscreenChanged(this, fullscreen);
        }

        default void onPageStarted(WebView view, String url, Bitmap favicon) {
            WebViewListenerDispatch.notifyPageStartedWithIcon(this, view, url, favicon);
        }

        default void onPageFinished(WebView view, String url) {
            WebViewListenerDispatch.notifyPageFinished(this, view, url);
        }

        default void onProgressChanged(WebView view, int newProgress) {
            WebViewListenerDispatch.notifyProgressChanged(this, view, newProgress);
        }

        default void onTitleChanged(String title) {
            WebViewListenerDispatch.notifyTitleChanged(this, title);
        }

        /**
         * Read by goHistoryBack: false makes back close the page even when the page has history.
         */
        default boolean allowBackNavigation() {
            return WebViewListenerDispatch.allowBackNavigation(this);
        }
    }

    public interface OnNfcRecognizeCompleteListener {
        void onSuccess(String data);

        void onFail(String errMsg);
    }

    public interface OnWxPayCompleteListener {
        void onComplete(boolean success);
    }

    /**
     * One bridge per view, registered in init under JSActionBridge.NAME; handlers are set on it
     * later.
     */
    private final JSActionBridge jsActionBridge = new JSActionBridge();
    /**
     * An empty implementation, so every callback takes its default; the field never holds null
     * because setOnYXWebViewListener replaces null the same way.
     */
    private OnYXWebViewListener listener = new OnYXWebViewListener() {
    };
    /**
     * Both flags describe the latest load only: onPageStarted resets them.
     */
    private boolean webFinished;
    private boolean webError;

    public YXWebView(Context context) {
        this(context, null);
    }

    public YXWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Keeps the system's default agent and appends the app part, so servers see both.
        settings.setUserAgentString(getDefaultUserAgent() + " " + getUserAgentInfo(getContext()));
        // Registered before any page loads, so window.JSActionBridge exists from the first page
        // on.
        addJavascriptInterface(jsActionBridge, JSActionBridge.NAME);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return listener.shouldOverrideUrlLoading(YXWebView.this, request.getUrl().toString());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return listener.interceptRequest(view, request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                webFinished = false;
                webError = false;
                listener.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webFinished = true;
                listener.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures set webError; a failed image or script inside a page
                // leaves it false.
                if (request.isForMainFrame()) {
                    webError = true;
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                listener.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                listener.onTitleChanged(title);
            }
        });
    }

    public void setOnYXWebViewListener(OnYXWebViewListener listener) {
        // Null falls back to an empty listener, so callers of listener need no null check.
        this.listener = listener == null ? new OnYXWebViewListener() {
        } : listener;
    }

    public JSActionBridge getJSActionBridge() {
        return jsActionBridge;
    }

    /** The activity showing this view. */
    public BaseActivity getActivity() {
        // Walks the ContextWrapper chain, such as a themed wrapper around the activity, until it
        // meets a BaseActivity; returns null for any other context, including an Activity that
        // isn't a BaseActivity.
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof BaseActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof BaseActivity ? (BaseActivity) context : null;
    }

    public boolean isWebFinished() {
        return webFinished;
    }

    public boolean isWebError() {
        return webError;
    }

    public String getDefaultUserAgent() {
        return WebSettings.getDefaultUserAgent(getContext());
    }

    /** What the app adds to the user agent: its name, version, language and broker type. */
    public String getUserAgentInfo(Context context) {
        // Format: "YXApp/" plus the version name, then language and app type in parentheses,
        // appended after the default agent with a space.
        return "YXApp/" + AppUtils.getVersionName(context) + " (lang/" + Global.getAppLangType()
                + "; appType/" + Global.getAppType() + ")";
    }

    public void closeWebView() {
        listener.onWebViewClosed();
    }

    /** Back in the page's history, or closes the page when there is none. */
    public void goHistoryBack() {
        // Goes back only when there is history and the listener allows it; otherwise the
        // listener's onWebViewClosed is told to close the page.
        if (canGoBack() && listener.allowBackNavigation()) {
            goBack();
        } else {
            closeWebView();
        }
    }

    public void setTitleBarVisible(boolean visible) {
        listener.onTitleBarVisibility(visible);
    }

    /**
     * Reaches the listener through onTitleChanged, the same path as a title the page itself
     * reports.
     */
    public void setTitle(String title) {
        listener.onTitleChanged(title);
    }

    public void enablePullRefresh(boolean enable) {
        listener.onPullRefreshEnabled(enable);
    }

    public void setTitleBarButton(JSTitleBarButton button) {
        listener.onTitleBarButton(button);
    }

    public void setScreenOrientation(int orientation) {
        listener.onScreenOrientation(orientation);
    }

    /** Asks the screen to run the identity check; the result goes to the listener. */
    public void startJumio(String apiSecret, String apiToken, String callBackUrl, OnNfcRecognizeCompleteListener l) {
        // Packs the three values into one JSON text, since onNfcRecognize takes its params as a
        // string.
        JSONObject params = new JSONObject();
        try {
            params.put("apiSecret", apiSecret);
            params.put("apiToken", apiToken);
            params.put("callBackUrl", callBackUrl);
        } catch (JSONException ignored) {
            // values are plain strings
        }
        // Action "jumio" with an empty scene; the listener passes the outcome to l through
        // onSuccess or onFail.
        listener.onNfcRecognize("jumio", "", params.toString(), l);
    }
}
