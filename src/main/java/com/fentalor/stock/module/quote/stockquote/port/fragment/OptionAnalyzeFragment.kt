/*
 * Shows an option's analysis page, made of a feature-switched price calculator and buy/sell
 * profit-and-loss charts. The calculator is seeded from the quote: the expiry-date field starts at
 * the quote's own date, and the fields get implied volatility, risk-free rate and a live
 * underlying price. Any field edit triggers recalcOption, which sends a delayed server request
 * that replaces any pending one, then shows the theoretical price and Greeks. The profit/loss
 * charts load once, for both sides, on first visibility. Each popup choice after that re-queries
 * one side, with the choices kept in view tags.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment

import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentOptionAnalyzeBinding
import com.fentalor.stock.module.quote.stockquote.StockDetailFragment
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel
import com.fentalor.stock.module.quote.view.option.OptionPopupWindow
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.setOnClickDebounced
import com.fentalor.stock.views.LimitDatePickView
import com.fentalor.stock.views.dialog.YXDialog
import com.trello.rxlifecycle4.android.FragmentEvent
import com.yx.basic.base.BaseBindModelFragment
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.model.http.api.option.OptionAnalyzeHttpLoader
import com.yx.basic.model.http.api.option.request.OptionProfitLossRequest
import com.yx.basic.model.http.api.option.response.OptionCalculatorResp
import com.yx.basic.model.http.api.option.response.OptionProfitLossResponse
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.utils.DateUtil
import com.yx.basic.utils.Utils
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import feature.FeatureSwitch
import format.QuoteFormatter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import mod.DateFormatter
import mod.NumberFormatUtil
import mod.QuoteValues
import mod.TradeSettings
import observer.ResponseObserver
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Both sides' price type lives as an Int tag on tvBuyPriceType/tvSellPriceType and overlay as a
 * Boolean tag on tvBuyOverlay/tvSellOverlay; missing tags read as 0 and false.
 */
class OptionAnalyzeFragment : BaseBindModelFragment<FragmentOptionAnalyzeBinding, StockDetailViewModel>() {

    /**
     * Loader used only for the profit/loss queries; the calculator uses calcLoader.
     */
    private val httpLoader = OptionAnalyzeHttpLoader()
    /**
     * Must be set through setQuoteInfo before the view is built, because initBaseView only wires
     * the calculator when this is non-null.
     */
    private var quoteInfo: QuoteInfo? = null
    /**
     * One request object shared by the initial two-sided load and later single-side reloads; each
     * call overwrites its beans before sending.
     */
    private val profitLossRequest = OptionProfitLossRequest()
    private var popupWindow: OptionPopupWindow? = null
    /**
     * Guards loadProfitLoss so the two-sided query runs only on the first time the page becomes
     * visible.
     */
    private var profitLossLoaded = false

    private val calcLoader: OptionAnalyzeHttpLoader by lazy { OptionAnalyzeHttpLoader() }

    // Track live subscriptions for cancellation
    private var realtimeDisposable: Disposable? = null
    /**
     * Holds the pending calculator request so a newer input can dispose it before its 500 ms delay
     * ends.
     */
    private var calcDisposable: Disposable? = null

    fun setQuoteInfo(quoteInfo: QuoteInfo?) {
        this.quoteInfo = quoteInfo
    }

    /**
     * Walks up the parent chain starting from this fragment's parent and stops at the first
     * StockDetailFragment, so the view model is shared with that ancestor. If none is found the
     * loop ends with null and the view model is scoped to this fragment instead.
     */
    override fun initViewModel(): StockDetailViewModel {
        var fragment: Fragment? = this
        while (fragment != null) {
            fragment = fragment.parentFragment
            if (fragment is StockDetailFragment) {
                break
            }
        }
        return ViewModelProvider(fragment ?: this).get(StockDetailViewModel::class.java)
    }

