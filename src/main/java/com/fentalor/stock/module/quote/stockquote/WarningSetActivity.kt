/*
 * Screen for creating or editing a price or pattern alert on one stock, showing that stock's live
 * quote above the form. A caller starts it through the companion launch functions, which pack the
 * stock, an optional alert id, status, condition type, preset value, notify type and a list of
 * condition types into the Intent. The lazy fields read those extras back, and initBaseData and
 * initBaseView turn them into the shared conditionType and notifyType state and the view bindings.
 * onResume subscribes to a quote stream and onPause disposes it. Pressing save checks the input,
 * then submitWarning posts an add or a modify request.
 */
package com.fentalor.stock.module.quote.stockquote

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityWarningSetBinding
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader
import com.fentalor.stock.utils.ResUtil
import com.fentalor.stock.utils.setOnClickDebounced
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.DecimalTextWatcher
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.http.api.stock.remind.request.AddStockRemindRequestBody
import com.yx.basic.model.http.api.stock.remind.request.ModifyStockRemindRequestBody
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.basic.utils.NetUtil
import com.yx.basic.utils.log.YXLog
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.stream.RealtimeStream
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import format.QuoteFormatter
import observer.ResponseObserver
import app.stockui.NameFormatUtil
import quote.actions.WarningTypeHelper
import java.util.ArrayList

class WarningSetActivity : BaseBindActivity<ActivityWarningSetBinding>() {

    companion object {
        /**
         * Passes null for the alert id and status, so the screen opens in add mode and the status
         * later read falls back to 1.
         */
        fun launch(
            context: Context,
            stock: Stock,
            conditionType: Int?,
            conditionValue: String?,
            notifyType: Int?,
            vararg filter: Int
        ) {
            launchWithParams(context, stock, null, null, conditionType, conditionValue, notifyType, *filter)
        }

        @JvmStatic
        fun launchWithParams(
            context: Context,
            stock: Stock,
            warningId: String?,
            status: Int?,
            conditionType: Int?,
            conditionValue: String?,
            notifyType: Int?,
            vararg filter: Int
        ) {
            val intent = Intent(context, WarningSetActivity::class.java)
            // The cast selects the Parcelable overload of putExtra; stockHolder reads the stock
            // back under the same key.
            intent.putExtra(StockWarningActivity.EXTRA_STOCK, stock as android.os.Parcelable)
            intent.putExtra("key_warning_id", warningId)
            intent.putExtra("key_waring_status", status)
            intent.putExtra("key_condition_type", conditionType)
            intent.putExtra("key_condition_value", conditionValue)
            intent.putExtra("key_condition_notify", notifyType)
            // The current condition type is removed from the passed type list. For example, filter
            // (1, 2, 3) with conditionType 2 stores [1, 3]; a null conditionType keeps all three.
            val available = ArrayList<Int>()
            for (type in filter) {
                if (conditionType == null || type != conditionType) {
                    available.add(type)
                }
            }
            intent.putExtra("key_condition_filter", available.toIntArray())
            context.startActivity(intent)
        }

        /**
         * Opens in add mode with no preset value and notify type 1.
         */
        fun launchSimple(context: Context, stock: Stock, conditionType: Int?, vararg filter: Int) {
            launch(context, stock, conditionType, null, 1, *filter)
        }
    }

    /**
     * Each lazy holder reads its extra once, on first access, and keeps that value for the
     * screen's lifetime.
     */
    private val stockHolder: Stock? by lazy { intent.getParcelableExtra(StockWarningActivity.EXTRA_STOCK) }
    private var disposable: Disposable? = null
    /**
     * notifyType and conditionType start at 1, are replaced from the intent in initBaseData, and
     * change later through the notify rows and the type picker. Both go into the request body.
     */
    private var notifyType: Int = 1
    private var conditionType: Int = 1
    private var latestPrice = 0.0
    private val conditionFilter: IntArray? by lazy { intent.getIntArrayExtra("key_condition_filter") }
    private val warningIdHolder: String? by lazy { intent.getStringExtra("key_warning_id") }
    private val conditionValueHolder: String? by lazy { intent.getStringExtra("key_condition_value") }
    /**
     * Defaults to 1 when the launcher gave no status; both request bodies send this value
     * unchanged.
     */
    private val warningStatusHolder: Int by lazy {
        intent.getIntExtra("key_waring_status", 1)
    }
    private val newsLoader: NewsHttpLoader by lazy { NewsHttpLoader() }

    private fun getStock(): Stock? {
        return stockHolder
    }

