/*
 * Connects the trade-login prompt back to a pending order modification. A successful trade login
 * replays quickOrder with the observer's saved bean, activity, item, price text and callback, and
 * a failure reports false to that callback. The prompt options, the dialog and the response are
 * handled by UserHooks.
 */
package com.fentalor.stock.module.trade.api.response;

import com.fentalor.stock.utils.UserHooks;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.model.http.engine.base.BaseResponse;

class ModifyOrderReloginCallback implements UserUtil.TradePwdCallback {
    final ModifyOrderObserver observer;

    ModifyOrderReloginCallback(ModifyOrderObserver observer) {
        this.observer = observer;
    }

    @Override
    public boolean supportsBiometric() {
        return UserHooks.isBlocked(this);
    }

    @Override
    public boolean shouldShowErrorTip() {
        return UserHooks.isEnabled(this);
    }

    @Override
    public void onDialogShown(YXDialog dialog) {
        UserHooks.onDialogShow(this, dialog);
    }

    @Override
    public boolean showForgotPassword() {
        return UserHooks.isAllowed(this);
    }

    @Override
    public void onFailed(int code, String msg) {
        observer.result.invoke(false);
    }

    @Override
    public void onSuccess(BaseResponse responseBean) {
        UserHooks.onResponse(this, responseBean);
    }

    @Override
    public void onTradeLoginSuccess() {
        // The saved result callback is passed on, so the replayed request reports to the same
        // caller.
        TradeOrderResponse.ListBean.quickOrderFor(observer.bean, observer.activity, observer.item, observer.value, observer.result);
    }
}
