/*
 * Rx consumer that, on each emission, sends the user to the first unmet step: login, then account
 * opening, then statement confirmation. When all three are met it does nothing.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment

import com.fentalor.stock.module.user.LoginActivity
import com.fentalor.stock.module.user.UsQuoteStatementActivity
import com.fentalor.stock.utils.UserUtil
import com.yx.basic.common.SingleManager
import io.reactivex.rxjava3.functions.Consumer
import router.AppRouter

internal class LoginCheckConsumer(private val fragment: StockQuoteFragment) : Consumer<Unit> {
    @Throws(java.lang.Exception::class)
    override fun accept(unit: Unit) {
        checkLogin(unit)
    }

    fun checkLogin(unit: Unit) {
        // Signed means bit 2 of the extend status is set. Status 3 gives 3 and 2 = 2, so the user
        // is signed; status 5 gives 0, so the user is not.
        val isSigned = (SingleManager.getUserInfo().getExtendStatus() and 2) == 2
        when {
            !SingleManager.getUserInfo().isLogin() -> {
                LoginActivity.navigator.start(fragment.getContext())
            }
            !SingleManager.getUserInfo().isOpenedAccount -> {
                // 未开户则跳转到交易页
                AppRouter.navigate(fragment.getContext(), "fentaLor-goto://main_trade")
            }
            !isSigned -> {
                // 确权
                UsQuoteStatementActivity.launchForResult(
                    fragment.requireActivity()
                ) { _, _, _, _ ->
                    // 确权后重新加载用户信息并刷新无权限状态
                    UserUtil.loadUserInfoAggregation(
                        fragment.requireActivity(),
                        true,
                        fragment.bindToLifecycle<Any>()
                    ) { StockQuoteFragment.refreshNoPermission(fragment) }
                }
            }
        }
    }
}