    private fun getConditionValue(): String? {
        return conditionValueHolder
    }

    private fun getWarningId(): String? {
        return warningIdHolder
    }

    override fun initBaseData() {
        super.initBaseData()
        // initBaseView reads conditionType to build the text watcher, so these reads must already
        // have run when it does.
        conditionType = intent.getIntExtra("key_condition_type", 1)
        notifyType = intent.getIntExtra("key_condition_notify", 1)

        mViewBinding.titleBar.setRightViewOnClickListener(View.OnClickListener {
            onSaveClicked(it)
        })
    }

    override fun initBaseView() {
        super.initBaseView()
        // Without a stock the screen closes before any listener or mTextWatcherWrap is set up.
        // subscribeQuote also returns early when the stock id is missing, so onResume does not
        // touch the uninitialized watcher.
        if (getStock() == null) {
            finish()
            return
        }
        if (getWarningId() != null) {
            mViewBinding.titleBar.setTitle(ResUtil.getString(R.string.edit_warning))
        }
        val max = WarningTypeHelper.getMax(conditionType)
        val decimalPlaces = WarningTypeHelper.getDecimalPlaces(conditionType)
        // The watcher must exist before refreshConditionViews runs, because that method calls
        // setMax and setDecimalPlaces on this lateinit field.
        mTextWatcherWrap = PriceTextWatcher(max, decimalPlaces, mViewBinding.editInput, mViewBinding.tvUnit)

        mViewBinding.tvConditionType.setOnClickDebounced {
            hideKeyboard()
            val intent = Intent(this, WaringTypeActivity::class.java)
            intent.putExtra("key_condition_type", conditionType)
            intent.putExtra(StockWarningActivity.EXTRA_STOCK, getStock() as android.os.Parcelable?)
            // The type list sent to the picker depends on the mode. In add mode it is always
            // conditionFilter. In edit mode it is a fixed list of value types when the value input
            // is shown, and a fixed list of pattern types, followed by conditionFilter when
            // present, when it is hidden.
            if (mViewBinding.inputContainer.visibility == View.VISIBLE) {
                intent.putExtra(
                    "key_condition_filter",
                    if (getWarningId() == null) conditionFilter else intArrayOf(15, 16, 17, 11, 12, 13, 14, 18)
                )
            } else {
                val formConditions = intArrayOf(0, 1, 2, 3, 4, 5, 6, 50, 51, 52, 53, 54, 55, 56)
                val first = conditionFilter
                intent.putExtra(
                    "key_condition_filter",
                    if (getWarningId() == null) conditionFilter else if (first != null) formConditions + first
                    else formConditions
                )
            }
            intent.putExtra("key_condition_mode", 1)
            // On RESULT_OK the picked type replaces conditionType. The input is cleared so that an
            // old value is not kept under the new type's limits and unit, and the views are then
            // redrawn for that type.
            startActivityForResult(intent) { _, _, resultCode, data ->
                if (resultCode == Activity.RESULT_OK) {
                    conditionType = data.getIntExtra("key_condition_type", 1)
                    mViewBinding.editInput.setText("")
                    refreshConditionViews()
                }
            }
        }
        refreshConditionViews()

        mViewBinding.inputContainer.setOnClickListener(View.OnClickListener {
            onValueInputClicked(it)
        })

        selectNotifyType(notifyType)

        mViewBinding.layoutTypeOne.setOnClickListener { onTypeOneClicked(it) }
        mViewBinding.layoutTypeTwo.setOnClickListener { onTypeTwoClicked(it) }
        mViewBinding.layoutTypeThree.setOnClickListener { onTypeThreeClicked(it) }

        mViewBinding.editInput.addTextChangedListener(mTextWatcherWrap)
        mViewBinding.refreshLayout.setOnRefreshListener {
            subscribeQuote()
        }

        // The preset value is set after the watcher is attached, so onTextChanged runs for it,
        // shows the unit, clears the hint and updates the save colour.
        val value = getConditionValue()
        if (value != null) {
            mViewBinding.editInput.setText(value)
        }
    }

