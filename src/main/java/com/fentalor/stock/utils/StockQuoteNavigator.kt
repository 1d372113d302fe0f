/*
 * Decides what happens when a stock in a list is tapped: a permission or statement dialog, or the
 * landscape quote screen (openStockQuote) or the detail screen (openStockDetail), opened with the
 * list's ids and the index to show. Both entry points test the same cases in the same order: a US
 * option below option permission 2, a US index without full index permission, a non-option stock
 * while option permission is below 2, and otherwise the whole list. Statement state is the bit
 * with value 2 in the user's extendStatus. A dialog's confirm action runs a login, account-opening
 * and statement chain, and a successful statement result calls the caller's callback with true.
 */
package com.fentalor.stock.utils

import android.app.Activity
import android.content.Intent
import app.lorrerel.QuoteTextHelper
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.module.quote.stockquote.land.StockQuoteLandActivity
import com.fentalor.stock.module.user.LoginActivity
import com.fentalor.stock.module.user.UsQuoteStatementActivity
import router.AppRouter
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.OptionRightTip
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.SingleManager
import com.yx.basic.utils.Check
import com.yx.quote.domainmodel.model.Stock

object StockQuoteNavigator {

    @JvmStatic
    fun openStockQuote(activity: Activity, stocks: List<Stock>, position: Int, statementCallback: ((Boolean) -> Unit)?) {
        // An empty list or an out-of-range position does nothing.
        if (Check.isNotEmpty(stocks) && position in stocks.indices) {
            val currentStock = stocks[position]
            // Example: extendStatus 6 (binary 110) and 2 gives 2, so the statement counts as
            // signed; 5 and 2 gives 0.
            val hasStatement = SingleManager.getUserInfo().extendStatus.and(2) == 2
            when {
                // This branch needs a signed statement; if the pending-permission dialog is shown
                // the upgrade tip is skipped, and with a null callback the upgrade tip is shown
                // directly.
                currentStock.isUSStockOpt && SingleManager.getUserInfo().usoQuotePermission < 2 && hasStatement -> {
                    if (statementCallback != null && showUsoPermissionTip(activity, statementCallback)) return
                    OptionRightTip.showUpgradeTip(activity)
                }
                // This branch ignores hasStatement, so a US index with index permission 2 falls
                // through to the later branches even without a signed statement.
                QuoteTextHelper.isUsIndex(currentStock) && SingleManager.getUserInfo().highestUSIndexQuotePermission != 2 -> {
                    val isOpenedAccount = SingleManager.getUserInfo().isOpenedAccount
                    // An opened account with a signed statement gets empty message and confirm
                    // text, an opened account without one is asked to declare, and an unopened
                    // account is asked to open one.
                    val message = if (isOpenedAccount) {
                        if (hasStatement) "" else R.string.quote_declare_tips.getStringFromTop()
                    } else R.string.us_index_quote_open_account_tip.getStringFromTop()
                    val confirmText = if (isOpenedAccount) {
                        if (hasStatement) "" else R.string.quote_declare.getStringFromTop()
                    } else R.string.open_account.getStringFromTop()

                    Tip.showBasicDialog(
                        activity,
                        R.string.no_market_permission.getStringFromTop(),
                        message,
                        confirmText,
                        { checkLoginAndStatementLand(activity, hasStatement, statementCallback) },
                        R.string.cancel.getStringFromTop(),
                        null,
                        true
                    )
                }
                // usList comes from filterMap with a non-option predicate, so the index is found
                // with indexOf on the current id instead of reusing position.
                !currentStock.isUSStockOpt && SingleManager.getUserInfo().usoQuotePermission < 2 -> {
                    val usList = filterMap(stocks, { !it.isUSStockOpt }, Stock::getId)
                    StockQuoteLandActivity.startActivity(activity, usList, usList.indexOf(currentStock.id))
                }
                else -> StockQuoteLandActivity.startActivity(activity, mapToList(stocks, Stock::getId), position)
            }
        }
    }

    @JvmStatic
    fun showUsoPermissionTip(activity: Activity, statementCallback: ((Boolean) -> Unit)?): Boolean {
        val hasStatement = SingleManager.getUserInfo().extendStatus.and(2) == 2
        if (QuoteTextHelper.isUsOptionPermissionPending() && hasStatement) {
            Tip.showBasicDialog(
                activity,
                R.string.tips_title.getStringFromTop(),
                R.string.permission_out_uso_tips.getStringFromTop(),
                R.string.get_permission_again.getStringFromTop(),
                { statementCallback?.invoke(true) },
                R.string.cancel.getStringFromTop(),
                { },
                false
            )
            return true
        }
        return false
    }

