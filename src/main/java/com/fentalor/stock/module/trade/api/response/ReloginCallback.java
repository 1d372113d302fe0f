/*
 * Receives the result of the biometric or trade-password prompt opened for a modify reply with
 * code 100058. The display and error-tip queries and the dialog and response events are passed to
 * UserHooks. A failed prompt reports false to the original callback. A successful trade login
 * repeats the modify request with the subscriber's stored order, activity, item, price and
 * callback.
 */
package com.fentalor.stock.module.trade.api.response;

import com.fentalor.stock.utils.UserHooks;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.model.http.engine.base.BaseResponse;

class ReloginCallback implements UserUtil.TradePwdCallback {

    final ModifyOrderSubscriber subscriber;

    ReloginCallback(ModifyOrderSubscriber s) {
        subscriber = s;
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
    public void onFailed(int errorCode, String msg) {
        subscriber.callback.invoke(false);
    }

    @Override
    public void onSuccess(BaseResponse response) {
        UserHooks.onResponse(this, response);
    }

    /**
     * The retry goes through quickOrder, which subscribes a new ModifyOrderSubscriber, so another
     * 100058 reply prompts the user again.
     */
    @Override
    public void onTradeLoginSuccess() {
        TodayOrderListBean.retryQuickOrder(
                subscriber.order
                , subscriber.activity
                , subscriber.item
                , subscriber.price
                , subscriber.callback
        );
    }
}
