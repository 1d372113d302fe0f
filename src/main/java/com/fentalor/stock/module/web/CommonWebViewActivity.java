/*
 * Opens an H5 page in a YXWebViewActivity. Each static starter leads to start or startNoTitleBar,
 * which ignore a null context or empty url and launch the intent from createIntent. createIntent
 * stores title, url and the title-bar flag as extras. On start, init copies the inherited url into
 * webUrl, and loadUrl copies a non-empty webUrl back, so a subclass that sets webUrl in init
 * chooses the page.
 */
package com.fentalor.stock.module.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.fentalor.stock.base.YXWebViewActivity;
import com.yx.basic.common.webview.WebViewListenerDispatch;
import com.yx.basic.common.webview.YXWebView;

/**
 * The app's general web page: a title bar, a progress bar and one H5 page, opened by url.
 */
public class CommonWebViewActivity extends YXWebViewActivity {

    /**
     * Extra keys; InfoDetailActivity also writes KEY_TITLE and KEY_URL to its own intents.
     */
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_URL = "key_url";
    public static final String KEY_TITLEBAR_VISIBLE = "key_titlebar_visible";
    public static final String KEY_CLOSE_BTN_VISIBLE = "key_close_btn_visible";

    /** The page to load; a subclass may set it in init(). */
    protected String webUrl;

    public static Intent createIntent(Context context, String title, String url, boolean titleBarVisible) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TITLEBAR_VISIBLE, titleBarVisible);
        // A start from a non-Activity context, such as an application context, needs a new task,
        // or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void start(Context context, String title, String url) {
        // A null context or empty url starts nothing and reports nothing.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        context.startActivity(createIntent(context, title, url, true));
    }

    /**
     * open, openUrl, launch, startWithTitle, startWithUrl, startWebPage and startWebView all
     * behave exactly like start.
     */
    public static void open(Context context, String title, String url) {
        start(context, title, url);
    }

    public static void openUrl(Context context, String title, String url) {
        start(context, title, url);
    }

    public static void launch(Context context, String title, String url) {
        start(context, title, url);
    }

    public static void startWithTitle(Context context, String title, String url) {
        start(context, title, url);
    }

    public static void startWithUrl(Context context, String title, String url) {
        start(context, title, url);
    }

    public static void startWebPage(Context context, String title, String url) {
        start(context, title, url);
    }

    public static void startWebView(Context context, String title, String url) {
        start(context, title, url);
    }

    public static void startNoTitleBar(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Empty title with the title bar hidden.
        context.startActivity(createIntent(context, "", url, false));
    }

    @Override
    protected void init() {
        super.init();
        // webUrl takes the url left by super.init; a subclass overriding init can assign webUrl
        // after calling this.
        webUrl = url;
    }

    @Override
    protected void loadUrl() {
        // An empty webUrl leaves url as it is.
        if (!TextUtils.isEmpty(webUrl)) {
            url = webUrl;
        }
        super.loadUrl();
    }

    /** The page's own title; shown unless the intent gave one. */
    public void onReceivedTitle(String linkTitle) {
        // Calls the super version directly, because this class's onTitleChanged calls back into
        // this method and would recurse forever.
        super.onTitleChanged(linkTitle);
    }

    @Override
    public void onTitleChanged(String pageTitle) {
        // Routed through onReceivedTitle, so a subclass overriding either method sees every title.
        onReceivedTitle(pageTitle);
    }

    /** True when this screen handled the url itself; by default the web view's own routing decides. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // view must be a YXWebView, or the cast throws ClassCastException.
        return WebViewListenerDispatch.shouldOverrideUrlLoading(this, (YXWebView) view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(YXWebView view, String url) {
        // Forwards to the WebView overload, so a subclass overriding that overload also handles
        // these callbacks.
        return shouldOverrideUrlLoading((WebView) view, url);
    }
}
