/*
 * Shows a statement example web page inside the shared web view screen, where pull-to-refresh
 * reloads the page and the title bar's back arrow goes through the same exit as the system back
 * key. Leaving by back calls updateQuoteAuthJump(true), changes the cached user's extend status
 * and hands RESULT_OK to the caller. The screen also closes itself whenever the user is not logged
 * in, both on resume and when a user change event arrives over the app's event bus.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.OnActivityResultListener;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.user.UserLoader;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class UsQuoteStatementActivity extends CommonWebViewActivity {


    /**
     * Plain start with no result; use launchForResult when the caller needs the RESULT_OK sent on
     * leaving.
     */
    public static void launch(Activity fromAc) {
        Intent intent = new Intent(fromAc, UsQuoteStatementActivity.class);
        fromAc.startActivity(intent);
    }

    public static void launchForResult(Context context, OnActivityResultListener listener) {
        Intent intent = new Intent(context, UsQuoteStatementActivity.class);
        // Only a BaseActivity can register the listener-based result callback; any other Context
        // just starts the screen, and the listener is never called.
        if (context instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) context;
            baseActivity.startActivityForResult(intent, listener);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void init() {
        super.init();
        // The relative page path is turned into the full page address by
        // HttpDomainPath.buildWebUrl and kept in webUrl.
        String url = "/webapp/statement/statement-example.html";
        webUrl = HttpDomainPath.buildWebUrl(url);
    }

    @Override
    protected void initWebView() {
        super.initWebView();
        // With the close button hidden, the back arrow is the title bar's way out, and it goes
        // through onBackPressed so the reporting step runs on every back exit.
        setCloseBtnVisible(false);
        titleBar.getLeftView().setOnClickListener(this::onNavBackClick);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(this::reloadOnRefresh);
    }

    private void onNavBackClick(View v) {
        onBackPressed();
    }

    private void reloadOnRefresh(RefreshLayout refreshLayout) {
        mWebView.reload();
        // This is the field, not the parameter of the same name; the spinner is stopped as soon as
        // the reload is requested, not when the page finishes loading.
        this.refreshLayout.finishRefresh();
    }

    // Reports the quote auth jump and sets the extend status flag before closing with RESULT_OK.
    @Override
    public void onBackPressed() {
        // Subscribed with no observer, so the screen closes without waiting for the response.
        new UserLoader().updateQuoteAuthJump(true).subscribe();
        SingleManager.getUserInfo().setExtendStatus(1024);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A user change event that reports a logout closes the screen without setting a result,
        // unlike the onResume check below.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, UserManager.UserChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<UserManager.UserChangeEvent>() {
                    @Override
                    public void onNext(UserManager.UserChangeEvent event) {
                        if (!event.getUserInfo().isLogin()) {
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen comes to the front; a logged-out user closes it with
        // RESULT_OK.
        if (!SingleManager.getUserInfo().isLogin()) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