    /**
     * Applies conditionType to the form: label and icon, unit, hint and the watcher's limits. It
     * then cuts any text already typed so that it fits those limits, and shows or hides the value
     * input.
     */
    private fun refreshConditionViews() {
        mViewBinding.tvConditionType.text = WarningTypeHelper.getConditionType(conditionType)
        val topDrawable = WarningTypeHelper.getIcon(conditionType)
        val view = ResUtil.getDrawable(R.drawable.arrow)
        mViewBinding.tvConditionType.setCompoundDrawablesWithIntrinsicBounds(topDrawable, null, view, null)
        mViewBinding.tvUnit.text = WarningTypeHelper.getUnit(conditionType)
        mViewBinding.editInput.hint = WarningTypeHelper.getHint(conditionType)
        mTextWatcherWrap.setMax(WarningTypeHelper.getMax(conditionType))
        mTextWatcherWrap.setDecimalPlaces(WarningTypeHelper.getDecimalPlaces(conditionType))
        if (mViewBinding.editInput.isFocused) {
            showKeyboard()
        }
        if (mViewBinding.editInput.text.isNotEmpty()) {
            val value = mViewBinding.editInput.text.toString().toDouble()
            // A value above the new maximum empties the field. For example, with max 100 the text
            // "150" becomes "".
            if (value > mTextWatcherWrap.getMax()) {
                mViewBinding.editInput.setText("")
            }
            val dotIndex = mViewBinding.editInput.text.indexOf(".", 0)
            // dotIndex > 0 only when the dot is not the first character. For example, "12.3456"
            // with 2 decimal places gives dotIndex 2 and length 7 - 2 - 1 = 4; the text from index
            // 5 to 7 is deleted, leaving "12.34".
            if (dotIndex > 0) {
                val length = mViewBinding.editInput.text.length - dotIndex - 1
                if (length > mTextWatcherWrap.getDecimalPlaces()) {
                    mViewBinding.editInput.text.delete(dotIndex + mTextWatcherWrap.getDecimalPlaces() + 1, mViewBinding.editInput.text.length)
                }
            }
        }

        // A hidden input marks a type that needs no value. The save text then gets the primary
        // colour straight away, while a visible input starts with the dim colour until
        // PriceTextWatcher sees text.
        val visibility = WarningTypeHelper.getVisibility(conditionType)
        mViewBinding.valueLabel.visibility = visibility
        mViewBinding.inputContainer.visibility = visibility
        mViewBinding.titleBar.rightView.setTextColor(ResUtil.getColor(if (visibility == View.VISIBLE) R.color.dark_fourth_text_color else R.color.textColorPrimary))
    }

    /**
     * Set only in initBaseView; any read before that throws UninitializedPropertyAccessException.
     */
    private lateinit var mTextWatcherWrap: PriceTextWatcher

    @JvmName("conditionFilterValue") private fun getConditionFilter(): IntArray? {
        return conditionFilter
    }

    private fun subscribeQuote() {
        if (getStock()?.id.isNullOrEmpty()) {
            return
        }
        // Disposing first keeps pull-to-refresh and repeated onResume calls from stacking several
        // live subscriptions.
        disposeSubscription()
        val user = SingleManager.getUserInfo()
        val permission = user.getQuotePermission(getStock()?.market)
        // Permission 2 or above gets a realtime stream at level 3 for Hong Kong stocks and level 2
        // otherwise. Lower permissions show a tip and build the stream at the user's own level
        // with subscription turned off. Level 0 polls at the delayed-quote frequency; level 1
        // passes a frequency of 0.
        if (permission >= 2) {
            val stream = QuoteManager.buildRealtimeStream(
                getStock(),
                1,
                if (getStock()?.isHKStock == true) 3 else 2
            )
            watchStream(stream, GlobalSettingManager.get().quoteResendFreq)
        } else {
            mViewBinding.tvPermissionTip.visibility = View.VISIBLE
            val stream = QuoteManager.buildRealtimeStream(
                getStock(),
                1,
                permission
            )
            if (permission == 0) {
                stream.setSubscribeEnable(false)
                mViewBinding.tvPermissionTip.setText(R.string.tip_quote_permission_delay)
                watchStream(
                    stream,
                    GlobalSettingManager.get().delayQuoteRealtimeFreq
                )
            } else if (permission == 1) {
                stream.setSubscribeEnable(false)
                mViewBinding.tvPermissionTip.setText(R.string.stock_bmp_tips)
                watchStream(stream, 0)
            }
        }
    }

