/*
 * Callback for the set-trade-password dialog opened from the account security screen's trade lock
 * flow: when the trade password step succeeds, it clicks that screen's trade lock switch again,
 * and the remaining methods forward to UserHooks.
 */
package com.fentalor.stock.module.user;

import com.fentalor.stock.utils.UserHooks;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.model.http.engine.base.BaseResponse;

 class TradeLockVerifyCallback implements UserUtil.TradePwdCallback {

        /**
         * The screen whose switch is clicked; set once in the constructor.
         */
        final AccountSafeActivity activity;

        TradeLockVerifyCallback(AccountSafeActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean supportsBiometric() {
            return UserHooks.isBlocked(this);
        }

        @Override
        public void onTradeLoginSuccess() {
            // Re-enters the screen's onClick for the trade lock switch, so its checks run again
            // against the updated state.
            AccountSafeActivity.getTradeLockSwitch(activity).performClick();
        }

        @Override
        public boolean showForgotPassword() {
            return UserHooks.isAllowed(this);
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
        public void onFailed(int code, String info) {
            UserHooks.onError(this, code, info);
        }

        @Override
        public void onSuccess(BaseResponse data) {
            UserHooks.onResponse(this, data);
        }
    }
