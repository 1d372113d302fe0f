/*
 * Provides the fragment form of the same web container: a title bar, a progress bar and a
 * pull-to-refresh layout around a web view, all found under mRootView. Unlike the activity form,
 * pull-to-refresh always reloads the page. The fragment also listens on the app's rx bus for
 * IntHolder events, which rebuild the user agent and reload. The last button passed to
 * setTitleBarButton is kept and drawn again on a skin change. When a title bar button sits beside
 * a badge view, hiding and showing it act on their shared parent, so the badge follows the button.
 */
package com.fentalor.stock.base;

import android.graphics.drawable.Drawable;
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
import com.yx.basic.base.BaseWebViewFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.webview.JSActionBridge;
import com.yx.basic.common.webview.JSActionUtil;
import com.yx.basic.common.webview.YXWebView;
import com.yx.basic.common.webview.handler.bean.JSTitleBarButton;
import com.yx.basic.utils.UIUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import com.flyco.tablayout.widget.MsgView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import app.ui.event.IntHolder;

/**
 * 页面标题栏加载进度条也H5整合在一起，页面中创建一个 H5容器
 */
public abstract class YXWebViewFragment extends BaseWebViewFragment {

    protected TitleBar titleBar;
    protected ProgressBar progressBar;
    protected SmartRefreshLayout refreshLayout;
    /**
     * titleLayout is looked up in initView but is not otherwise used in this class.
     */
    protected View titleLayout;

    /**
     * Holds the last button passed to setTitleBarButton so onSkinChanged can draw it again; it is
     * null until the page sets one.
     */
    private JSTitleBarButton titleBarButton;

