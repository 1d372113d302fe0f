/*
 * Trade-password callback that forwards every member to UserHooks. After trade login succeeds it
 * also runs the stored action. requireTradePassword uses it so that the pending enable step
 * resumes once a trade password has been set.
 */
package com.fentalor.stock.module.user

import com.fentalor.stock.utils.UserHooks
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.views.dialog.YXDialog
import com.yx.basic.model.http.engine.base.BaseResponse

class PasswordSuccessCallback(private val action: () -> Unit) : UserUtil.TradePwdCallback {
    override fun supportsBiometric() = UserHooks.isBlocked(this);

    override fun shouldShowErrorTip() = UserHooks.isEnabled(this);

    override fun onDialogShown(d: YXDialog?) = UserHooks.onDialogShow(this, d);

    override fun onFailed(errorNo: Int, result: String?) = UserHooks.onError(this, errorNo, result);

    override fun onSuccess(baseResponse: BaseResponse<*>?) = UserHooks.onResponse(this, baseResponse);

    /**
     * UserHooks.onStart runs before the action, so the hook sees the success before the switch
     * changes.
     */
    override fun onTradeLoginSuccess() {
        UserHooks.onStart(this)
        action.invoke()
    }

    override fun showForgotPassword() = UserHooks.isAllowed(this);
}
