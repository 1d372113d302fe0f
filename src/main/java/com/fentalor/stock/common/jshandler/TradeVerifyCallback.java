package com.fentalor.stock.common.jshandler;

import com.fentalor.stock.utils.UserHooks;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.engine.base.BaseResponse;

class TradeVerifyCallback implements UserUtil.TradePwdCallback {
    final String val$observerTag;
    final YXCommandJSActionHandler this$0;

    TradeVerifyCallback(YXCommandJSActionHandler handler, String str) {
        this.this$0 = handler;
        this.val$observerTag = str;
    }

    @Override
    public boolean supportsBiometric() {
        return UserHooks.isBlocked(this);
    }

    @Override
    public boolean shouldShowErrorTip() {
        return false;
    }

    @Override
    public void onDialogShown(YXDialog yXDialog) {
        UserHooks.onDialogShow(this, yXDialog);
    }

    @Override
    public void onSuccess(BaseResponse response) {
        String data = SingleManager.getGson().toJson(response.getData());
        this.this$0.notifySuccessToJs(this.val$observerTag, data);
        YXCommandJSActionHandler.setVerifyDialog(this.this$0, null);
    }

    @Override
    public void onFailed(int errorCode, String errorMsg) {
        this.this$0.notifyErrorToJs(this.val$observerTag, errorCode, errorMsg);
        YXCommandJSActionHandler.setVerifyDialog(this.this$0, null);
    }

    @Override
    public void onTradeLoginSuccess() {
        this.this$0.notifySuccessToJs(this.val$observerTag, "success");
        YXCommandJSActionHandler.setVerifyDialog(this.this$0, null);
    }

    @Override
    public boolean showForgotPassword() {
        return UserHooks.isAllowed(this);
    }
}