    override fun initBaseView(view: View) {
        super.initBaseView(view)
        // The binding is created from the inflated view here, so every later view access depends
        // on initBaseView having run.
        mViewBinding = FragmentOptionAnalyzeBinding.bind(view)
        mViewBinding.tvBuyPriceType.setOnClickListener(::onPriceTypeClick)
        mViewBinding.tvBuyOverlay.setOnClickListener(::onOverlayClick)
        mViewBinding.tvSellPriceType.setOnClickListener(::onTradeTypeClick)
        mViewBinding.tvSellOverlay.setOnClickListener(::onSellClick)
        mViewBinding.buyStateView.setEmptyText(R.string.option_chart_no_data)
        mViewBinding.sellStateView.setEmptyText(R.string.option_chart_no_data)
        // A hidden chart layout also stops loadProfitLoss from sending any request, since it
        // checks this visibility.
        mViewBinding.layoutLossProfit.visibility =
            if (FeatureSwitch.isEnabled(Feature.OPTION_PRICE_CHART)) View.VISIBLE else View.GONE
        mViewBinding.tvBottomDesc.visibility =
            if (FeatureSwitch.isAnyEnabled(Feature.OPTION_PRICE_CALCULATOR, Feature.OPTION_PRICE_CHART)) View.VISIBLE else View.GONE

        // Calling setQuoteInfo after this point does not wire the calculator, because setupViews
        // is not called again.
        if (quoteInfo != null) {
            setupViews()
        }
    }