    private void onCloseClick(View v) {
        closePage();
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onPullRefresh(RefreshLayout refreshLayout) {
        // The page is never asked to refresh itself; a pull always reloads it, and the header
        // closes without waiting.
        mWebView.reload();
        this.refreshLayout.finishRefresh();
    }

    private void onTitleBarButtonClick(JSTitleBarButton jsTitleBarButton, View v) {
        JSActionUtil.invokeJSFunc(mWebView, "", jsTitleBarButton.getClickCallback(), null);
    }

    @Override
    protected void enablePullRefresh(boolean enable) {
        refreshLayout.closeHeaderOrFooter();
        refreshLayout.setEnableRefresh(enable);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_webview;
    }

    /**
     * True only when the parent has exactly two children and the second one is a MsgView.
     */
    protected final boolean hasBadgeView(TextView textView) {
        ViewParent viewParent = textView.getParent();
        if (viewParent instanceof ViewGroup) {
            ViewGroup vgParent = (ViewGroup) viewParent;
            int index = vgParent.getChildCount();
            // With two children, index - 1 is 1, so this checks the second child.
            if (index == 2 && vgParent.getChildAt(index - 1) instanceof MsgView) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void initView() {
        super.initView();

        titleLayout = mRootView.findViewById(R.id.title_layout);
        titleBar = mRootView.findViewById(R.id.title_bar);

        titleBar.getLeftView().setOnClickListener(this::onBackClick);

        int padding = UIUtil.dip2px(8);
        TextView closeBtn = titleBar.getLeftRightView();
        ResUtils.setLeftDrawableFromRes(getContext(), closeBtn, R.drawable.ic_titlebar_close, UIUtil.dip2px(20), UIUtil.dip2px(20));
        closeBtn.setPadding(padding, closeBtn.getPaddingTop(), closeBtn.getPaddingRight(), closeBtn.getPaddingBottom());
        // The close button starts GONE here, but setCloseBtnVisible(false) later hides it as
        // INVISIBLE, so it keeps its space after being shown once.
        closeBtn.setVisibility(View.GONE);
        closeBtn.setOnClickListener(this::onCloseClick);

        progressBar = mRootView.findViewById(R.id.progress_bar);

        mWebView = mRootView.findViewById(R.id.web_view);

        refreshLayout = mRootView.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this::onPullRefresh);

        // Refresh the user agent and reload the page when the event arrives
        SingleManager.getRxBus().toAutoLifecycleObservable(this, IntHolder.class).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new NextObserver() {
                    public void onUserAgentEvent(IntHolder event) {
                        // The new user agent is the default string, a space, then the user agent
                        // info for the activity. The content of the event is never read, so any
                        // IntHolder value triggers it.
                        mWebView.getSettings().setUserAgentString(mWebView.getDefaultUserAgent() + " " + mWebView.getUserAgentInfo(mActivity));
                        mWebView.reload();
                    }

                    @Override
                    public void onNext(Object event) {
                        // The cast relies on the stream having been requested for IntHolder.class.
                        onUserAgentEvent((IntHolder) event);
                    }
                });
    }

    @Override
    protected void initWebView() {
        super.initWebView();
        JSActionBridge actionBridge = mWebView.getJSActionBridge();
        actionBridge.setCommonJSActionHandler(new YXCommandJSActionHandler(mWebView));
        actionBridge.setGetJSActionHandler(new YXGetJSActionHandler(mWebView));
    }


    @Override
    protected void onSkinChanged(boolean changed) {
        super.onSkinChanged(changed);
        // Calling setTitleBarButton again reloads the button's drawables after a skin change.
        if (titleBarButton != null) {
            setTitleBarButton(titleBarButton);
        }
    }

    @Override
    protected void setCloseBtnVisible(boolean visible) {
        titleBar.getLeftRightView().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void setTitleBarButton(JSTitleBarButton jsTitleBarButton) {
        // The button is stored before its type is checked, so "hide" and unknown types are also
        // replayed on a skin change.
        this.titleBarButton = jsTitleBarButton;
        TextView textView;
        if (jsTitleBarButton.getPosition() == 1) {
            textView = titleBar.getRightLeftView();
        } else {
            textView = titleBar.getRightView();
        }
        textView.setText(null);
        textView.setCompoundDrawables(null, null, null, null);
        switch (jsTitleBarButton.getType()) {
            case "icon":
                int iconRes;
                // These are the white icon variants; an unknown name falls back to ic_more.
                switch (jsTitleBarButton.getIcon()) {
                    case "more":
                        iconRes = R.drawable.ic_more;
                        break;
                    case "message":
                        iconRes = R.drawable.ic_message_white;
                        break;
                    case "search":
                        iconRes = R.drawable.ic_search_white;
                        break;
                    case "service":
                        iconRes = R.drawable.ic_service_normal;
                        break;
                    case "setting":
                        iconRes = R.drawable.ic_settings_white;
                        break;
                    default:
                        iconRes = R.drawable.ic_more;
                        break;
                }
                // Size is chosen from the resolved resource: message is 30 dp and gets a badge,
                // search is 25 dp, and the rest are 20 dp. For example, "setting" gives
                // ic_settings_white at 20 by 20 dp.
                if (iconRes == R.drawable.ic_message_white) {
                    ResUtils.setLeftDrawableFromRes(mActivity, textView, iconRes, UIUtil.dip2px(30), UIUtil.dip2px(30));
                    MessageBadgeManager.getInstance().bindBadge(textView, 5, 8);
                } else if (iconRes == R.drawable.ic_search_white) {
                    ResUtils.setLeftDrawableFromRes(mActivity, textView, iconRes, UIUtil.dip2px(25), UIUtil.dip2px(25));
                } else {
                    ResUtils.setLeftDrawableFromRes(mActivity, textView, iconRes, UIUtil.dip2px(20), UIUtil.dip2px(20));
                }
                break;
            case "text":
                textView.setText(jsTitleBarButton.getText());
                break;
            case "custom_icon":
                Drawable drawable = jsTitleBarButton.getCustomIconDrawable();
                ResUtils.setDrawableWithSize(mActivity, textView, drawable, UIUtil.dip2px(20),
                        UIUtil.dip2px(20));
                break;
            case "hide":
                // When a badge shares the parent, the whole parent is hidden so the badge goes
                // too, and the text view keeps its own visibility. Otherwise only the text view is
                // hidden.
                if (hasBadgeView(textView)) {
                    ViewGroup parent = (ViewGroup) textView.getParent();
                    parent.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.GONE);
                }
                // Returning here skips the padding and listener, so the previous click listener
                // stays attached.
                return;
            default:
                // An unknown type leaves the view cleared, with its visibility unchanged.
                return;
        }
        int padding = UIUtil.dip2px(8);
        textView.setPadding(padding, textView.getPaddingTop(), padding, textView.getPaddingBottom());
        textView.setVisibility(View.VISIBLE);
        // Showing the parent undoes the "hide" branch; without it, a button hidden together with
        // its badge would stay invisible.
        if (hasBadgeView(textView)) {
            ((View) textView.getParent()).setVisibility(View.VISIBLE);
        }
        // The listener captures this button, so later calls for the same slot replace the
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
    protected void updtateProgress(int newProgress) {
        progressBar.setProgress(newProgress);
        // The bar is redrawn explicitly after each progress change.
        progressBar.invalidate();
    }
}
