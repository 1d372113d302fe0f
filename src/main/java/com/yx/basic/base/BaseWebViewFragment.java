/*
 * Hosts one YXWebView inside a fragment. onCreate reads the page settings from the arguments.
 * initBaseView then runs initView (where the subclass sets mWebView), initWebView and loadUrl in
 * that order, so the listener, title bar and close button are in place before the first load.
 * Callbacks from the web view arrive through OnYXWebViewListener and are forwarded to the abstract
 * hooks the subclass implements for progress, title, title bar buttons, pull refresh and closing.
 * The web view is destroyed with the fragment's view unless keepContentView() asks to keep it.
 */
package com.yx.basic.base;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.yx.basic.common.webview.YXWebView;
import com.yx.basic.common.webview.handler.bean.JSTitleBarButton;

/**
 * A fragment around one YXWebView: reads the page (key_url, key_title, key_titlebar_visible,
 * key_close_btn_visible) from its arguments, loads it, and carries out what the page asks of the
 * title bar, progress and closing through the subclass's views.
 */
public abstract class BaseWebViewFragment extends BaseFragment implements YXWebView.OnYXWebViewListener {

    /**
     * Must be assigned by initView before initWebView runs, because initWebView and loadUrl use it
     * without a null check.
     */
    protected YXWebView mWebView;
    protected String url;
    protected String title;
    /**
     * Stays true when there are no arguments; init replaces it with key_titlebar_visible, which
     * also defaults to true.
     */
    protected boolean titleBarVisible = true;
    /**
     * Close button wanted from the start; onPageFinished also shows it whenever the page has
     * history to go back to.
     */
    protected boolean closeBtnVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before the view exists, so initWebView can apply them once
        // initBaseView runs.
        init();
    }

    /** Reads the page to show from the arguments. */
    protected void init() {
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("key_url");
            title = args.getString("key_title");
            titleBarVisible = args.getBoolean("key_titlebar_visible", true);
            closeBtnVisible = args.getBoolean("key_close_btn_visible", false);
        }
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        // Order matters: initView has to find mWebView first, and initWebView attaches the
        // listener before loadUrl starts the page, so the first onPageStarted and title callbacks
        // reach this fragment.
        initView();
        initWebView();
        loadUrl();
    }

    /** Finds the views in mRootView, mWebView among them. */
    protected void initView() {
    }

    protected void initWebView() {
        mWebView.setOnYXWebViewListener(this);
        setTitleBarVisible(titleBarVisible);
        setCloseBtnVisible(closeBtnVisible);
        // An empty title from the arguments leaves the title to onTitleChanged, which fills it
        // from the page.
        if (!TextUtils.isEmpty(title)) {
            setTitleStr(title);
        }
    }

    protected void loadUrl() {
        // With a null or empty url the web view is left without a page.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    /** Back in the page's history, or closes the page. */
    protected void onBackPressed() {
        // The null check lets this run before the view is built, in which case it simply closes.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            closePage();
        }
    }

    protected void closePage() {
        // getActivity() is null once the fragment is detached, so closing then does nothing.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    protected abstract void enablePullRefresh(boolean enable);

    protected abstract void setCloseBtnVisible(boolean visible);

    protected abstract void setTitleBarButton(JSTitleBarButton button);

    protected abstract void setTitleBarVisible(boolean visible);

    protected abstract void setTitleStr(String title);

    protected abstract void startProgress();

    protected abstract void stopProgress();

    protected abstract void updtateProgress(int newProgress);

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
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        startProgress();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        stopProgress();
        // Example: with closeBtnVisible false, after following one link canGoBack is true and the
        // close button appears; back on the first page it hides again.
        setCloseBtnVisible(closeBtnVisible || view.canGoBack());
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        updtateProgress(newProgress);
    }

    /** The page's title, unless the arguments gave one. */
    @Override
    public void onTitleChanged(String pageTitle) {
        // Skips null page titles and those starting with "http", such as a bare url, and never
        // replaces a title given in the arguments.
        if (TextUtils.isEmpty(title) && pageTitle != null && !pageTitle.startsWith("http")) {
            setTitleStr(pageTitle);
        }
    }

    @Override
    public void onDestroyView() {
        // When keepContentView() is true the web view is left alive together with its page state.
        if (mWebView != null && !keepContentView()) {
            mWebView.destroy();
        }
        super.onDestroyView();
    }
}
