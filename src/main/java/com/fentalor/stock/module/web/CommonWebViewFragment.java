/*
 * A YXWebViewFragment that copies the base's title bar and title layout into protected fields and
 * adds a url-only onPageFinished hook. newInstance stores title and url under the same key strings
 * that CommonWebViewActivity uses for its extras.
 */
package com.fentalor.stock.module.web;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.fentalor.stock.base.YXWebViewFragment;
import com.fentalor.stock.views.TitleBar;

/**
 * A web page inside a tab or screen; a subclass sets url in init().
 */
public class CommonWebViewFragment extends YXWebViewFragment {

    protected TitleBar mTitleBar;
    protected View mTitleLayout;

    public static CommonWebViewFragment newInstance(String title, String url) {
        CommonWebViewFragment fragment = new CommonWebViewFragment();
        Bundle args = new Bundle();
        args.putString("key_title", title);
        args.putString("key_url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        super.initView();
        // These stay null until super.initView has run.
        mTitleBar = titleBar;
        mTitleLayout = titleLayout;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The base handling runs first; the one-argument hook has a different signature, so this
        // call does not recurse.
        onPageFinished(url);
    }

    /** Called after each page has finished loading. */
    protected void onPageFinished(String url) {
    }
}
