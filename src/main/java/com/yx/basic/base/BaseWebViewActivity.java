/*
 * Builds the page in onCreate after BaseActivity's setup: init reads the intent, the subclass
 * layout is set, initView must assign mWebView, initWebView registers this as the web view's
 * listener and applies the intent's title bar settings, then the URL loads. Callbacks from the web
 * view are forwarded to the abstract hooks, so each subclass decides how its title bar, progress
 * and close button behave.
 */
package com.yx.basic.base;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.yx.basic.common.webview.YXWebView;
import com.yx.basic.common.webview.handler.bean.JSTitleBarButton;

/**
 * A screen around one YXWebView: reads the page (key_url, key_title, key_titlebar_visible,
 * key_close_btn_visible) from the intent, loads it, and carries out what the page asks of the
 * title bar, progress and closing through the subclass's views.
 */
public abstract class BaseWebViewActivity extends BaseActivity implements YXWebView.OnYXWebViewListener {

    protected YXWebView mWebView;
    protected String url;
    protected String title;
    /**
     * Defaults used when the intent lacks the extra: the title bar shown, the close button hidden.
     */
    protected boolean titleBarVisible = true;
    protected boolean closeBtnVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(getContentViewResId());
        initView();
        initWebView();
        loadUrl();
    }

    /** Reads the page to show from the intent. */
    protected void init() {
        url = getIntent().getStringExtra("key_url");
        title = getIntent().getStringExtra("key_title");
        titleBarVisible = getIntent().getBooleanExtra("key_titlebar_visible", true);
        closeBtnVisible = getIntent().getBooleanExtra("key_close_btn_visible", false);
    }

    protected abstract int getContentViewResId();

    /** Finds the views, mWebView among them. */
    protected void initView() {
    }

    protected void initWebView() {
        // mWebView must already be set by initView, since it is dereferenced here.
        mWebView.setOnYXWebViewListener(this);
        setTitleBarVisible(titleBarVisible);
        setCloseBtnVisible(closeBtnVisible);
        if (!TextUtils.isEmpty(title)) {
            setTitleStr(title);
        }
    }

    protected void loadUrl() {
        // A missing or empty key_url leaves the web view blank.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    protected void closePage() {
        finish();
    }

    protected abstract void enablePullRefresh(boolean enable);

    protected abstract void setCloseBtnVisible(boolean visible);

    protected abstract void setTitleBarButton(JSTitleBarButton button);

    protected abstract void setTitleBarVisible(boolean visible);

    protected abstract void setTitleStr(String title);

    protected abstract void startProgress();

    protected abstract void stopProgress();

    protected abstract void updateProgress(int newProgress);

    @Override
    public void onTitleBarButton(JSTitleBarButton button) {
        setTitleBarButton(button);
    }

    @Override
    public void onTitleBarVisibility(boolean visible) {
        setTitleBarVisible(visible);
    }

    @Override
    public void onPullRefreshEnabled(boolean enable) {
        enablePullRefresh(enable);
    }

    @Override
    public void onWebViewClosed() {
        closePage();
    }

    @Override
    public void onScreenOrientation(int screenOrientation) {
        setRequestedOrientation(screenOrientation);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        startProgress();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        stopProgress();
        // The close button also appears whenever the web view has history to go back through,
        // since back then steps through that history instead of closing.
        setCloseBtnVisible(closeBtnVisible || view.canGoBack());
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        updateProgress(newProgress);
    }

    /** The page's title, unless the intent gave one. */
    @Override
    public void onTitleChanged(String pageTitle) {
        // A title from the intent always wins; page titles that start with http are ignored so an
        // address is not shown as a title.
        if (TextUtils.isEmpty(title) && pageTitle != null && !pageTitle.startsWith("http")) {
            setTitleStr(pageTitle);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first goes back within the web page history; only when none is left does the
        // activity handle it.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The web view is destroyed before super.onDestroy; the null check covers a subclass
            // that never set it.
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