    /**
     * Confirm action for openStockDetail's dialog: the first unmet step wins (login, then account
     * opening through the trade link, then the statement screen), and when all are met nothing
     * happens.
     */
    private fun checkLoginAndStatement(activity: Activity, hasStatement: Boolean, statementCallback: ((Boolean) -> Unit)?) {
        when {
            !SingleManager.getUserInfo().isLogin() -> LoginActivity.navigator.start(activity)
            !SingleManager.getUserInfo().isOpenedAccount -> AppRouter.openUrl(activity, "fentaLor-goto://main_trade")
            !hasStatement -> UsQuoteStatementActivity.launchForResult(activity) { resultActivity, requestCode, resultCode, data ->
                onStatementResult(statementCallback, resultActivity, requestCode, resultCode, data)
            }
        }
    }

    private fun onStatementResult(statementCallback: ((Boolean) -> Unit)?, activity: BaseActivity, requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK notifies the callback; a cancelled or other result leaves it uncalled.
        if (resultCode == Activity.RESULT_OK) {
            statementCallback?.invoke(true)
        }
    }

    /**
     * Same chain as checkLoginAndStatement, used by openStockQuote's dialog.
     */
    private fun checkLoginAndStatementLand(activity: Activity, hasStatement: Boolean, statementCallback: ((Boolean) -> Unit)?) {
        when {
            !SingleManager.getUserInfo().isLogin() -> LoginActivity.navigator.start(activity)
            !SingleManager.getUserInfo().isOpenedAccount -> AppRouter.openUrl(activity, "fentaLor-goto://main_trade")
            !hasStatement -> UsQuoteStatementActivity.launchForResult(activity) { resultActivity, requestCode, resultCode, data ->
                onStatementResultLand(statementCallback, resultActivity, requestCode, resultCode, data)
            }
        }
    }

    private fun onStatementResultLand(statementCallback: ((Boolean) -> Unit)?, activity: BaseActivity, requestCode: Int, resultCode: Int, data: Intent?) {
        // Same as onStatementResult: only RESULT_OK calls the callback with true.
        if (resultCode == Activity.RESULT_OK) {
            statementCallback?.invoke(true)
        }
    }

    // 股票详情跳转实现，与 openStockQuote 类似
    @JvmStatic
    fun openStockDetail(activity: Activity, stocks: List<Stock>, position: Int, statementCallback: ((Boolean) -> Unit)?) {
        // Same guard and branch order as openStockQuote, but launches StockDetailActivity.
        if (Check.isNotEmpty(stocks) && position in stocks.indices) {
            val currentStock = stocks[position]
            val hasStatement = SingleManager.getUserInfo().extendStatus.and(2) == 2
            when {
                currentStock.isUSStockOpt && SingleManager.getUserInfo().usoQuotePermission < 2 && hasStatement -> {
                    if (statementCallback != null && showUsoPermissionTip(activity, statementCallback)) return
                    OptionRightTip.showUpgradeTip(activity)
                }
                // Unlike openStockQuote, an unsigned statement also shows the dialog even when
                // index permission is 2.
                QuoteTextHelper.isUsIndex(currentStock) &&
                    (SingleManager.getUserInfo().highestUSIndexQuotePermission != 2 || !hasStatement) -> {
                    val isOpenedAccount = SingleManager.getUserInfo().isOpenedAccount
                    val message = if (isOpenedAccount) {
                        if (hasStatement) "" else R.string.quote_declare_tips.getStringFromTop()
                    } else R.string.us_index_quote_open_account_tip.getStringFromTop()
                    val confirmText = if (isOpenedAccount) {
                        if (hasStatement) "" else R.string.quote_declare.getStringFromTop()
                    } else R.string.open_account.getStringFromTop()

                    Tip.showBasicDialog(
                        activity,
                        R.string.no_market_permission.getStringFromTop(),
                        message,
                        confirmText,
                        { checkLoginAndStatement(activity, hasStatement, statementCallback) },
                        R.string.cancel.getStringFromTop(),
                        null,
                        true
                    )
                }
                !currentStock.isUSStockOpt && SingleManager.getUserInfo().usoQuotePermission < 2 -> {
                    val usList = filterMap(stocks, { !it.isUSStockOpt }, Stock::getId)
                    // Same id filtering and index lookup as the quote branch, opening the detail
                    // screen instead.
                    StockDetailActivity.launcher.launch(activity, usList, usList.indexOf(currentStock.id))
                }
                else -> StockDetailActivity.launcher.launch(activity, mapToList(stocks, Stock::getId), position)
            }
        }
    }
}
