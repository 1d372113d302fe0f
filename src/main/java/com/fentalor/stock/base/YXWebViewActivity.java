/*
 * Provides an abstract activity that puts a web page inside a title bar, a loading progress bar
 * and a pull-to-refresh layout, and fills in the hooks of the base web view activity. initView
 * finds these views and wires the back, close and refresh listeners. initWebView installs the
 * command and get handlers on the web view's JS bridge. Page scripts control the title bar through
 * setTitleBarButton, setTitleStr and the visibility hooks, and a button click calls back into the
 * page by the function name the button carries. Page loading is shown through startProgress,
 * updateProgress and stopProgress.
 */
package com.fentalor.stock.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.fcm.MessageBadgeManager;

import com.fentalor.stock.R;
import com.fentalor.stock.common.jshandler.YXCommandJSActionHandler;
import com.fentalor.stock.common.jshandler.YXGetJSActionHandler;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.TitleBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseWebViewActivity;
import com.yx.basic.common.webview.JSActionBridge;
import com.yx.basic.common.webview.JSActionUtil;
import com.yx.basic.common.webview.YXWebView;
import com.yx.basic.common.webview.handler.bean.JSTitleBarButton;
import com.yx.basic.utils.UIUtil;

import com.flyco.tablayout.widget.MsgView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * 页面标题栏加载进度条也H5整合在一起，页面中创建一个 H5容器
 */
public abstract class YXWebViewActivity extends BaseWebViewActivity {

    /**
     * The three view fields are assigned in initView and stay null until it runs, which is why
     * onDestroy checks titleBar.
     */
    protected TitleBar titleBar;
    protected ProgressBar progressBar;
    protected com.scwang.smartrefresh.layout.SmartRefreshLayout refreshLayout;


    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onPullRefresh(RefreshLayout refreshLayout) {

        // The page is asked to refresh itself through window.h5Refresh only when it has finished
        // loading without an error; a half-loaded or failed page gets a full reload instead.
        if (mWebView.isWebFinished() && !mWebView.isWebError()) {
            // The script result goes to onH5RefreshResult, which can still fall back to a reload.
            JSActionUtil.invokeJSFunc(mWebView, "", "window.h5Refresh", this::onH5RefreshResult);
        } else {
            mWebView.reload();
        }
        // The refresh header is closed at once and does not wait for the script callback or the
        // reload.
        this.refreshLayout.finishRefresh();
    }

    private void onTitleBarButtonClick(JSTitleBarButton jsTitleBarButton, View v) {
        // The callback is null, so whatever the page's click handler returns is ignored.
        JSActionUtil.invokeJSFunc(mWebView, "", jsTitleBarButton.getClickCallback(), null);
    }

    private void onH5RefreshResult(String value) {
        // The check ignores case, so "TRUE" also counts as handled; any other value, including
        // null, falls through to a full reload.
        if (!"true".equalsIgnoreCase(value)) {
            mWebView.reload();
        }
    }

    private void onCloseClick(View v) {
        closePage();
    }


    @Override
    protected void enablePullRefresh(boolean enable) {
        // Any open header or footer is collapsed before the refresh switch is changed.
        refreshLayout.closeHeaderOrFooter();
        refreshLayout.setEnableRefresh(enable);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_base_webview;
    }


    /**
     * If the text view shares its parent with exactly one other child, and that child is a MsgView,
     * the parent gets the given visibility and that child is always set to GONE. In every case the
     * text view itself gets the given visibility.
     */
    protected void setViewVisibility(TextView textView, int visibility) {
        ViewParent viewParent = textView.getParent();
        if (viewParent instanceof ViewGroup) {
            ViewGroup vgParent = (ViewGroup) viewParent;
            if (vgParent.getChildCount() == 2 && vgParent.getChildAt(1) instanceof MsgView) {
                vgParent.setVisibility(visibility);
                vgParent.getChildAt(1).setVisibility(View.GONE);
            }
        }
        textView.setVisibility(visibility);
    }

