/*
 * Opens a web-based message center on top of the inherited web view screen and adds
 * pull-to-refresh. A signed-in user goes there right away; otherwise the screen opens only after
 * the login screen reports back. Leaving the screen clears the message badge.
 */
package com.fentalor.stock.module.user;

import android.content.Context;
import android.content.Intent;

import com.fentalor.stock.R;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.ResourceUtil;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;

import app.fcm.MessageBadgeManager;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * description ：消息中心页面
 */
public class MessageCenterActivity extends CommonWebViewActivity {

    /**
     * 打开消息中心页面
     * @param title   页面标题
     */
    public static void startMessageCenter(Context context, String title, String url,
                                          boolean isShowCloseDrawable) {
        // Title, URL and the close-button flag are passed as intent extras.
        Intent intent = new Intent(context, MessageCenterActivity.class);
        intent.putExtra("key_title", title);
        intent.putExtra("key_url", url);
        intent.putExtra("key_close_btn_visible", isShowCloseDrawable);
        context.startActivity(intent);
    }

    @Override
    protected void initWebView() {
        super.initWebView();
        //开启下啦刷新
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(this::onRefresh);
    }

    /**
     * Reloads the page and ends the refresh animation at once, without waiting for the page to
     * finish loading.
     */
    private void onRefresh(RefreshLayout layout) {
        mWebView.reload();
        refreshLayout.finishRefresh();
    }

    public static void openMessageCenter(BaseActivity context) {
        //已经登陆的直接跳转
        if (SingleManager.getUserInfo().isLogin()) {
            MessageCenterActivity.startMessageCenter(context,
                    ResourceUtil.getStringFromTop(R.string.message_center),
                    HttpDomainPath.buildWebUrl("/webapp/market/msg-center.html"), true);
        } else {
            //登录成功后再跳转
            context.startActivityForResult(new Intent(context, LoginActivity.class),(resultActivity, requestCode, resultCode, intent) -> {
                if (SingleManager.getUserInfo().isLogin()) {
                    MessageCenterActivity.startMessageCenter(resultActivity,
                            ResourceUtil.getStringFromTop(R.string.message_center),
                            HttpDomainPath.buildWebUrl("/webapp/market/msg-center.html"), false);
                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The badge is cleared whenever this screen is destroyed, whether or not the page loaded.
        MessageBadgeManager.getInstance().clearBadge();
    }
}
