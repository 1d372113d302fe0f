/*
 * Decides whether to show a derivatives risk dialog before running a caller's action.
 * showRiskTipsIfNeeded runs the action at once if the user ticked "don't show today" earlier on
 * the same day. Otherwise it asks the server, and shows the dialog on error, on an unsuccessful or
 * empty reply, or when showTips is set. buildRiskDialog fills the dialog's texts and clickable
 * spans. On confirm it closes the dialog, runs the action, may store today's timestamp under a
 * per-user key and reports the choice to the server. Ticking the read checkbox turns the confirm
 * button on, and clearing it turns the button off.
 */
package mod

import android.app.Activity
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.LeadingMarginSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.fentalor.stock.R
import com.fentalor.stock.module.trade.api.TradeLoader
import com.fentalor.stock.module.trade.api.response.QueryNeedShowTipsResp
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.utils.ConfigRepository
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.utils.setOnClickDebounced
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.utils.DateUtil
import com.yx.basic.utils.UIUtil
import observer.ResponseObserver

abstract class DerivativesTips {
    companion object DerivativesTipsDialog {

        private fun buildRiskDialog(activity: Activity, onAction: () -> Unit) {
            // If the dialog or its window cannot be obtained, the method returns silently and the
            // action is not run.
            val dialog = Tip.createYXDialog(activity, R.layout.derivatives_dialog, false) ?: return
            val window = dialog.window ?: return
            val params = window.attributes
            // Width is the screen width minus a 32 dp margin on each side; e.g. if dip2px(32f)
            // gives 96, a 1080 px screen gives 888 px.
            params.width = UIUtil.getWindowScreenWidth(activity) - UIUtil.dip2px(32f) * 2
            window.attributes = params

            val tip3 = dialog.findViewById<TextView>(R.id.tv_tip3)
            tip3.text = ResourceUtil.formatStringFromTop(R.string.tips_3_pattern, ConfigRepository.getOrganizationShortName())

            dialog.findViewById<View>(R.id.cancel_btn).setOnClickDebounced { dialog.dismiss() }

            val tips = dialog.findViewById<TextView>(R.id.risk_tip_tv)
            val readTipCb = dialog.findViewById<CheckBox>(R.id.read_tip_cb)

            val clickText = ResourceUtil.getStringFromTop(R.string.read_risk_tip)
            val clickSpan = SpannableStringBuilder(clickText)
            val tip4Text = SpannableString(ResourceUtil.getStringFromTop(R.string.derivatives_trade_risk_tip))
            // The 20 dp leading-margin span is put at the start of the risk-tip text and goes with
            // it when it is appended after the click text.
            tip4Text.setSpan(LeadingMarginSpan.Standard(UIUtil.dip2px(20f), 0), 0, 0, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            clickSpan.append(tip4Text)

            // Tapping the read-tip text toggles the checkbox, and the change listener below then
            // turns the confirm button on or off.
            val readRisk = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    readTipCb.isChecked = !readTipCb.isChecked
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            }

            val gotoWeb = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    CommonWebViewActivity.start(
                        activity,
                        "",
                        HttpDomainPath.buildWebUrl("/webapp/market/generator.html?key=AGR0161")
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                    ds.color = ResourceUtil.getColorFromTop(R.color.colorPrimary)
                }
            }

            // The risk-tip text follows the click text, so the web span covers the appended part;
            // e.g. click text of 10 chars and tip of 20 give readRisk 0..10 and gotoWeb 10..30.
            val wordStart = clickSpan.toString().indexOf(tip4Text.toString())
            val wordEnd = wordStart + tip4Text.length
            clickSpan.setSpan(readRisk, 0, clickText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            clickSpan.setSpan(gotoWeb, wordStart, wordEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // LinkMovementMethod is needed for the ClickableSpans to get taps, and the transparent
            // highlight hides the tap colour.
            tips.movementMethod = LinkMovementMethod.getInstance()
            tips.highlightColor = ResourceUtil.getColorFromTop(R.color.transparent)
            tips.text = clickSpan

            val riskText = dialog.findViewById<TextView>(R.id.tips_tv)
            val todayNotTip = dialog.findViewById<CheckBox>(R.id.today_not_tip_cb)
            dialog.findViewById<TextView>(R.id.tv_desc).text = ResourceUtil.formatStringFromTop(R.string.derivatives_desc_pattern, ConfigRepository.getOrganizationShortName())

            val openAccountTip = ResourceUtil.formatStringFromTop(
                R.string.tips_4_prefix_pattern,
                ConfigRepository.getOrganizationShortName()
            )
            val openAccount = ResourceUtil.getStringFromTop(R.string.tips_4_middle)
            val riskOpenAccountTip = openAccountTip + openAccount + ResourceUtil.getStringFromTop(R.string.tips_4_suffix)
            val updateRiskOpenAccountTip = SpannableStringBuilder(riskOpenAccountTip)
            // The link span covers the middle text inside prefix+middle+suffix; e.g. a 12-char
            // prefix and 4-char middle give span 12..16.
            val start = riskOpenAccountTip.indexOf(openAccount)
            val end = start + openAccount.length
            val openSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    CommonWebViewActivity.start(
                        activity, "", HttpDomainPath.buildWebUrl("/webapp/hz-stock/derivative.html")
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ResourceUtil.getColorFromTop(R.color.colorAccent)
                    ds.isUnderlineText = false
                }
            }
            updateRiskOpenAccountTip.setSpan(openSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            riskText.text = updateRiskOpenAccountTip
            riskText.movementMethod = LinkMovementMethod.getInstance()

            val confirm = dialog.findViewById<TextView>(R.id.confirm_btn)
            // The dialog is dismissed and the action runs before the "don't show today" choice is
            // stored and reported.
            confirm.setOnClickDebounced {
                dialog.dismiss()
                onAction.invoke()
                // The checkbox counts only while it is visible, so a hidden but checked box does
                // not suppress the dialog.
                val isTodayNotTip = todayNotTip.visibility == View.VISIBLE && todayNotTip.isChecked
                if (isTodayNotTip) {
                    // Stores the current time under the per-user key that showRiskTipsIfNeeded
                    // reads to skip the dialog for the rest of the day.
                    UserPrefs.getPrefs()
                        .saveLong(UserPrefs.userKey("key_today_not_show_"), System.currentTimeMillis())
                }
                // Sends the today-not-tip flag to the server; the result is not used here.
                TradeLoader.get().checkRiskTips(isTodayNotTip).subscribe()
            }

            // This looks up the same view as readTipCb, so the span toggle and direct taps both
            // reach this listener.
            val readTipCheck = dialog.findViewById<CheckBox>(R.id.read_tip_cb)
            readTipCheck.setOnCheckedChangeListener { _, isChecked ->
                confirm.isEnabled = isChecked
            }
        }

        fun showRiskTipsIfNeeded(activity: Activity, onAction: () -> Unit) {
            // 当天已勾选「今日不再提示」时直接执行
            val lastSetTime = if (UserPrefs.getPrefs().contains(UserPrefs.userKey("key_today_not_show_")))
                UserPrefs.getPrefs().getLong(UserPrefs.userKey("key_today_not_show_"))
            else null
            // True only when a timestamp exists and falls on the current day; a value saved
            // yesterday gives false, so the server is queried.
            val isShowToday = lastSetTime != null &&
                DateUtil.isSameDay(lastSetTime, System.currentTimeMillis())

            if (isShowToday) {
                onAction.invoke()
                return
            }

            // The query is composed with WithLoading for this activity, and either callback ends
            // by showing the dialog or running the action.
            TradeLoader.get()
                .queryNeedShowTips()
                .compose(WithLoading(activity))
                .subscribe(object : ResponseObserver<BaseResponse<*>>() {
                    // A failed query still shows the dialog, so the action only runs after the
                    // user confirms.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        buildRiskDialog(activity, onAction)
                    }

                    override fun onNext(baseResponse: BaseResponse<*>) {
                        super.onNext(baseResponse)
                        // An unsuccessful or empty reply shows the dialog; only a successful reply
                        // with showTips false runs the action directly.
                        when {
                            !baseResponse.isSuccess || baseResponse.data == null -> {
                                buildRiskDialog(activity, onAction)
                            }

                            (baseResponse.data as QueryNeedShowTipsResp).showTips -> {
                                buildRiskDialog(activity, onAction)
                            }

                            else -> onAction.invoke()
                        }
                    }
                })
        }
    }
}