    @Override
    protected void initView() {
        super.initView();

        titleBar = findViewById(R.id.title_bar);

        titleBar.getLeftView().setOnClickListener(this::onBackClick);

        // The 8 dp goes on the close button's left side only; its other paddings are kept.
        int padding = UIUtil.dip2px(8);
        TextView closeBtn = titleBar.getLeftRightView();
        ResUtils.setLeftDrawableFromRes(this, closeBtn, R.drawable.ic_close, UIUtil.dip2px(20), UIUtil.dip2px(20));
        closeBtn.setPadding(padding, closeBtn.getPaddingTop(), closeBtn.getPaddingRight(), closeBtn.getPaddingBottom());
        // In this activity the close button starts out visible.
        closeBtn.setVisibility(View.VISIBLE);
        closeBtn.setOnClickListener(this::onCloseClick);

        progressBar = findViewById(R.id.progress_bar);

        mWebView = findViewById(R.id.web_view);

        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this::onPullRefresh);
    }

    @Override
    protected void initWebView() {
        super.initWebView();
        JSActionBridge actionBridge = mWebView.getJSActionBridge();
        actionBridge.setCommonJSActionHandler(new YXCommandJSActionHandler(mWebView));
        actionBridge.setGetJSActionHandler(new YXGetJSActionHandler(mWebView));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (titleBar != null) {
            // This releases the badge that setTitleBarButton binds to the right view for a
            // "message" icon.
            MessageBadgeManager.getInstance().unbindBadge(titleBar.getRightView());
        }
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    protected void setCloseBtnVisible(boolean visible) {
        // INVISIBLE keeps the button's space in the layout, so nearby title bar items do not shift
        // when it hides.
        titleBar.getLeftRightView().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void setTitleBarButton(JSTitleBarButton jsTitleBarButton) {
        TextView textView;
        // Position 1 selects getRightLeftView; every other position value uses getRightView.
        if (jsTitleBarButton.getPosition() == 1) {
            textView = titleBar.getRightLeftView();
        } else {
            textView = titleBar.getRightView();
        }
        // Text and drawables are cleared first, so a button that changes type does not keep the
        // old label or icon.
        textView.setText(null);
        textView.setCompoundDrawables(null, null, null, null);
        switch (jsTitleBarButton.getType()) {
            case "icon":
                setViewVisibility(textView, View.VISIBLE);
                int iconRes;
                // Unknown icon names fall back to ic_more; for example "share" shows the more
                // icon.
                switch (jsTitleBarButton.getIcon()) {
                    case "more":
                        iconRes = R.drawable.ic_more;
                        break;
                    case "message":
                        iconRes = R.drawable.ic_message_black;
                        break;
                    case "search":
                        iconRes = R.drawable.ic_search;
                        break;
                    case "service":
                        iconRes = R.drawable.ic_service_normal;
                        break;
                    case "setting":
                        iconRes = R.drawable.ic_settings;
                        break;
                    default:
                        iconRes = R.drawable.ic_more;
                        break;
                }
                // Only the message icon is drawn at 30 dp and gets a badge; every other icon is 20
                // by 20 dp.
                if (TextUtils.equals(jsTitleBarButton.getIcon(), "message")) {
                    ResUtils.setLeftDrawableFromRes(this, textView, iconRes, UIUtil.dip2px(30), UIUtil.dip2px(30));
                    MessageBadgeManager.getInstance().bindBadge(textView, 5, 8);
                } else {
                    ResUtils.setLeftDrawableFromRes(this, textView, iconRes, UIUtil.dip2px(20), UIUtil.dip2px(20));
                }
                break;
            case "text":
                setViewVisibility(textView, View.VISIBLE);
                textView.setText(jsTitleBarButton.getText());
                break;
            case "custom_icon":
                setViewVisibility(textView, View.VISIBLE);
                Drawable drawable = jsTitleBarButton.getCustomIconDrawable();
                ResUtils.setDrawableWithSize(this, textView, drawable, UIUtil.dip2px(20),
                        UIUtil.dip2px(20));
                break;
            // Hiding returns early, so the padding, visibility and listener steps below are
            // skipped.
            case "hide":
                setViewVisibility(textView, View.GONE);
                return;
            // An unknown type returns after the text and drawables were cleared, leaving the view
            // empty with its visibility unchanged.
            default:
                return;
        }
        int padding = UIUtil.dip2px(8);
        textView.setPadding(padding, textView.getPaddingTop(), padding, textView.getPaddingBottom());
        // The text view is made visible again even when setViewVisibility has already done so.
        textView.setVisibility(View.VISIBLE);
        // The listener captures this button, so a later call for the same slot replaces the
        // callback.
        textView.setOnClickListener(v -> onTitleBarButtonClick(jsTitleBarButton, v));
    }

    @Override
    protected void setTitleBarVisible(boolean visible) {
        titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setTitleStr(String title) {
        titleBar.setTitle(title);
    }


    @Override
    protected void startProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void stopProgress() {
        // Both progress values are reset so the next load starts from zero, and any loading tip is
        // dismissed.
        progressBar.setSecondaryProgress(0);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.INVISIBLE);
        Tip.dismissLoading();
    }

    @Override
    protected void updateProgress(int newProgress) {
        progressBar.setProgress(newProgress);
        // The bar is redrawn explicitly after each progress change.
        progressBar.invalidate();
    }
}
