/*
 * Gathers trading-screen helpers into one companion object. These include pre-trade eligibility
 * checks that show dialogs or open web pages, a date picker and an order confirmation sheet built
 * on YXDialog, and per-user switches kept in SharedPrefsUtils. There are also a price input filter
 * and builders that turn a QuoteInfo into follow-price menu items or a first-level bid/ask pair.
 * The only in-memory state shared across calls is sessionFlag: checkBcanThenInvoke clears it,
 * openBcanWeb sets it, and checkUserBeforeTrade acts only while it is set. Dialog builders route
 * clicks to small private handlers that dismiss the dialog and return results through the caller's
 * lambda.
 */
package mod

import android.app.Activity
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.fentalor.stock.R
import com.fentalor.stock.module.trade.views.ExtraPanel
import com.fentalor.stock.module.trade.views.ExpiryAdapter
import com.fentalor.stock.module.trade.views.OrderTypePopup
import com.fentalor.stock.module.trade.views.OrderTypeProvider
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.utils.ConfigRepository
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.setGone
import com.fentalor.stock.utils.setVisible
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.LimitDatePickView
import com.fentalor.stock.views.dialog.YXDialog
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.UserLoader
import com.yx.basic.model.http.api.user.response.SpacInfoResp
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.model.optstock.utils.StockUtils
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.basic.utils.DateUtil
import com.yx.basic.utils.SharedPrefsUtils
import com.yx.basic.utils.Utils
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import feature.FeatureSwitch
import format.QuoteFormatter
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlin.math.max
import price.BidAskPrice
import binding.ViewClicks

abstract class TradeSettings {