    /**
     * Error updates are logged and end the refresh spinner, and a network toast appears only when
     * the device is offline. The filter then passes only updates whose isSuccessed is true.
     */
    private fun watchStream(stream: RealtimeStream, freq: Int) {

        QuoteModelHelper.getQuoteManager().beginWatchStream(stream, freq)
            .filter {
                if ((it as RealtimeStream).error != null) {
                    YXLog.v(
                        TAG,
                        "receive RealtimeStream error:" + it.error
                    )
                    mViewBinding.refreshLayout.finishRefresh()
                    if (!NetUtil.isNetWorkConnected(this@WarningSetActivity))
                        Tip.showErrorToast(getString(R.string.network_error))
                }
                return@filter it.isSuccessed
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<RealtimeStream>() {

                // The disposable is kept so that disposeSubscription, called from onPause or a new
                // subscribeQuote, can cancel this stream.
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    disposable = d
                }

                // Runs on the main thread because of observeOn. The header fields change only when
                // the update carries quote data; the name is shortened to 16 before display, and
                // the refresh spinner ends on every update.
                override fun onNext(data: RealtimeStream) {
                    super.onNext(data)
                    val singleInfo = data.singleInfo
                    if (singleInfo != null && singleInfo.quote_data != null) {
                        if (!singleInfo.stock.name.isNullOrEmpty()) {
                            mViewBinding.tvStockName.text = NameFormatUtil.ellipsize(singleInfo.stock.name, 16, true)

                        }

                        latestPrice = singleInfo.quote_data.now
                        mViewBinding.tvPrice.text =
                            QuoteFormatter.formatNowPrice(singleInfo)
                        mViewBinding.tvPrice.setTextColor(QuoteFormatter.getDayChangeColor(singleInfo))
                        mViewBinding.tvChange.text =
                            QuoteFormatter.formatChangeSigned(singleInfo)
                        mViewBinding.tvChange.setTextColor(QuoteFormatter.getDayChangeColor(singleInfo))
                        mViewBinding.tvRoc.text = QuoteFormatter.formatRoc(singleInfo)
                        mViewBinding.tvRoc.setTextColor(QuoteFormatter.getRocColor(singleInfo))
                    }
                    mViewBinding.refreshLayout.finishRefresh()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    mViewBinding.refreshLayout.finishRefresh()
                }
            })
    }


    private fun onTypeOneClicked(v: View) {
        selectNotifyType(1)
    }

    private fun onTypeTwoClicked(v: View) {
        selectNotifyType(2)
    }

    private fun onTypeThreeClicked(v: View) {
        selectNotifyType(3)
    }

    /**
     * Sets notifyType and shows the check mark on exactly one of the three rows. Any value other
     * than 1 to 3 changes nothing, so notifyType keeps the value read from the intent and no row
     * is marked.
     */
    private fun selectNotifyType(type: Int) {
        if (type == 1) {
            notifyType = 1
            mViewBinding.ivTypeOneCheck.setImageResource(R.drawable.ic_remind_selected)
            mViewBinding.ivTypeTwoCheck.setImageDrawable(null)
            mViewBinding.ivTypeThreeCheck.setImageDrawable(null)
        } else if (type == 2) {
            notifyType = 2
            mViewBinding.ivTypeTwoCheck.setImageResource(R.drawable.ic_remind_selected)
            mViewBinding.ivTypeOneCheck.setImageDrawable(null)
            mViewBinding.ivTypeThreeCheck.setImageDrawable(null)
        } else if (type == 3) {
            notifyType = 3
            mViewBinding.ivTypeThreeCheck.setImageResource(R.drawable.ic_remind_selected)
            mViewBinding.ivTypeOneCheck.setImageDrawable(null)
            mViewBinding.ivTypeTwoCheck.setImageDrawable(null)
        }

    }


    /**
     * Tapping anywhere in the input container focuses the field, puts the cursor at the end of the
     * text and opens the keyboard.
     */
    private fun onValueInputClicked(v: View) {
        mViewBinding.editInput.requestFocus()
        mViewBinding.editInput.setSelection(mViewBinding.editInput.length())
        showKeyboard()
    }

    private fun onSaveClicked(v: View) {
        // An empty value blocks saving only when the value input is shown; pattern types with a
        // hidden input save without a value.
        if (mViewBinding.inputContainer.visibility == View.VISIBLE && mViewBinding.editInput.text.isNullOrEmpty()) {
            Tip.showToastRes(R.string.please_input_warning_value)
            return
        }

        submitWarning()
    }

    /**
     * The alert id picks a modify body or an add body, and input visibility picks the price
     * endpoint or the pattern endpoint. A price value is the typed number times the type's
     * multiplier: a multiplier of 100 would turn "12.5" into 1250.0. Pattern requests send
     * formShowType instead of conditionShowType and carry no value.
     */
    private fun submitWarning() {
        var request: Observable<*>
        val warningId = getWarningId()
        if (warningId != null) {
            val body = ModifyStockRemindRequestBody()
            body.stockCode = getStock()?.code
            body.stockMarket = getStock()?.market
            body.id = getWarningId()
            body.notifyType = notifyType
            body.status = getWarningStatus()
            if (mViewBinding.inputContainer.visibility == View.VISIBLE) {
                body.conditionShowType = conditionType
                body.conditionValue = mViewBinding.editInput.text.toString()
                    .toDouble() * WarningTypeHelper.getMultiplier(conditionType)
                request = newsLoader.stockPriceWarning(body)
            } else {
                body.formShowType = conditionType
                request = newsLoader.stockFormWarning(body)
            }
        } else {
            val body = AddStockRemindRequestBody()
            body.stockCode = getStock()?.code
            body.stockMarket = getStock()?.market
            body.notifyType = notifyType
            body.status = getWarningStatus()
            if (mViewBinding.inputContainer.visibility == View.VISIBLE) {
                body.conditionShowType = conditionType
                body.conditionValue = mViewBinding.editInput.text.toString()
                    .toDouble() * WarningTypeHelper.getMultiplier(conditionType)
                request = newsLoader.stockPriceWarning(body)
            } else {
                body.formShowType = conditionType
                request = newsLoader.stockFormWarning(body)
            }
        }

        // On success the keyboard is hidden, a toast appears and the screen closes. On failure the
        // server message is shown and the form stays open for another try.
        request.subscribe(object : ResponseObserver<BaseResponse<*>>() {
            override fun onNext(data: BaseResponse<*>) {
                super.onNext(data)
                if (data.isSuccess) {
                    hideKeyboard()
                    Tip.showToastRes(R.string.warning_save_success)
                    finish()
                } else {
                    Tip.showErrorToast(data.msg)
                }
            }
        })
    }

    private fun getWarningStatus(): Int {
        return warningStatusHolder
    }

    override fun onBackPressed() {
        super.onBackPressed()
        hideKeyboard()
    }

    /**
     * Paired with onResume, this keeps the quote stream live only while the screen is in the
     * foreground.
     */
    override fun onPause() {
        super.onPause()
        disposeSubscription()
    }

    private fun disposeSubscription() {
        // Disposes the subscription and clears the field only when a subscription is still live.
        if (disposable?.isDisposed == false) {
            disposable?.dispose()
            disposable = null
        }
    }

    override fun onResume() {
        super.onResume()
        subscribeQuote()
    }

    override fun isHideKeyboardOnOutEdit(): Boolean {
        return true
    }

    /**
     * Asks the input method to show the keyboard for editInput; refreshConditionViews calls it
     * only when the field already has focus.
     */
    private fun showKeyboard() {
        val editText = mViewBinding.editInput
        if (editText != null) {
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.showSoftInput(editText, 2)
            inputManager.toggleSoftInput(2, InputMethodManager.HIDE_IMPLICIT_ONLY)
        }
    }

    /**
     * Hides the keyboard through the field's window token, before the type picker opens, after a
     * successful save and on back.
     */
    private fun hideKeyboard() {
        val editText = mViewBinding.editInput
        if (editText != null) {
            val inputManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            inputManager?.hideSoftInputFromWindow(editText.windowToken, 0)
        }
    }

    /**
     * Extends DecimalTextWatcher with a floor of 0 and the current type's maximum and decimal
     * places; refreshConditionViews changes those limits whenever the type changes.
     */
    private inner class PriceTextWatcher(
        max: Long,
        decimalPlaces: Int,
        editView: EditText,
        unitView: TextView
    ) : DecimalTextWatcher(0L, max, decimalPlaces, editView) {

        private val editView = editView
        private val unitView = unitView

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            super.onTextChanged(s, start, before, count)
            // INVISIBLE rather than GONE keeps the unit's layout space, so the input does not
            // shift as text appears.
            unitView.visibility = if (!s.isNullOrEmpty()) View.VISIBLE else View.INVISIBLE

            // The save text colour follows the text only for types with a value input; for other
            // types it keeps the primary colour set by refreshConditionViews.
            if (mViewBinding.inputContainer.visibility == View.VISIBLE) {
                mViewBinding.titleBar.rightView.setTextColor(ResUtil.getColor(if (s.isNullOrEmpty()) R.color.dark_fourth_text_color else R.color.textColorPrimary))
            }
            // The hint is read from the current conditionType each time the field empties, so it
            // follows the most recently picked type.
            if (s == null || s.isEmpty()) {
                editView.hint = WarningTypeHelper.getHint(conditionType)
            } else {
                editView.hint = ""
            }
        }
    }
}
