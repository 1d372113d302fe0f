/*
 * Trade-password callback used to disable the account lock. All members forward to UserHooks, and
 * a successful trade login also unchecks the switch. The switch's check-change listener then
 * stores the disabled state.
 */
package com.fentalor.stock.module.user

import com.fentalor.stock.utils.UserHooks
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.views.CommonSettingItemSwitchView
import com.fentalor.stock.views.dialog.YXDialog
import com.yx.basic.model.http.engine.base.BaseResponse

class UncheckSwitchCallback(private val switchView: CommonSettingItemSwitchView) :
    UserUtil.TradePwdCallback {

    override fun supportsBiometric() = UserHooks.isBlocked(this);

    override fun shouldShowErrorTip() = UserHooks.isEnabled(this)

    override fun onDialogShown(d: YXDialog?) = UserHooks.onDialogShow(this, d)

    override fun onFailed(errorNo: Int, result: String?) = UserHooks.onError(this, errorNo, result)

    override fun onSuccess(baseResponse: BaseResponse<*>?) = UserHooks.onResponse(this, baseResponse)

    /**
     * The switch is unchecked only here, so a failed or cancelled login leaves the lock on.
     */
    override fun onTradeLoginSuccess() {
        UserHooks.onStart(this)
        switchView.setChecked(false)
    }

    override fun showForgotPassword() = UserHooks.isAllowed(this);
}