    /**
     * Every helper is stateless except for the two private flags below. All results reach the
     * caller through return values, the callback lambdas, or shared preferences.
     */
    companion object TradeDialogHelper {

        /**
         * Read only by isBcanEnabled. It is private and is assigned nowhere in this object after
         * its initializer, so isBcanEnabled returns true.
         */
        private var enabled = true

        /**
         * Starts false, so checkUserBeforeTrade does nothing until openBcanWeb (or an outside
         * setSessionEnabled(true)) sets it. It is cleared again at the start of each check.
         */
        private var sessionFlag = false

        /**
         * Runs the callback only when sessionFlag is set, which happens after the user has gone to
         * the agreement page through checkBcanThenInvoke's dialog. It clears the flag before the
         * refresh, so one visit to that page allows one check. After the refresh, an agreed
         * statement runs the callback and anything else shows an informational dialog.
         */
        fun checkUserBeforeTrade(activity: Activity, callback: () -> Unit) {
            // Without this guard, every call would trigger a user-info request, even when the user
            // never opened the agreement page.
            if (!isTradeEnabled()) return
            // Clearing the flag here rather than in the success handler means a failed refresh
            // also uses up the one-shot flag.
            setSessionEnabled(false)
            // takeIf yields null when the activity is not a BaseActivity, so refreshUserInfo then
            // receives null in place of the activity.
            UserUtil.refreshUserInfo(activity.takeIf { it is BaseActivity } as BaseActivity?,
                object : UserUtil.UserInfoCallback {
                    override fun onSucceeded() {
                        // Reads the user info held by SingleManager, which the refresh has just
                        // completed. The result therefore reflects the server's latest agreement
                        // state, not a cached one.
                        if (SingleManager.getUserInfo().isBCANStatementAgreed) {
                            callback()
                        } else {
                            Tip.showTitledConfirmDialog(
                                activity,
                                "",
                                ResUtils.formatStringFromTop(
                                    R.string.bcan_disagree_dialog_content_pattern,
                                    ConfigRepository.getOrganizationShortName()
                                ),
                                null,
                                ResUtils.getStringFromTop(R.string.i_know)
                            )
                        }
                    }

                    // A failed refresh is silently ignored. The callback never runs, and
                    // sessionFlag stays false from the reset above.
                    override fun onFailed(code: Int, errorMsg: String?) {}
                })
        }

        /**
         * Runs the callback at once for any market other than exactly "hk" (the comparison is
         * case-sensitive), when isBcanEnabled is false, or when the statement is already agreed.
         * Only the remaining case, hk with the check enabled and no agreement, shows the
         * agree-or-cancel dialog.
         */
        fun checkBcanThenInvoke(activity: Activity, market: String, callback: () -> Unit) {
            // Cleared first so a flag left over from an earlier visit to the agreement page cannot
            // make a later checkUserBeforeTrade run.
            setSessionEnabled(false)
            if (market != "hk" || !isBcanEnabled() || SingleManager.getUserInfo()
                    .isBCANStatementAgreed
            ) {
                callback()
                return
            }
            val msg = ResUtils.formatStringFromTop(
                R.string.bcan_dialog_content_pattern,
                ConfigRepository.getOrganizationShortName()
            )
            // Only the agree button has an action. Cancel passes null, and the final false is
            // forwarded to Tip.showBasicDialog unchanged. The original callback is not run from
            // this dialog at all; it can only run later through checkUserBeforeTrade.
            Tip.showBasicDialog(activity,
                "",
                msg,
                ResUtils.getStringFromTop(R.string.agree_now),
                { openBcanWeb(activity) },
                ResUtils.getStringFromTop(R.string.cancel),
                null,
                false)
        }

        /**
         * Sets sessionFlag before opening the page, so the next checkUserBeforeTrade call knows
         * the user went through the agreement flow.
         */
        private fun openBcanWeb(activity: Activity) {
            setSessionEnabled(true)
            // The relative path is turned into a full address by HttpDomainPath.buildWebUrl. The
            // empty string is passed as the first text argument to openUrl.
            CommonWebViewActivity.openUrl(
                activity,
                "",
                HttpDomainPath.buildWebUrl("/webapp/hz-stock/bcan.html")
            )
        }

        /**
         * Builds a bottom-anchored, full-width date picker and returns the picked date as a
         * "yyyy-MM-dd" string through the callback. cDate, when not empty, must be in that same
         * format, because it is parsed with the pattern the confirm handler uses for output.
         */
        fun showValidDateSelector(
            activity: Activity,
            cDate: String,
            validDaysLimit: Int,
            callback: (String) -> Unit
        ) {
            val dialog = YXDialog.newBuilder(activity)
                .setLayout(R.layout.order_valid_date_selector)
                .setCancelable(true)
                .build()
            // The !! throws if the built dialog has no window. The width and animation changes
            // must be applied before show() at the end to take effect on first display.
            dialog.window!!.apply {
                attributes.apply {
                    width = WindowManager.LayoutParams.MATCH_PARENT
                    windowAnimations = R.style.bottom_dialog_anim_style
                }
                setGravity(Gravity.BOTTOM)
            }
            val root: LimitDatePickView = dialog.findViewById(R.id.date_picker_view)
            // This value is both the lower bound and the base from which the upper bound is
            // counted.
            val now = DateUtil.plusDate(1, Date())
            // The upper bound is validDaysLimit minus two days after the lower bound, clamped at
            // zero. For example, a limit of 30 gives 28 days, while a limit of 1 or less clamps to
            // 0, so only one date can be picked.
            root.setMinAndMaxDate(
                now,
                DateUtil.generateDate(
                    DateUtil.getPlusDay(max(validDaysLimit - 2, 0), now),
                    "yyyyMMddHHmmss"
                )
            )
            // With cycling off, scrolling stops at the min and max dates instead of wrapping
            // around.
            root.setCyclic(false)
            // An empty cDate leaves the picker on whatever date LimitDatePickView selects by
            // default.
            if (!TextUtils.isEmpty(cDate)) {
                root.setCurrentDate(DateUtil.generateDate2(cDate, "yyyy-MM-dd"))
            }
            // Passes a colour state list for item text, a size of 14, and a divider colour. These
            // are applied by LimitDatePickView in ways not visible here.
            root.setItemStyle(
                ResUtils.getColorStateList(activity, R.color.selector_textcolor_date_dark),
                14,
                ResUtils.getColorFromTop(R.color.dividerColor)
            )
            dialog.findViewById<View>(R.id.cancel_tv)
                .setOnClickListener { dismissDialog(dialog, it) }
            // Confirm formats the current picker date and hands it to the callback before
            // dismissing. Cancel only dismisses, so the callback runs at most once per dialog.
            dialog.findViewById<View>(R.id.confirm_tv).setOnClickListener {
                onValidDateConfirm(
                    callback,
                    root,
                    dialog,
                    it
                )
            }
            dialog.show()
        }

        /**
         * Fetches the user's eligibility info under a loading indicator and shows at most one
         * dialog. The checks run in a fixed order and the first one that applies wins. When every
         * check passes, the not-supported tip is shown, and the same tip appears when the request
         * fails.
         */
        @JvmStatic
        fun checkSpacTrade(activity: Activity) {
            UserLoader().userSpacInfo
                .compose<BaseResponse<SpacInfoResp>>(WithLoading(activity))
                .subscribe({ resp: BaseResponse<SpacInfoResp> ->
                    val data = resp.data

                    // A false noLicensed ends the chain here with the not-supported tip, before
                    // any risk or investor checks run.
                    if (!data.noLicensed) {
                        showNotSupportTip(activity)
                    } else if (!data.riskAssessPass) {
                        Tip.showBasicDialog(activity,
                            "",
                            ResUtils.getStringFromTop(R.string.spac_trade_need_risk_assessment),
                            ResUtils.getStringFromTop(R.string.risk_evaluation),
                            { openRiskAssessmentAgain(activity) },
                            ResUtils.getStringFromTop(R.string.cancel),
                            null,
                            false)
                    } else if (data.riskAssessExpired) {
                        Tip.showBasicDialog(activity,
                            "",
                            ResUtils.getStringFromTop(R.string.spac_trade_risk_assessment_expired),
                            ResUtils.getStringFromTop(R.string.re_risk_assessment),
                            { openRiskAssessmentRetry(activity) },
                            ResUtils.getStringFromTop(R.string.cancel),
                            null,
                            false)
                    } else if (!data.riskAssessLv5) {
                        Tip.showBasicDialog(activity,
                            "",
                            ResUtils.getStringFromTop(R.string.spac_trade_need_highest_risk_level),
                            ResUtils.getStringFromTop(R.string.re_risk_assessment),
                            { openRiskAssessment(activity) },
                            ResUtils.getStringFromTop(R.string.cancel),
                            null,
                            false)
                    } else if (data.answerStatus != 1) {
                        Tip.showBasicDialog(activity,
                            "",
                            ResUtils.getStringFromTop(R.string.spac_trade_need_test),
                            ResUtils.getStringFromTop(R.string.suitability_assessment),
                            { openSpacProfessional(activity) },
                            ResUtils.getStringFromTop(R.string.cancel),
                            null,
                            false)
                    } else if (!data.piPassed) {
                        Tip.showBasicDialog(activity,
                            "",
                            ResUtils.getStringFromTop(R.string.spac_trade_need_pi),
                            ResUtils.getStringFromTop(R.string.pi_certification),
                            { openProfessionalInvestorRetry(activity) },
                            ResUtils.getStringFromTop(R.string.cancel),
                            null,
                            false)
                    } else if (data.piExpired) {
                        Tip.showBasicDialog(activity,
                            "",
                            ResUtils.getStringFromTop(R.string.spac_trade_pi_expired),
                            ResUtils.getStringFromTop(R.string.re_pi_certification),
                            { openProfessionalInvestor(activity) },
                            ResUtils.getStringFromTop(R.string.cancel),
                            null,
                            false)
                    } else {
                        showNotSupportTip(activity)
                    }
                }) { throwable: Throwable -> showNotSupportTip(activity) }
        }

        /**
         * Opens the assessment page. openRiskAssessmentAgain and openRiskAssessmentRetry build the
         * same path, so changing this page means changing all three.
         */
        private fun openRiskAssessment(activity: Activity) {
            CommonWebViewActivity.openUrl(
                activity,
                "",
                HttpDomainPath.buildWebUrl("/wealth/fund/index.html#/assessment")
            )
        }

        /**
         * Opens the investor page, which openProfessionalInvestorRetry also builds.
         * openSpacProfessional uses the same page with a different fragment.
         */
        private fun openProfessionalInvestor(activity: Activity) {
            CommonWebViewActivity.openUrl(
                activity,
                "",
                HttpDomainPath.buildWebUrl("/webapp/professional-investor/profession.html#/")
            )
        }

        private fun openRiskAssessmentAgain(activity: Activity) {
            CommonWebViewActivity.openUrl(
                activity,
                "",
                HttpDomainPath.buildWebUrl("/wealth/fund/index.html#/assessment")
            )
        }

        private fun openRiskAssessmentRetry(activity: Activity) {
            CommonWebViewActivity.openUrl(
                activity,
                "",
                HttpDomainPath.buildWebUrl("/wealth/fund/index.html#/assessment")
            )
        }

        private fun openProfessionalInvestorRetry(activity: Activity) {
            CommonWebViewActivity.openUrl(
                activity,
                "",
                HttpDomainPath.buildWebUrl("/webapp/professional-investor/profession.html#/")
            )
        }

        private fun openSpacProfessional(activity: Activity) {
            CommonWebViewActivity.openUrl(
                activity,
                "",
                HttpDomainPath.buildWebUrl("/webapp/professional-investor/profession.html#/spac")
            )
        }

        /**
         * Used as the fallback for all three non-dialog outcomes of checkSpacTrade: the noLicensed
         * case, all checks passing, and request failure.
         */
        private fun showNotSupportTip(activity: Activity) {
            Tip.showTitledConfirmDialog(activity,
                "",
                ResUtils.getStringFromTop(R.string.not_support_spac_trade),
                null,
                ResUtils.getStringFromTop(R.string.i_know))
        }

        /**
         * Decides whether to warn that the typed price is worse than the current price for the
         * given side. A buy above the current price or a sell below it returns true. For example,
         * buying at 10.5 when the current price is 10.2 returns true, and selling at 10.5 returns
         * false.
         */
        fun shouldShowBestPriceTip(
            entrustSide: String,
            priceText: String,
            info: QuoteInfo?
        ): Boolean {
            // The key combines side and user uuid and must match the key showBestPriceTip writes.
            // Any side other than "B" shares the sell key.
            val spKey = if ("B" == entrustSide) {
                "key_user_trade_buy_best_price" + SingleManager.getUserInfo().uuid
            } else {
                "key_user_trade_sell_best_price" + SingleManager.getUserInfo().uuid
            }

            // A stored true means the user ticked the opt-out box earlier. A missing quote also
            // suppresses the tip.
            if (SharedPrefsUtils.getTools().getBoolean(spKey) || info == null) return false

            // During simple-quote hours the price comes from simple_quote. Otherwise quote_data
            // must be present, or no tip is shown.
            val nowPrice = if (info.isSimpleQuoteHours) {
                info.simple_quote.now
            } else {
                if (info.quote_data == null) return false
                info.quote_data.now
            }

            // An empty field never warns. A non-empty value must parse as a double, and text such
            // as "." makes parseDouble throw NumberFormatException.
            if (TextUtils.isEmpty(priceText)) return false
            val input = java.lang.Double.parseDouble(priceText)
            // Sides other than "B" and "S" always return false here, even though they share the
            // sell key above.
            return ("B" == entrustSide && input > nowPrice) || ("S" == entrustSide && input < nowPrice)
        }

        /**
         * Builds the warning dialog with side-specific text and connects its buttons. Confirm
         * stores the checkbox state under the same per-side, per-uuid key that
         * shouldShowBestPriceTip reads, then runs the callback. Cancel only dismisses.
         */
        fun showBestPriceTip(
            activity: Activity,
            entrustSide: String,
            callback: () -> Unit
        ) {
            // If Tip.createYXDialog returns null, nothing is wired and the callback is never run.
            val dialog = Tip.createYXDialog(
                activity, R.layout.best_price_tip_dialog, false
            ) ?: return

            val tvTip = dialog.getView(R.id.best_price_tip_tv) as TextView
            val spKey: String
            if ("B" == entrustSide) {
                tvTip.setText(R.string.trading_buy_up_best_price)
                spKey = "key_user_trade_buy_best_price" + SingleManager.getUserInfo().uuid
            } else {
                tvTip.setText(R.string.trading_sell_down_best_price)
                spKey = "key_user_trade_sell_best_price" + SingleManager.getUserInfo().uuid
            }

            // The two listeners capture spKey as chosen below, so the key stored on confirm always
            // matches the side the dialog was built for.
            dialog.getView<View>(R.id.cancel_tv).setOnClickListener { onBestPriceCancel(dialog, it) }
            dialog.getView<View>(R.id.confirm_tv)
                .setOnClickListener { onBestPriceConfirm(dialog, spKey, callback, it) }
        }


        private fun dismissDialog(dialog: YXDialog, v: View) {
            dialog.dismiss()
        }

        /**
         * Formats with "yyyy-MM-dd", matching the pattern used to parse cDate in
         * showValidDateSelector, so a picked value can be fed back in as the next cDate.
         */
        private fun onValidDateConfirm(
            onPicked: (String) -> Unit,
            date: LimitDatePickView,
            dialog: YXDialog,
            v: View
        ) {
            val dateStr = DateUtil.formatDate(date.getCurrentDate(), "yyyy-MM-dd")
            onPicked(dateStr)
            dialog.dismiss()
        }

        private fun onCloseConfirm(
            dialog: YXDialog,
            v: View?
        ) {
            dialog.dismiss()
        }

        private fun onCancelBuyClick(
            dialog: YXDialog,
            v: View?
        ) {
            dialog.dismiss()
        }

        private fun onBestPriceCancel(dialog: YXDialog, v: View) {
            dialog.dismiss()
        }

        /**
         * Saves the checkbox state even when unchecked, so confirming without the tick overwrites
         * an earlier true with false. The callback runs before the dialog is dismissed.
         */
        private fun onBestPriceConfirm(
            dialog: YXDialog,
            spKey: String,
            onConfirm: () -> Unit,
            v: View
        ) {
            val cb = dialog.getView(R.id.not_tip_later_cb) as CheckBox
            SharedPrefsUtils.getTools().saveBoolean(spKey, cb.isChecked)
            onConfirm()
            dialog.dismiss()
        }

        /**
         * Read by checkBcanThenInvoke to decide whether the hk agreement prompt is needed.
         */
        fun isBcanEnabled(): Boolean {
            return enabled
        }

        /**
         * Returns sessionFlag, the one-shot flag that checkUserBeforeTrade checks and clears.
         */
        fun isTradeEnabled(): Boolean {
            return sessionFlag
        }

        /**
         * The double-check preferences below store one boolean per user, keyed by a fixed prefix
         * plus xUid. Each getter defaults to true, so confirmation stays on until the user turns
         * it off.
         */
        fun setModifyDoubleCheck(enabled: Boolean) {
            val key = "IS_MODIFY_DOUBLE_CHECK" + SingleManager.getUserInfo().xUid
            SharedPrefsUtils.getTools().saveBoolean(key, enabled)
        }

        fun isModifyDoubleCheck(): Boolean {
            val key = "IS_MODIFY_DOUBLE_CHECK" + SingleManager.getUserInfo().xUid
            return SharedPrefsUtils.getTools().getBoolean(key, true)
        }

        @JvmStatic
        fun setCancelDoubleCheck(enabled: Boolean) {
            val key = "IS_CANCEL_DOUBLE_CHECK" + SingleManager.getUserInfo().xUid
            SharedPrefsUtils.getTools().saveBoolean(key, enabled)
        }

        @JvmStatic
        fun isCancelDoubleCheck(): Boolean {
            val key = "IS_CANCEL_DOUBLE_CHECK" + SingleManager.getUserInfo().xUid
            return SharedPrefsUtils.getTools().getBoolean(key, true)
        }

        fun setOrderDoubleCheck(enabled: Boolean) {
            val key = "IS_ORDER_DOUBLE_CHECK" + SingleManager.getUserInfo().xUid
            SharedPrefsUtils.getTools().saveBoolean(key, enabled)
        }

        fun isOrderDoubleCheck(): Boolean {
            val key = "IS_ORDER_DOUBLE_CHECK" + SingleManager.getUserInfo().xUid
            return SharedPrefsUtils.getTools().getBoolean(key, true)
        }

        @JvmStatic
        fun setQuickOrderDoubleCheck(enabled: Boolean) {
            val key = "IS_QUICK_ORDER_DOUBLE_CHECK" + SingleManager.getUserInfo().xUid
            SharedPrefsUtils.getTools().saveBoolean(key, enabled)
        }

        @JvmStatic
        fun isQuickOrderDoubleCheck(): Boolean {
            val key = "IS_QUICK_ORDER_DOUBLE_CHECK" + SingleManager.getUserInfo().xUid
            return SharedPrefsUtils.getTools().getBoolean(key, true)
        }

        /**
         * The only setter of sessionFlag. The helpers above use it to clear the flag before checks
         * and to set it after the agreement page opens.
         */
        fun setSessionEnabled(enabled: Boolean) {
            sessionFlag = enabled
        }

        /**
         * Returns the configured value as a string, or a fixed fallback when GlobalSettingManager
         * holds null.
         */
        fun getBmpUpgradePrice(): String {
            val configPrice = GlobalSettingManager.get().quotesBmpUpgradePrice
            return configPrice ?: "49"
        }

        /**
         * Returns a one-element array ready for TextView.setFilters. maxFraction caps the number
         * of decimal places and defaults to 3.
         */
        fun createPriceInputFilters(maxFraction: Int = 3): Array<InputFilter> {
            return arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
                filterPriceInput(
                    maxFraction,
                    source,
                    start,
                    end,
                    dest,
                    dstart,
                    dend
                )
            })
        }

        // Accepts up to seven integer digits and at most priceScale decimals; otherwise rejects the edit.
        private fun filterPriceInput(
            priceScale: Int,
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // Rebuilds the text as it would read after the edit, keeping dest before dstart and
            // after dend and putting source in between, so the whole result can be checked at
            // once.
            val beforeRetain = dest.subSequence(0, dstart)
            val afterRetain = dest.subSequence(dend, dest.length)
            val afterChange = StringBuilder()
                .append(beforeRetain)
                .append(source)
                .append(afterRetain)
                .toString()
            // A fixed locale is used so %d always inserts ASCII digits into the pattern. The
            // integer part is either a single 0 or a non-zero digit followed by up to six more, so
            // values like "01" and eight-digit values are refused.
            val regex = String.format(
                Locale.CHINA,
                "^([1-9]\\d{0,6}|0)(\\.\\d{0,%d})?$",
                priceScale
            )
            // Returning null tells Android to accept source unchanged. For example, with a scale
            // of 3, typing "4" into "1.23" gives "1.234", which matches.
            if (Pattern.matches(regex, afterChange)) {
                return null
            }
            // On a deletion that would break the pattern, this returns the first deleted character
            // of dest, which puts it back. For example, deleting the "0" from "0.5" would leave
            // ".5", so "0" is returned and the text stays "0.5".
            if (source.isNullOrEmpty() && dest.length > 1) {
                return dest.subSequence(dstart, dstart + 1)
            }
            // Rejects any other non-matching insertion. For example, with a scale of 3, typing "5"
            // after "1.234" gives "1.2345", and the empty string cancels the edit.
            return ""
        }

        /**
         * The selected state set here is read back when the order is confirmed and passed to
         * onConfirmClick as its Boolean argument.
         */
        private fun toggleSelected(
            iv: ImageView,
            v: View?
        ) {
            iv.isSelected = !iv.isSelected
        }

        /**
         * Fills the order confirmation sheet from the caller's already-formatted strings. The
         * order type, side, market and margin flags decide which rows are shown and which text
         * each row gets. Confirmation hands back a pre-generated id, the state of the check row,
         * and the dialog itself.
         */
        fun showOrderConfirmDialog(
            activity: Activity,
            entrustSide: String,
            mStock: Stock,
            mIsPreAfter: Boolean,
            mAllowPreAfter: Boolean,
            mOrderType: OrderTypePopup.OrderType,
            mOrderSmartPriceType: OrderTypeProvider.OrderType,
            mExtraPanelState: ExtraPanel.ExtraPanelState?,
            price: String,
            triggerPrice: String,
            triggerCondition: String,
            stopSurplusTriggerPrice: String,
            stopLossTriggerPrice: String,
            trailingPrice: String,
            count: String,
            totalPrice: String,
            currencyType: String,
            mTotalEntrustAmount: Boolean,
            mShortSell: Boolean,
            expiryDateBean: ExpiryAdapter.ExpiryOption,
            expiryDate: String,
            mMarginSwitch: Boolean,
            dailyMarginMoney: String,
            initDailyMarginMoney: String,
            onConfirmClick: (Long, Boolean, YXDialog) -> Unit
        ) {
            // The id is generated once per call, before the dialog exists. It is produced even
            // when the dialog cannot be created, and the same value reaches onConfirmClick.
            val id = SingleManager.getSnowflakeIdTools().nextId()
            val dialog = Tip.createYXDialog(
                activity, R.layout.order_confrim_dialog, true
            ) ?: return
            // A missing window ends the call without wiring anything, so onConfirmClick can never
            // run for this call.
            val dialogWindow = dialog.window
            if (dialogWindow == null) return

            dialogWindow.attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                windowAnimations = R.style.bottom_dialog_anim_style
            }
            dialogWindow.setGravity(Gravity.BOTTOM)

            val tvTitle = dialog.findViewById<TextView>(R.id.title_tv)
            val tvStockType = dialog.findViewById<TextView>(R.id.dialog_stock_type_tv)
            val tvStockNameCode = dialog.findViewById<TextView>(R.id.dialog_stock_name_tv)
            val tvPreAfter = dialog.findViewById<TextView>(R.id.tv_title_pre_after)
            val layoutSubOrderType = dialog.findViewById<View>(R.id.dialog_layout_sub_order_type)
            val tvHoldTitle = dialog.findViewById<TextView>(R.id.order_price_title_tv)
            val tvTradeTip1 = dialog.findViewById<TextView>(R.id.trade_tip1)

            // Condition orders get their own title and reveal the sub-order-type row, which is
            // filled in the side branches below.
            if (mOrderType.isConditionOrder()) {
                tvTitle.setText(R.string.confirm_condition_order)
                layoutSubOrderType.setVisibility(View.VISIBLE)
            }

            // US options show the name only, crypto coins show the code only, and everything else
            // shows "name (code)".
            if ("usoption".equals(mStock.market, true)) {
                tvStockType.setText(ResUtils.getStringFromTop(R.string.option_name))
                tvStockNameCode.setText(mStock.name)
            } else if (mStock.isCryptosCoin) {
                tvStockType.setText(ResUtils.getStringFromTop(R.string.cryptos_product_name))
                tvStockNameCode.setText(mStock.getCode())
            } else {
                tvStockType.setText(ResUtils.getStringFromTop(R.string.stock_symbol))
                tvStockNameCode.setText(
                    String.format(
                        "%s (%s)",
                        mStock.name,
                        mStock.getCode()
                    )
                )
            }

            val tvOrderType = dialog.findViewById<TextView>(R.id.dialog_order_type_tv)
            val tvSubOrderType = dialog.findViewById<TextView>(R.id.dialog_sub_order_type_tv)
            // For a buy, a condition order's label comes from its condition code and is left
            // uncoloured. Smart and ordinary orders are coloured with the buy colour. Short buy
            // wording is used only when mShortSell is set and the stock is a US stock.
            if ("B" == entrustSide) {
                if (mOrderType.isConditionOrder()) {
                    tvOrderType.setText(
                        OrderTypePopup.OrderType.fromConditionCode(mOrderType.conditionCode).text2
                    )
                } else if (mOrderType.isSmartOrder()) {
                    tvOrderType.setText(OrderTypePopup.OrderType.fromCode(mOrderType.code).text2)
                    tvOrderType.setTextColor(activity.resources.getColor(R.color.buy))
                } else {
                    if (mShortSell && mStock.isUSStock) {
                        tvOrderType.setText(
                            String.format(
                                activity.getString(R.string.short_buy_str),
                                mOrderType.text2
                            )
                        )
                    } else {
                        tvOrderType.setText(
                            String.format(
                                activity.getString(R.string.buy_str),
                                mOrderType.text2
                            )
                        )
                    }
                    tvOrderType.setTextColor(activity.resources.getColor(R.color.buy))
                }

                // The sub-order-type text is set for every buy, but its row is visible only when
                // the condition branch above revealed it.
                tvSubOrderType.setText(
                    String.format(
                        activity.getString(R.string.buy_str),
                        mOrderType.displayText
                    )
                )
                tvSubOrderType.setTextColor(activity.resources.getColor(R.color.buy))
            } else if ("S" == entrustSide) {
                if (mOrderType.isConditionOrder()) {
                    tvOrderType.setText(mOrderType.text2)
                } else if (mOrderType.isSmartOrder()) {
                    tvOrderType.setText(mOrderType.text2)
                    tvOrderType.setTextColor(activity.resources.getColor(R.color.sell))
                } else {
                    if (mShortSell && mStock.isUSStock) {
                        tvOrderType.setText(
                            String.format(
                                activity.getString(R.string.short_sale_str),
                                mOrderType.text2
                            )
                        )
                    } else {
                        tvOrderType.setText(
                            String.format(
                                activity.getString(R.string.sale_str),
                                mOrderType.text2
                            )
                        )
                    }
                    tvOrderType.setTextColor(activity.resources.getColor(R.color.sell))
                }

                tvSubOrderType.setText(
                    String.format(
                        activity.getString(R.string.sale_str),
                        mOrderType.displayText
                    )
                )
                tvSubOrderType.setTextColor(activity.resources.getColor(R.color.sell))
            }

            // The pre/after row appears only when mIsPreAfter is set. Its value reflects
            // mAllowPreAfter, and its title depends on the feature switch.
            if (mIsPreAfter) {
                dialog.getView<View>(R.id.allow_pre_after_layout).setVisibility(View.VISIBLE)
                if (mAllowPreAfter) {
                    (dialog.getView(
                        R.id.dialog_allow_pre_after
                    ) as TextView).setText(R.string.allow)
                } else {
                    (dialog.getView(
                        R.id.dialog_allow_pre_after
                    ) as TextView).setText(R.string.not_allow)
                }

                if (FeatureSwitch.isFeatureEnabled(Feature.ORDER_BAN_AFTER_LIMIT_US)) {
                    tvPreAfter.setText(R.string.pre_market_trading)
                } else {
                    tvPreAfter.setText(R.string.pre_after_stall)
                }
            }

            val orderPriceLayout = dialog.getView<View>(R.id.order_price_layout)
            val tvEntrustPrice = dialog.findViewById<TextView>(R.id.dialog_entrust_price_tv)
            val tvOrderMoney = dialog.findViewById<TextView>(R.id.dialog_order_money)
            val tvHoldDesc = dialog.findViewById<TextView>(R.id.trade_tip3)
            val layoutCurrentPrice = dialog.findViewById<View>(R.id.layout_entrust_amount)
            // Hidden only for the "AMO" code. The entrust-sum title for that code is set further
            // down.
            layoutCurrentPrice.setVisibility(if ("AMO" == mOrderType.code) View.GONE else View.VISIBLE)
            // A placeholder price and amount are shown in a dimmed colour for "AM". "MKT" shows
            // the market-price label and shows the order-price row only when margin is on. Smart
            // orders show the full price and total only for smart price type "6", and otherwise
            // show the price alone and hide the row.
            if ("AM" == mOrderType.code) {
                tvEntrustPrice.setText("--")
                tvOrderMoney.setText("--")

                tvEntrustPrice.setTextColor(
                    ResUtils.getColorFromTop(R.color.informationTextColorHalf)
                )
                tvOrderMoney.setTextColor(ResUtils.getColorFromTop(R.color.informationTextColorHalf))
            } else if ("MKT" == mOrderType.code) {
                tvEntrustPrice.setText(R.string.market_price)
                orderPriceLayout.setVisibility(if (mMarginSwitch) View.VISIBLE else View.GONE)
            } else if (mOrderType.isSmartOrder()) { // 智能单
                if ("6" == mOrderSmartPriceType.code) {
                    tvEntrustPrice.setText(String.format("%s%s", price, currencyType))
                    tvOrderMoney.setText(String.format("%s%s", totalPrice, currencyType))
                } else {
                    tvEntrustPrice.setText(price)
                    orderPriceLayout.setVisibility(View.GONE)
                }
            } else {
                tvEntrustPrice.setText(String.format("%s%s", price, currencyType))
                tvOrderMoney.setText(String.format("%s%s", totalPrice, currencyType))
                orderPriceLayout.setVisibility(if (("AMO" == mOrderType.code)) View.GONE else View.VISIBLE)
            }

            // The row's visibility follows mShortSell through the setGone extension.
            tvHoldDesc.setGone(!mShortSell)

            val tvEntrustCount = dialog.findViewById<TextView>(R.id.dialog_entrust_count_tv)

            // The unit pattern receives the comma-grouped count. For crypto the pattern is the
            // count followed directly by the coin name, with no separator.
            val unitFormat: String
            if ("usoption".equals(
                    mStock.market,
                    true
                )
            ) {
                unitFormat = activity.getString(R.string.option_trade_unit2)
            } else if (mStock.isCryptosCoin) {
                unitFormat = "%s" + mStock.name
            } else {
                unitFormat = activity.getString(R.string.stock_unit_str)
            }
            tvEntrustCount.setText(String.format(unitFormat, Utils.addCommaForNumStr(count)))

            val layoutValidDate = dialog.findViewById<View>(R.id.valid_date_layout)
            val tvValidDateType = dialog.findViewById<TextView>(R.id.expiry_date_type_tv)
            val tvValidDate = dialog.findViewById<TextView>(R.id.valid_date_tv)
            // Only the "GTD" expiry type shows the specific date row, but the date and type text
            // are set either way.
            layoutValidDate.setVisibility(if ("GTD" == expiryDateBean.type) View.VISIBLE else View.GONE)
            tvValidDate.setText(expiryDate)
            tvValidDateType.setText(expiryDateBean.text)

            val layoutTriggerPrice = dialog.findViewById<View>(R.id.layout_trigger_price)
            val layoutTriggerCondition = dialog.findViewById<View>(R.id.layout_trigger_condition)
            val layoutTrailingPrice = dialog.findViewById<View>(R.id.layout_trailing_price)
            val layoutStopProfitPrice =
                dialog.findViewById<View>(R.id.layout_stop_surplus_trigger_price)
            val layoutStopLossPrice = dialog.findViewById<View>(R.id.layout_stop_loss_trigger_price)
            val tvTriggerCondition = dialog.findViewById<TextView>(R.id.tv_trigger_condition)
            val tvStopProfitPrice = dialog.findViewById<TextView>(R.id.tv_stop_surplus_trigger_price)
            val tvStopLossPrice = dialog.findViewById<TextView>(R.id.tv_stop_loss_trigger_price)
            val tvStopLossTitle = dialog.findViewById<TextView>(R.id.tv_stop_loss_entrust_price_title)
            val tvTriggerPrice = dialog.findViewById<TextView>(R.id.tv_trigger_price)
            val tvTrailingPrice = dialog.findViewById<TextView>(R.id.tv_trailing_price)
            val layoutAiOrderTip = dialog.findViewById<View>(R.id.trade_ai_order_tip)
            // This tip is controlled only by isBuySmart, independently of the condition and smart
            // branches below.
            layoutAiOrderTip.setVisibility(if (mOrderType.isBuySmart()) View.VISIBLE else View.GONE)
            // Profit-or-loss-stop condition orders show both stop prices. Other condition orders
            // show the single trigger price. Smart orders show the trigger condition text.
            if (mOrderType.isConditionOrder()) {
                if (mOrderType.isProfitOrLossStop()) {
                    layoutStopProfitPrice.setVisible()
                    layoutStopLossPrice.setVisible()
                    tvStopLossTitle.setText(ResUtils.getStringFromTop(R.string.stop_entrust_price))
                    tvStopProfitPrice.setText(
                        String.format("%s%s", stopSurplusTriggerPrice, currencyType)
                    )
                    tvStopLossPrice.setText(String.format("%s%s", stopLossTriggerPrice, currencyType))
                } else {
                    layoutTriggerPrice.setVisible()
                    tvTriggerPrice.setText(String.format("%s%s", triggerPrice, currencyType))
                }

                // The trailing row needs both the "32" condition code and the feature switch.
                // Otherwise it is explicitly hidden.
                if (("32" == mOrderType.conditionCode) && FeatureSwitch.isFeatureEnabled(
                        Feature.AYERS_CONDITION_STOP_LOSS_CALL_TRAILING_PRICE_SPREAD
                    )
                ) {
                    layoutTrailingPrice.setVisibility(View.VISIBLE)
                    tvTrailingPrice.setText(String.format("%s%s", trailingPrice, currencyType))
                } else {
                    layoutTrailingPrice.setVisibility(View.GONE)
                }
            } else if (mOrderType.isSmartOrder()) { // 智能单
                layoutTriggerCondition.setVisible()
                tvTriggerCondition.setText(triggerCondition)
            } else if ("AMO" == mOrderType.code) {
                tvStopLossTitle.setText(ResUtils.getStringFromTop(R.string.entrust_sum))
            }

            val tvMarginMoney = dialog.findViewById<TextView>(R.id.margin_money_tv)
            val layoutMarginMoney =
                dialog.findViewById<View>(R.id.order_daily_margin_init_money_layout)
            val tvMarginMoneyTitle =
                dialog.findViewById<TextView>(R.id.order_daily_margin_init_money_tv)
            val layoutValidPeriod = dialog.findViewById<View>(R.id.layout_expiry_date_type)
            // Margin mode changes the price row title, shows the two margin rows, and hides the
            // validity-period row. Without margin the reverse applies.
            tvHoldTitle.setText(ResUtils.getStringFromTop(if (mMarginSwitch) R.string.order_total_price else R.string.order_money))
            tvMarginMoney.setVisibility(if (mMarginSwitch) View.VISIBLE else View.GONE)
            tvMarginMoney.setText(
                ResUtils.formatStringFromTop(
                    R.string.dialog_margin_money,
                    dailyMarginMoney, currencyType
                )
            )

            layoutMarginMoney.setVisibility(if (mMarginSwitch) View.VISIBLE else View.GONE)
            tvMarginMoneyTitle.setText(String.format("%s%s", initDailyMarginMoney, currencyType))
            layoutValidPeriod.setVisibility(if (mMarginSwitch) View.GONE else View.VISIBLE)

            if ("NIGHT_LMT" == mOrderType.code) {
                tvTradeTip1.setVisibility(View.VISIBLE)
                tvTradeTip1.setText(ResUtils.getStringFromTop(R.string.us_night_order_trade_desc))
            }

            val tvConfirmBtn =
                dialog.findViewById<TextView>(R.id.confirm_btn)
            // Any side other than "B" gets the sell wording. A background is set only for "B" and
            // "S", so other sides keep the layout's default background.
            tvConfirmBtn.setText(if ("B" == entrustSide) R.string.confirm_buy else R.string.confirm_sell)
            if ("B" == entrustSide) {
                tvConfirmBtn.setBackgroundResource(R.drawable.selector_buy_btn)
            } else if ("S" == entrustSide) {
                tvConfirmBtn.setBackgroundResource(R.drawable.selector_sell_btn)
            }

            val layoutInfo = dialog.findViewById<View>(R.id.trade_position_layout)
            val tvInfo = dialog.findViewById<TextView>(R.id.trade_position_tv)

            val layoutCheckDialog = dialog.findViewById<View>(R.id.layout_checked)
            val ivCheckDialog = dialog.findViewById<ImageView>(R.id.iv_check)
            // The position row stays in its layout state unless extra panel state is provided.
            if (mExtraPanelState != null) {
                layoutInfo.setVisible()
                tvInfo.setText(mExtraPanelState.text)
            }
            // Each tap on the check row flips the image's selected state, which is read when the
            // order is confirmed.
            layoutCheckDialog.setOnClickListener { v: View? ->
                toggleSelected(ivCheckDialog, v)
            }

            // check if cryptos market
            val layoutMarket = dialog.findViewById<View>(R.id.market_layout)
            val tvMarket = dialog.findViewById<TextView>(R.id.market_tv)
            // The market row needs a crypto stock plus the FeatureSwitch.isEnabled check on the
            // two crypto market features. The market text is set regardless of visibility.
            if (mStock.isCryptosCoin && FeatureSwitch.isEnabled(
                    Feature.MARKET_CRYPTOS_OSL,
                    Feature.MARKET_CRYPTOS_HASHKEY
                )
            ) {
                layoutMarket.setVisibility(View.VISIBLE)
            } else {
                layoutMarket.setVisibility(View.GONE)
            }
            tvMarket.setText(
                StockUtils.convertMarketToServer(mStock.market)
            )

            // throttleFirst passes the first tap and drops further taps for 500 ms, so a quick
            // double tap cannot submit twice. The dialog is dismissed before onConfirmClick runs,
            // yet it is still passed in.
            ViewClicks.clicks(tvConfirmBtn).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(object : NextObserver<Unit>() {
                    override fun onNext(`object`: Unit) {
                        dialog.dismiss()
                        onConfirmClick(id, ivCheckDialog.isSelected(), dialog)
                    }
                })

            // Both the cancel button and the close icon only dismiss the dialog, so onConfirmClick
            // never runs through them.
            dialog.findViewById<View>(R.id.cancel_buy_btn).setOnClickListener { v: View? ->
                onCancelBuyClick(
                    dialog,
                    v
                )
            }
            dialog.findViewById<View>(R.id.close_iv).setOnClickListener { v: View? ->
                onCloseConfirm(
                    dialog,
                    v
                )
            }
        }


        /**
         * Returns null when there is no market or when the user's quote permission for that market
         * is 0, 1 or 6. Otherwise it returns three items in a fixed order: bid, ask, then latest
         * price. None of them is preselected, and Default is never produced here.
         */
        fun buildFollowPriceItems(stock: Stock?, quoteInfo: QuoteInfo?): List<PriceTypeItem>? {
            val market = stock?.market
            if (market.isNullOrEmpty()) return null

            val userInfo = SingleManager.getUserInfo()
            val quote = userInfo.getQuotePermission(market)
            if (quote == 0 || quote == 1 || quote == 6) return null

            // Each label is a title, a space, and the price formatted to 3 places. The 12dp size
            // span covers only the price. For example, if the title and space take 4 characters
            // and the price adds 6, the span covers 4 to 10.
            return mutableListOf<PriceTypeItem>().apply {
                add(
                    PriceTypeItem(
                        PriceFollowType.FollowBid1,
                        SpannableStringBuilder().apply {
                            append(ResUtils.getStringFromTop(R.string.follow_bid_price_title))
                            append(" ")
                            val sizeSpan = AbsoluteSizeSpan(12, true)
                            // The length is captured before the price is appended, so the span
                            // starts right after the space.
                            var len = length
                            append(
                                NumberFormatUtil.formatScaleDefault(QuoteValues.getBidPrice(
                                    quoteInfo
                                ), 3)
                            )
                            // SPAN_INCLUSIVE_EXCLUSIVE would let text inserted at the start pick
                            // up the size. The builder is then copied into an immutable
                            // SpannedString for the item.
                            setSpan(sizeSpan, len, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        }.let(::SpannedString),
                        false
                    )
                )

                add(
                    PriceTypeItem(
                        PriceFollowType.FollowAsk1,
                        SpannableStringBuilder().apply {
                            append(ResUtils.getStringFromTop(R.string.follow_ask_price_title))
                            append(" ")
                            var sizeSpan = AbsoluteSizeSpan(12, true)
                            var len = length
                            append(
                                NumberFormatUtil.formatScaleDefault(QuoteValues.getAskPrice(
                                    quoteInfo
                                ), 3)
                            )
                            setSpan(sizeSpan, len, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        }.let(::SpannedString),
                        false
                    )
                )

                add(
                    PriceTypeItem(
                        PriceFollowType.FollowMarket,
                        SpannableStringBuilder().apply {
                            append(ResUtils.getStringFromTop(R.string.follow_latest_price_title))
                            append(" ")
                            val sizeSpan = AbsoluteSizeSpan(12, true)
                            var len = length
                            append(
                                NumberFormatUtil.formatScaleDefault(QuoteValues.getNowPrice(
                                    quoteInfo
                                ), 3)
                            )
                            setSpan(sizeSpan, len, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        }.let(::SpannedString),
                        false
                    )
                )
            }
        }

        /**
         * Prefers the regular quote. When quote_data and its position quote both exist, the first
         * entry of the position list supplies bid and ask. The crypto position quote is tried only
         * when that first condition is false.
         */
        fun buildPositionPriceQuote(quoteInfo: QuoteInfo): BidAskPrice? {
            // QuoteFormatter.getPositionQuote is called again on the next line. A regular quote
            // with an empty list returns null without falling back to the crypto data.
            if (quoteInfo.quote_data != null && QuoteFormatter.getPositionQuote(quoteInfo) != null) {
                val quotePositions = QuoteFormatter.getPositionQuote(quoteInfo).position_list
                if (quotePositions != null && quotePositions.size > 0) {
                    return BidAskPrice().also {
                        // Only level one, the head of the list, is copied. Deeper levels are
                        // ignored.
                        val head = quotePositions[0]
                        it.bidPrice = head.bid_price
                        it.askPrice = head.ask_price
                    }
                }
            } else if (quoteInfo.cryptos_quote_data != null &&
                quoteInfo.cryptos_position_quote != null
            ) {
                val quotePositions = quoteInfo.cryptos_position_quote.position_list
                if (quotePositions != null && quotePositions.size > 0) {
                    return BidAskPrice().also {
                        val head = quotePositions[0]
                        it.bidPrice = head.bid_price
                        it.askPrice = head.ask_price
                    }
                }
            }
            // Also reached when neither quote source is present or the chosen list is null or
            // empty.
            return null
        }
    }

    /**
     * One entry in the follow-price menu: the follow type, the already-styled label, and whether
     * it is selected.
     */
    data class PriceTypeItem(
        val type: PriceFollowType,
        val text: SpannedString,
        val isSelected: Boolean
    )

    /**
     * buildFollowPriceItems produces only the three follow types. Default is not produced anywhere
     * in this object.
     */
    enum class PriceFollowType {
        Default,
        FollowMarket,  // 跟随市价
        FollowBid1,  // 跟随买一价
        FollowAsk1
    }
}
