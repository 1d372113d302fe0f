/*
 * Shows one of two dialogs about US option quote rights, chosen from the current user's info, each
 * with an empty title and text from top-level string resources. Its positive button calls a
 * private helper that opens the matching destination.
 */
package com.fentalor.stock.views

import android.app.Activity
import com.fentalor.stock.R
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.StockUtils2
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.SingleManager

object OptionRightTip {

    @JvmStatic
    fun showUpgradeTip(activity: Activity) {
        val userInfo = SingleManager.getUserInfo()
        // Financial professionals see the upgrade notice: its get button opens marketing quotes
        // and the OK button only closes the dialog. The early return keeps the second dialog from
        // also showing.
        if (userInfo.isFinancialProfessional) {
            Tip.showBasicDialog(
                activity, "",
                ResUtils.getStringFromTop(R.string.quote_uso_upgrade_tips),
                ResUtils.getStringFromTop(R.string.quote_get),
                { openProfessionalAccount(activity) },
                ResUtils.getStringFromTop(R.string.common_ok),
                {}, false
            )
            return
        }
        // All other users get the option rights tip, with a null cancel action.
        Tip.showBasicDialog(
            activity,
            "",
            ResUtils.getStringFromTop(R.string.option_right_tip),
            ResUtils.getStringFromTop(R.string.option_right_button),
            { openUsOptionWebPage(activity) },
            ResUtils.getStringFromTop(R.string.cancel), null, false
        )
    }

    private fun openProfessionalAccount(activity: Activity) {
        StockUtils2.openMarketingQuotes(activity)
    }

    private fun openUsOptionWebPage(activity: Activity) {
        // The market query is appended after the "#/index" fragment, so it ends up inside the
        // fragment part of the URL.
        val url = "${HttpDomainPath.buildWebUrl("/transaction/marketing/quotes.html#/index")}?market=usoption"
        CommonWebViewActivity.start(activity, "", url)
    }
}
