/*
 * Handles a no-permission event by sending the user to the first missing step: login, then the
 * quote statement, then account opening. Each earlier step returns after acting, so one event
 * opens at most one screen.
 */
package com.fentalor.stock.cryptos

import com.fentalor.stock.module.user.LoginActivity
import com.fentalor.stock.module.user.UsQuoteStatementActivity
import com.fentalor.stock.module.web.OpenAccountActivity
import com.fentalor.stock.utils.UserUtil
import com.yx.basic.base.BaseApplication
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.NextObserver

class NoPermissionObserver(
    private val fragment: StockDetailQuoteFragment
) : NextObserver<Unit>() {

    override fun onNext(t: Unit) {
        super.onNext(t)
        // Read before the login check but only used once the user is logged in.
        val confirmQuoteStatement = SingleManager.getUserInfo().isConfirmQuoteStatement
        if (!SingleManager.getUserInfo().isLogin) {
            return LoginActivity.navigator
                .start(fragment.mActivity)
        }

        if (!confirmQuoteStatement) {
            // Once the statement is confirmed, reload the user info and refresh the layout
            UsQuoteStatementActivity.launchForResult(fragment.requireActivity()) { _, _, _, _ ->
                UserUtil.loadUserInfoAggregation(
                    fragment.requireActivity(),
                    true,
                    fragment.bindToLifecycle<Any>()
                ) {
                    fragment.updateNoPermissionLayout()
                }
            }
            return
        }

        // Reached only for a logged-in user who has confirmed the statement.
        if (!SingleManager.getUserInfo().isOpenedAccount) {
            // Starts from the current top activity rather than the fragment's own activity.
            OpenAccountActivity.start(BaseApplication.getTopActivity())
        }
    }
}