    /**
     * Seeds each calculator input, starts the live price stream and attaches listeners. Each
     * seeding call itself ends in recalcOption, so several calculations may be queued. Only the
     * last one survives, because each new request disposes the previous one during its delay.
     */
    private fun setupViews() {
        // Toggle calculator visibility
        val calcEnabled = FeatureSwitch.isEnabled(Feature.OPTION_PRICE_CALCULATOR)
        // recalcOption returns at once while this layout is not visible, so with the feature off
        // none of the seeding below sends requests.
        mViewBinding.layoutCalculator.root.visibility = if (calcEnabled) View.VISIBLE else View.GONE

        // Calc input: expiry defaults to the quote date
        applyExpiryDate(DateUtil.formatDateToStr(expiryDateOrToday(), "yyyy/MM/dd"))

        // Calc input: volatility
        updateImpliedVolatility()

        // Calc input: risk free rate
        refreshRiskFreeRate()

        // Stock price: subscribe to realtime quote for current price
        subscribeRelativeStream()

        // Listeners
        mViewBinding.layoutCalculator.tvCalculatorDesc.setOnClickDebounced {
            CommonWebViewActivity.start(requireContext(), "",
                HttpDomainPath.buildWebUrl("/webapp/market/generator.html?key=OptionPriceCalculator&intel_source=1"))
        }
        // Does nothing when the option has no parsable expiry date; otherwise the picker is
        // limited to the quote date as its lower bound and the expiry as its upper bound.
        mViewBinding.layoutCalculator.tvExpireDate.setOnClickDebounced { tv ->
            val eDate = expiryDate() ?: return@setOnClickDebounced
            showDatePicker((tv as TextView).text.toString(), expiryDateOrToday(), eDate) { selected ->
                applyExpiryDate(selected)
            }
        }
        // Resets the selected date to the quote date, or to today when that cannot be parsed.
        mViewBinding.layoutCalculator.tvResetDate.setOnClickDebounced {
            applyExpiryDate(DateUtil.formatDateToStr(expiryDateOrToday(), "yyyy/MM/dd"))
        }
        mViewBinding.layoutCalculator.priceInputEt.filters = TradeSettings.createPriceInputFilters()
        // Every text change, including programmatic setText, runs recalcOption.
        mViewBinding.layoutCalculator.priceInputEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { recalcOption() }
        })
        // Re-subscribing replaces a typed price with the next live quote.
        mViewBinding.layoutCalculator.tvResetPrice.setOnClickDebounced { subscribeRelativeStream() }
        mViewBinding.layoutCalculator.ivInputEt.filters = TradeSettings.createPriceInputFilters(2)
        mViewBinding.layoutCalculator.ivInputEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { recalcOption() }
        })
        mViewBinding.layoutCalculator.tvResetIv.setOnClickDebounced { updateImpliedVolatility() }
        mViewBinding.layoutCalculator.rateInputEt.filters = TradeSettings.createPriceInputFilters(2)
        mViewBinding.layoutCalculator.rateInputEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { recalcOption() }
        })
        mViewBinding.layoutCalculator.tvResetRate.setOnClickDebounced { refreshRiskFreeRate() }
    }

    /**
     * A call_put_flag other than 1, including a missing optionInfo, is labelled as a put.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set call/put based on option info
        val optionStr = if (mViewModel.stock.optionInfo?.call_put_flag == 1)
            ResUtils.getString(R.string.call_option_1) else ResUtils.getString(R.string.put_option_1)
        mViewBinding.tvBuyOptionType.text = optionStr
        mViewBinding.tvSellOptionType.text = optionStr

        // Set contract size
        mViewModel.stock.optionInfo?.contractSize?.let {
            val unitStr = ResUtils.formatString(R.string.option_unit_stock, it)
            mViewBinding.tvBuyUnit.text = unitStr
            mViewBinding.tvSellUnit.text = unitStr
        }

        // Tips are drawn before any tag is set, so they start from the no-overlay texts.
        mViewBinding.tvBuyAdvantage.text = overlayAdvantageTip(0)
        mViewBinding.tvBuyDeficiency.text = overlayDeficiencyTip(0)
        mViewBinding.tvSellAdvantage.text = overlayAdvantageTip(1)
        mViewBinding.tvSellDeficiency.text = overlayDeficiencyTip(1)
    }

    /**
     * Only the first visible transition loads data; later visibility changes rely on popup
     * selections to refresh.
     */
    override fun onVisibleChange(isVisible: Boolean) {
        super.onVisibleChange(isVisible)
        if (isVisible && !profitLossLoaded) {
            profitLossLoaded = true
            loadProfitLoss()
        }
    }

    /**
     * Converts the quote's decimal rate to a percentage with two decimals, e.g. 0.04256 × 100 =
     * 4.256 → "4.26". When isZero reports the rate as zero the field keeps its current text.
     */
    private fun refreshRiskFreeRate() {
        val rate = quoteInfo?.quote_data?.optionData?.riskFreeInterestRate
        if (NumberFormatUtil.isZero(rate)) return
        val pct = BigDecimal.valueOf(rate!!)
            .multiply(BigDecimal("100"))
            .setScale(2, RoundingMode.HALF_UP)
            .toPlainString()
        setRateInput(pct)
    }

    /**
     * Fills the IV field from the quote formatted by reBuildNum with 2. A null value leaves the
     * field and results untouched, since no recalcOption runs.
     */
    private fun updateImpliedVolatility() {
        val opt = quoteInfo?.quote_data?.optionData
        val iv = opt?.implied_volatility
        if (iv != null) {
            setCalcVolatility(Utils.reBuildNum(2, iv))
        }
    }

    /**
     * Subscribes to realtime quotes of the option's underlying stock and writes each successful
     * data-source update into the price field. Any previous live subscription is disposed first so
     * only one stream feeds the field. Nothing happens when the quote has no underlying stock.
     */
    private fun subscribeRelativeStream() {
        val stock = quoteInfo?.quote_data?.optionData?.relative_stock_data?.stock ?: return
        if (realtimeDisposable?.isDisposed == false) {
            realtimeDisposable?.dispose()
        }
        val stream = QuoteManager.buildRealtimeStream(
            stock,
            1,
            SingleManager.getUserInfo().getQuotePermission(stock.market),
        )
        // Bound until DESTROY_VIEW so updates stop before the binding goes away; errors are
        // ignored by the empty consumer.
        QuoteModelHelper.getQuoteManager()
            .requestStream(stream)
            .filter { it.isDataSource && it.isSuccessed }
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .doOnSubscribe { realtimeDisposable = it }
            .subscribe({ streamData ->
                streamData.singleInfo?.let { applyPrice(it) }
            }, { })
    }

    /**
     * Puts the calculator outputs back to "--"; applyTheoreticalPrice(null) also resets the
     * percent difference and its colour.
     */
    private fun clearCalcResults() {
        applyTheoreticalPrice(null)
        mViewBinding.layoutCalculator.tvDelta.text = "--"
        mViewBinding.layoutCalculator.tvGamma.text = "--"
        mViewBinding.layoutCalculator.tvVega.text = "--"
        mViewBinding.layoutCalculator.tvTheta.text = "--"
        mViewBinding.layoutCalculator.tvRho.text = "--"
    }

    /**
     * Reads strike, price, IV and rate, and clears the results when any of them is missing or
     * unparsable. Otherwise it sends strike and price scaled by 10000 and truncated, e.g. 12.34567
     * → 123456. The request waits 500 ms and disposes any earlier pending one, so a burst of
     * keystrokes ends in a single call.
     */
    private fun recalcOption() {
        if (mViewBinding.layoutCalculator.root.visibility != View.VISIBLE) return

        val strikePrice = quoteInfo?.stock?.optionInfo?.strikePrice
        val currentPrice = mViewBinding.layoutCalculator.priceInputEt.text.toString().toDoubleOrNull()
        val iv = mViewBinding.layoutCalculator.ivInputEt.text.toString().toDoubleOrNull()
        val rate = mViewBinding.layoutCalculator.rateInputEt.text.toString().toDoubleOrNull()
        val isCall = quoteInfo?.stock?.optionInfo?.call_put_flag == 1
        // The day count sent is one more than the number shown in the expiry label.
        val days = daysToExpiry() + 1L
        // Exercise style 2 is sent as American; any other value, including null, is not.
        val isAmerican = quoteInfo?.stock?.optionInfo?.exerciseStyle == 2

        if (strikePrice != null && currentPrice != null && iv != null && rate != null) {
            if (calcDisposable?.isDisposed == false) {
                calcDisposable?.dispose()
            }
            calcLoader.requestOptionCal(
                (strikePrice * 10000.0).toLong(), (currentPrice * 10000.0).toLong(),
                iv, rate, isCall, days, isAmerican
            )
                .delaySubscription(500L, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .doOnSubscribe { calcDisposable = it }
                .doOnError { clearCalcResults() }
                .subscribe({ response ->
                    response.data?.let { applyCalcResponse(it) } ?: clearCalcResults()
                }, { })
        } else {
            clearCalcResults()
        }
    }

    /**
     * Counts days between the date shown in tvExpireDate and the option's expiry via
     * DateUtil.diffDays, passing them as yyyy-MM-dd strings. It returns 0 when either date is
     * missing or unparsable, so the text view must already hold the selected date.
     */
    private fun daysToExpiry(): Long {
        val eDate = expiryDate() ?: return 0L
        val selected = DateUtil.generateDate(mViewBinding.layoutCalculator.tvExpireDate.text.toString(), "yyyy/MM/dd") ?: return 0L
        return DateUtil.diffDays(
            DateFormatter.formatDate(selected, "yyyy-MM-dd"),
            DateFormatter.formatDate(eDate, "yyyy-MM-dd")
        ).toLong()
    }

    /**
     * setText already triggers recalcOption through the watcher; the explicit call here runs it
     * again, and the second request replaces the first.
     */
    private fun setCalcVolatility(value: String) {
        mViewBinding.layoutCalculator.ivInputEt.setText(value)
        mViewBinding.layoutCalculator.ivInputEt.clearFocus()
        recalcOption()
    }

    private fun setRateInput(value: String) {
        mViewBinding.layoutCalculator.rateInputEt.setText(value)
        mViewBinding.layoutCalculator.rateInputEt.clearFocus()
        recalcOption()
    }

    /**
     * A zero live price leaves the field as typed but still recalculates with it.
     */
    private fun applyPrice(info: QuoteInfo) {
        val nowPrice = QuoteValues.getNowPrice(info)
        if (!NumberFormatUtil.isZero(nowPrice)) {
            mViewBinding.layoutCalculator.priceInputEt.setText(NumberFormatUtil.formatScaleDefault(nowPrice, info.price_base))
            mViewBinding.layoutCalculator.priceInputEt.clearFocus()
        }
        recalcOption()
    }

    /**
     * The server's theoretical price comes scaled by 10000 and is rescaled to three decimals, e.g.
     * 123456 → 12.3456 → 12.346 (HALF_UP). Each Greek is formatted with three decimals.
     */
    private fun applyCalcResponse(resp: OptionCalculatorResp) {
        applyTheoreticalPrice(resp.theoretical_price?.let {
            BigDecimal.valueOf(it.toDouble())
                .divide(BigDecimal("10000"))
                .setScale(3, RoundingMode.HALF_UP)
                .toDouble()
        })
        mViewBinding.layoutCalculator.tvDelta.setText(NumberFormatUtil.formatScaleDefault(resp.delta, 3))
        mViewBinding.layoutCalculator.tvGamma.setText(NumberFormatUtil.formatScaleDefault(resp.gamma, 3))
        mViewBinding.layoutCalculator.tvVega.setText(NumberFormatUtil.formatScaleDefault(resp.vega, 3))
        mViewBinding.layoutCalculator.tvTheta.setText(NumberFormatUtil.formatScaleDefault(resp.theta, 3))
        mViewBinding.layoutCalculator.tvRho.setText(NumberFormatUtil.formatScaleDefault(resp.rho, 3))
    }

    /**
     * Shows the theoretical price with the quote's price_base decimals, or 3 without a quote. Then
     * it shows the percent difference from the option's own current price in quoteInfo, not from
     * the typed underlying price. For example 5.5 against 5.0 gives 0.5 / 5.0 = 0.1000, times 100
     * = 10.0. A zero current price or null value shows "--" in the neutral colour instead.
     */
    private fun applyTheoreticalPrice(value: Double?) {
        val priceBase = quoteInfo?.price_base ?: 3
        mViewBinding.layoutCalculator.tvTheoreticalPrice.text = NumberFormatUtil.formatScaleDefault(value, priceBase)
        val nowPrice = quoteInfo?.let { QuoteValues.getNowPrice(it) }
        if (NumberFormatUtil.isZero(nowPrice) || value == null) {
            mViewBinding.layoutCalculator.tvPriceDiff.text = "--"
            mViewBinding.layoutCalculator.tvPriceDiff.setTextColor(QuoteFormatter.getColorForChange(0.0))
            return
        }
        val base = BigDecimal.valueOf(nowPrice!!)
        val diffPct = BigDecimal.valueOf(value)
            .subtract(base)
            .divide(base, 4, RoundingMode.HALF_UP)
            .multiply(BigDecimal("100"))
            .toDouble()
        mViewBinding.layoutCalculator.tvPriceDiff.text = Utils.reBuildNumWidthSign(2, diffPct) + "%"
        mViewBinding.layoutCalculator.tvPriceDiff.setTextColor(QuoteFormatter.getColorForChange(diffPct))
    }

    /**
     * Takes the first eight characters of expDate as yyyyMMdd; null when there is no option info
     * or the text does not parse.
     */
    private fun expiryDate(): Date? {
        val expDateStr = quoteInfo?.stock?.optionInfo
            ?.expDate
            ?.toString()
            ?.substring(0, 8)
        return DateUtil.generateDate(expDateStr, "yyyyMMdd")
    }

    /**
     * Despite the name, this is the quote's timestamp date, its first eight characters as
     * yyyyMMdd, with the device's current date as the fallback.
     */
    private fun expiryDateOrToday(): Date {
        val timeStr = quoteInfo?.let { QuoteValues.getTime(it) }
            ?.toString()
            ?.substring(0, 8)
        return DateUtil.generateDate(timeStr, "yyyyMMdd") ?: Calendar.getInstance().time
    }

    /**
     * Writes the date first because daysToExpiry reads it back from tvExpireDate. It then colours
     * the first occurrence of the day count inside the formatted label and recalculates with the
     * new day count.
     */
    private fun applyExpiryDate(date: String) {
        mViewBinding.layoutCalculator.tvExpireDate.text = date
        val days = daysToExpiry()
        val template = ResUtils.formatString(R.string.after_num_days_expire, days)
        val index = template.indexOf(days.toString())
        val builder = SpannableStringBuilder(template)
        // Skipped when the formatted template does not contain the number as plain digits.
        if (index >= 0) {
            builder.setSpan(
                ForegroundColorSpan(ResUtils.getColor(R.color.textColorDefault)),
                index,
                index + days.toString().length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE,
            )
        }
        mViewBinding.layoutCalculator.tvExpireDays.text = builder
        recalcOption()
    }

    /**
     * Opens a full-width bottom dialog with a date wheel limited to minDate..maxDate and preset to
     * currentValue when it is non-empty. Confirm passes the picked date back as yyyy/MM/dd and
     * closes; cancel just closes.
     */
    private fun showDatePicker(
        currentValue: String,
        minDate: Date?,
        maxDate: Date?,
        onChange: (String) -> Unit,
    ) {
        val dialog = YXDialog.newBuilder(requireActivity())
            .setContentLayout(R.layout.order_valid_date_selector)
            .setCancelable(true)
            .create()
        dialog.window!!.let {
            it.attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                windowAnimations = R.style.bottom_dialog_anim_style
            }
            it.setGravity(Gravity.BOTTOM)
        }
        val picker = dialog.findViewById<LimitDatePickView>(R.id.date_picker_view)!!
        picker.setMinAndMaxDate(minDate, maxDate)
        picker.setCyclic(false)
        if (!TextUtils.isEmpty(currentValue)) {
            picker.setCurrentDate(DateUtil.generateDate(currentValue, "yyyy/MM/dd"))
        }
        picker.setItemStyle(
            ResUtils.getColorStateList(requireContext(), R.color.selector_textcolor_date_dark),
            14,
            ResUtils.getColor(R.color.dividerColor),
        )
        dialog.findViewById<View>(R.id.cancel_tv)!!.setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.confirm_tv)!!.setOnClickListener {
            val selectedDate = DateUtil.formatDateToStr(picker.currentDate, "yyyy/MM/dd")
            onChange(selectedDate)
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun onPriceTypeClick(view: View) {
        showPopup(view)
    }

    private fun onOverlayClick(view: View) {
        showPopup(view)
    }

    private fun onTradeTypeClick(view: View) {
        showPopup(view)
    }

    private fun onSellClick(view: View) {
        showPopup(view)
    }

    /**
     * Reuses a single popup for all four anchors and resets its callback on every show so the
     * selection is routed to the view that opened it. Overlay anchors show two choices; price-type
     * anchors show four with positions 1 and 2 swapped against the stored tag.
     */
    private fun showPopup(view: View) {
        if (popupWindow == null) {
            popupWindow = OptionPopupWindow(mActivity)
        }
        popupWindow?.setCallback { pos, str ->
            onPopupItemSelected(view, pos, str as String)
        }
        var checkPos = 0
        when (view.id) {
            mViewBinding.tvBuyOverlay.id -> {
                // For a call the buy side offers the sell-overlay wording and the sell side the
                // buy-overlay wording; for a put it is the other way round.
                popupWindow?.setData(listOf(
                    ResUtils.getString(R.string.no_overlay_stock),
                    if (mViewModel.stock.optionInfo?.call_put_flag == 1) ResUtils.getString(R.string.sell_overlay_stock) else ResUtils.getString(R.string.buy_overlay_stock),
                ))
                // Position 1 means overlay, matching how onPopupItemSelected stores position == 1
                // as the tag.
                checkPos = if (mViewBinding.tvBuyOverlay.tag as? Boolean == true) 1 else 0
                popupWindow?.setSelectedPosition(checkPos)
                popupWindow?.setPopupType(1)
            }

            mViewBinding.tvSellOverlay.id -> {
                popupWindow?.setData(listOf(
                    ResUtils.getString(R.string.no_overlay_stock),
                    if (mViewModel.stock.optionInfo?.call_put_flag == 1) ResUtils.getString(R.string.buy_overlay_stock) else ResUtils.getString(R.string.sell_overlay_stock),
                ))
                checkPos = if (mViewBinding.tvSellOverlay.tag as? Boolean == true) 1 else 0
                popupWindow?.setSelectedPosition(checkPos)
                popupWindow?.setPopupType(1)
            }

            else -> {
                popupWindow?.setData(
                    listOf(
                        ResUtils.getString(R.string.present_price),
                        ResUtils.getString(R.string.stall_buy_price),
                        ResUtils.getString(R.string.stall_sell_price),
                        ResUtils.getString(R.string.middle_price),
                    ),
                )
                popupWindow?.setPopupType(0)
                checkPos = if (view.id == mViewBinding.tvBuyPriceType.id) {
                    mViewBinding.tvBuyPriceType.tag as? Int ?: 0
                } else {
                    mViewBinding.tvSellPriceType.tag as? Int ?: 0
                }
                // Price types 1 and 2 swap places in the popup list
                val mappedPos = when (checkPos) {
                    1 -> 2
                    2 -> 1
                    else -> checkPos
                }
                popupWindow?.setSelectedPosition(mappedPos)
            }
        }
        popupWindow?.showAsDropDown(view)
    }

    /**
     * Branches on the anchor to update the one tag it owns, reads the other tag for the same side,
     * and refreshes that side's tips from the new tags. Then it shows the chosen label on the
     * anchor and re-queries profit/loss for that side. Any anchor other than the first three is
     * handled as the sell overlay.
     */
    private fun onPopupItemSelected(view: View, position: Int, t: String) {
        val overlayStock: Boolean
        val priceType: Int
        val tradeType: Int
        if (view.id == mViewBinding.tvBuyPriceType.id) {
            val tag = when (position) {
                1 -> 2
                2 -> 1
                else -> position
            }
            mViewBinding.tvBuyPriceType.tag = tag
            overlayStock = mViewBinding.tvBuyOverlay.tag as? Boolean ?: false
            // Tips are recomputed after the tags change because both tip builders read the overlay
            // tags directly.
            mViewBinding.tvBuyAdvantage.text = overlayAdvantageTip(0)
            mViewBinding.tvBuyDeficiency.text = overlayDeficiencyTip(0)
            priceType = tag
            tradeType = 0
        } else if (view.id == mViewBinding.tvBuyOverlay.id) {
            val tag = mViewBinding.tvBuyPriceType.tag as? Int ?: 0
            overlayStock = position == 1
            mViewBinding.tvBuyOverlay.tag = overlayStock
            mViewBinding.tvBuyAdvantage.text = overlayAdvantageTip(0)
            mViewBinding.tvBuyDeficiency.text = overlayDeficiencyTip(0)
            priceType = tag
            tradeType = 0
        } else if (view.id == mViewBinding.tvSellPriceType.id) {
            val tag = when (position) {
                1 -> 2
                2 -> 1
                else -> position
            }
            mViewBinding.tvSellPriceType.tag = tag
            overlayStock = mViewBinding.tvSellOverlay.tag as? Boolean ?: false
            mViewBinding.tvSellAdvantage.text = overlayAdvantageTip(1)
            mViewBinding.tvSellDeficiency.text = overlayDeficiencyTip(1)
            priceType = tag
            tradeType = 1
        } else {
            val tag = mViewBinding.tvSellPriceType.tag as? Int ?: 0
            overlayStock = position == 1
            mViewBinding.tvSellOverlay.tag = overlayStock
            mViewBinding.tvSellAdvantage.text = overlayAdvantageTip(1)
            mViewBinding.tvSellDeficiency.text = overlayDeficiencyTip(1)
            priceType = tag
            tradeType = 1
        }
        if (view is TextView) {
            view.text = t
        }
        requestProfitLoss(priceType, tradeType, overlayStock)
    }

    /**
     * Picks one of eight drawback texts from call/put, side (0 buy, otherwise sell) and that
     * side's overlay tag.
     */
    private fun overlayDeficiencyTip(tradeType: Int): String = if (mViewModel.stock.optionInfo?.call_put_flag == 1) {
        if (tradeType == 0) {
            if (mViewBinding.tvBuyOverlay.tag as? Boolean == true) ResUtils.getString(R.string.call_buy_overlay_deficiency_tip)
            else ResUtils.getString(R.string.call_buy_no_deficiency_tip)
        } else {
            if (mViewBinding.tvSellOverlay.tag as? Boolean == true) ResUtils.getString(R.string.call_sell_overlay_deficiency_tip)
            else ResUtils.getString(R.string.call_sell_no_deficiency_tip)
        }
    } else {
        if (tradeType == 0) {
            if (mViewBinding.tvBuyOverlay.tag as? Boolean == true) ResUtils.getString(R.string.put_buy_overlay_deficiency_tip)
            else ResUtils.getString(R.string.put_buy_no_deficiency_tip)
        } else {
            if (mViewBinding.tvSellOverlay.tag as? Boolean == true) ResUtils.getString(R.string.put_sell_overlay_deficiency_tip)
            else ResUtils.getString(R.string.put_sell_no_deficiency_tip)
        }
    }

    /**
     * Same eight-way choice as overlayDeficiencyTip, returning the matching advantage text.
     */
    private fun overlayAdvantageTip(tradeType: Int): String = if (mViewModel.stock.optionInfo?.call_put_flag == 1) {
        if (tradeType == 0) {
            if (mViewBinding.tvBuyOverlay.tag as? Boolean == true) ResUtils.getString(R.string.call_buy_overlay_advantage_tip)
            else ResUtils.getString(R.string.call_buy_no_advantage_tip)
        } else {
            if (mViewBinding.tvSellOverlay.tag as? Boolean == true) ResUtils.getString(R.string.call_sell_overlay_advantage_tip)
            else ResUtils.getString(R.string.call_sell_no_advantage_tip)
        }
    } else {
        if (tradeType == 0) {
            if (mViewBinding.tvBuyOverlay.tag as? Boolean == true) ResUtils.getString(R.string.put_buy_overlay_advantage_tip)
            else ResUtils.getString(R.string.put_buy_no_advantage_tip)
        } else {
            if (mViewBinding.tvSellOverlay.tag as? Boolean == true) ResUtils.getString(R.string.put_sell_overlay_advantage_tip)
            else ResUtils.getString(R.string.put_sell_no_advantage_tip)
        }
    }

    /**
     * Sends one query with two beans, buy (trading type 0) and sell (trading type 1), both with
     * price type 0 and no overlay. An error or empty list shows the empty state on both sides. The
     * call is bound until DESTROY.
     */
    private fun loadProfitLoss() {
        if (mViewBinding.layoutLossProfit.visibility != View.VISIBLE) {
            return
        }

        val buyCallRequest = OptionProfitLossRequest.RequestBean()
        buyCallRequest.setMarket(mViewModel.stock.market)
        buyCallRequest.setCode(mViewModel.stock.code)
        buyCallRequest.setPriceType(0)
        buyCallRequest.setTradingType(0)
        buyCallRequest.setOverlayStock(false)

        val sellCallRequest = OptionProfitLossRequest.RequestBean()
        sellCallRequest.setMarket(mViewModel.stock.market)
        sellCallRequest.setCode(mViewModel.stock.code)
        sellCallRequest.setPriceType(0)
        sellCallRequest.setTradingType(1)
        sellCallRequest.setOverlayStock(false)

        profitLossRequest.setRequestBeans(listOf(buyCallRequest, sellCallRequest))
        httpLoader.queryOptionProfitLoss(profitLossRequest)
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .subscribe(object : ResponseObserver<BaseResponse<OptionProfitLossResponse>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    mViewBinding.buyStateView.showEmptyView()
                    mViewBinding.sellStateView.showEmptyView()
                }

                override fun onNext(t: BaseResponse<OptionProfitLossResponse>) {
                    super.onNext(t)
                    if (t.data?.list.isNullOrEmpty()) {
                        mViewBinding.buyStateView.showEmptyView()
                        mViewBinding.sellStateView.showEmptyView()
                        return
                    }
                    mViewBinding.buyStateView.showSuccessView()
                    mViewBinding.sellStateView.showSuccessView()
                    t.data?.let { applyProfitLossResponse(it) }
                }
            })
    }

    /**
     * Routes each returned item by tradingType: 0 fills the buy chart and any other value the sell
     * chart, with call_put_flag passed along for drawing.
     */
    private fun applyProfitLossResponse(response: OptionProfitLossResponse?) {
        response?.list?.forEach { resp ->
            if (resp.tradingType == 0) {
                mViewBinding.buyAnalyzeView.setData(resp, mViewModel.stock.optionInfo?.call_put_flag)
            } else {
                mViewBinding.sellAnalyzeView.setData(resp, mViewModel.stock.optionInfo?.call_put_flag)
            }
        }
    }

    /**
     * Replaces the shared request's beans with a single bean for one side, so only that side's
     * state view changes on error, empty or success. Results are routed by tradingType in
     * applyProfitLossResponse.
     */
    private fun requestProfitLoss(priceType: Int, tradeType: Int, isOverlayStock: Boolean) {
        val requestBean = OptionProfitLossRequest.RequestBean()
        requestBean.setMarket(mViewModel.stock.market)
        requestBean.setCode(mViewModel.stock.code)
        requestBean.setPriceType(priceType)
        requestBean.setTradingType(tradeType)
        requestBean.setOverlayStock(isOverlayStock)
        profitLossRequest.setRequestBean(requestBean)
        httpLoader.queryOptionProfitLoss(profitLossRequest)
            .compose(bindToLifecycle())
            .subscribe(object : ResponseObserver<BaseResponse<OptionProfitLossResponse>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    if (tradeType == 0) {
                        mViewBinding.buyStateView.showEmptyView()
                    } else {
                        mViewBinding.sellStateView.showEmptyView()
                    }
                }

                override fun onNext(t: BaseResponse<OptionProfitLossResponse>) {
                    super.onNext(t)
                    if (t.data?.list.isNullOrEmpty()) {
                        if (tradeType == 0) {
                            mViewBinding.buyStateView.showEmptyView()
                        } else {
                            mViewBinding.sellStateView.showEmptyView()
                        }
                        return
                    }
                    if (tradeType == 0) {
                        mViewBinding.buyStateView.showSuccessView()
                    } else {
                        mViewBinding.sellStateView.showSuccessView()
                    }
                    t.data?.let { applyProfitLossResponse(it) }
                }
            })
    }

}
