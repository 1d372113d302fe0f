/*
 * Relays the outcome of a trade-password setup flow to the web page through the handler, under
 * observerTag. A success response's data is serialized with the shared Gson and sent, a failure
 * forwards its code and message, and a trade login sends "success". Each of these three calls also
 * clears the handler's verifyDialog, so the showing-dialog guard in tradeLogin no longer sees it.
 */
package com.fentalor.stock.common.jshandler;

import com.fentalor.stock.utils.UserHooks;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.engine.base.BaseResponse;

class TradeVerifyCallback implements UserUtil.TradePwdCallback {
    final String observerTag;
    final YXCommandJSActionHandler handler;

    TradeVerifyCallback(YXCommandJSActionHandler handler, String observerTag) {
        this.handler = handler;
        this.observerTag = observerTag;
    }

    @Override
    public boolean supportsBiometric() {
        return UserHooks.isBlocked(this);
    }

    @Override
    public boolean shouldShowErrorTip() {
        // Always answers false here, while the anonymous callbacks in tradeLogin ask
        // UserHooks.isEnabled for this flag.
        return false;
    }

    @Override
    public void onDialogShown(YXDialog dialog) {
        UserHooks.onDialogShow(this, dialog);
    }

    @Override
    public void onSuccess(BaseResponse response) {
        String data = SingleManager.getGson().toJson(response.getData());
        this.handler.notifySuccessToJs(this.observerTag, data);
        YXCommandJSActionHandler.setVerifyDialog(this.handler, null);
    }

    @Override
    public void onFailed(int errorCode, String errorMsg) {
        this.handler.notifyErrorToJs(this.observerTag, errorCode, errorMsg);
        YXCommandJSActionHandler.setVerifyDialog(this.handler, null);
    }

    @Override
    public void onTradeLoginSuccess() {
        this.handler.notifySuccessToJs(this.observerTag, "success");
        YXCommandJSActionHandler.setVerifyDialog(this.handler, null);
    }

    @Override
    public boolean showForgotPassword() {
        return UserHooks.isAllowed(this);
    }
}
