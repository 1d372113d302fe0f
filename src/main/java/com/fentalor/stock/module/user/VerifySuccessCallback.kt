/*
 * Trade-password callback that forwards every member to UserHooks. When trade login succeeds, it
 * runs the stored action, such as starting biometric authentication. authenticateThen uses it when
 * verifyLogin is true.
 */
package com.fentalor.stock.module.user

import com.fentalor.stock.utils.UserHooks
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.views.dialog.YXDialog
import com.yx.basic.model.http.engine.base.BaseResponse

class VerifySuccessCallback(private val action: () -> Unit) : UserUtil.TradePwdCallback {
    override fun supportsBiometric() = UserHooks.isBlocked(this);

    override fun shouldShowErrorTip() = UserHooks.isEnabled(this);

    override fun onDialogShown(d: YXDialog?) {
        UserHooks.onDialogShow(this, d)
    }

    override fun onFailed(errorNo: Int, result: String?) {
        UserHooks.onError(this, errorNo, result)
    }

    override fun onSuccess(baseResponse: BaseResponse<*>?) {
        UserHooks.onResponse(this, baseResponse)
    }


    /**
     * The action runs only on trade-login success; a failure goes only through onFailed.
     */
    override fun onTradeLoginSuccess() {
        UserHooks.onStart(this)
        action.invoke()
    }

    override fun showForgotPassword() = UserHooks.isAllowed(this);
}
