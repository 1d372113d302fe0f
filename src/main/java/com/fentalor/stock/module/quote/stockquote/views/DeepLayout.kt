/*
 * Shows a live order-book panel for a stock, with bid and ask rows in a list adapter and an
 * optional depth chart. Data enters through attachStock or updateQuoteInfo/onChanged, which call
 * getDeepData to open two quote streams, one for the deep book and one for the depth chart. Each
 * stream callback stores its latest data and posts a throttled runnable that turns it into adapter
 * rows or chart input on the main thread. The deepSet toggles, currDeepGear and deepCanRefresh are
 * shared by the popups, the stream callbacks and the runnables, and the toggles and gear are
 * persisted in SettingsPrefs. onPause disposes both subscriptions and onResume opens them again,
 * so the view must be added as an observer of a lifecycle.
 */
package com.fentalor.stock.module.quote.stockquote.views

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import com.fentalor.stock.R
import com.fentalor.stock.databinding.LayoutDeepAgreeBinding
import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs
import com.fentalor.stock.module.quote.view.deep.DeepSetItem
import com.fentalor.stock.module.quote.view.deep.DeepSetPopupWindow
import com.fentalor.stock.module.quote.view.deep.GearPopupWindow
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.Throttler
import com.fentalor.stock.utils.setOnClickDebounced
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.constant.GreyType
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import com.yx.quote.domainmodel.model.quote.data.DeepQuoteData
import com.yx.quote.domainmodel.model.quote.data.DepthChartQuoteData
import com.yx.quote.domainmodel.stream.DeepBookStream
import com.yx.quote.domainmodel.stream.DepthChartStream
import com.yxzq.support.skin.widget.SkinCompatConstraintLayout
import alrevan.DeepAdapter
import app.lorrerel.DeepBook
import app.lorrerel.DeepHelper
import app.lorrerel.DeepItem
import app.lorrerel.QuoteTextHelper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Being an Observer<QuoteInfo> lets the view observe quote info directly, and onChanged forwards
 * each value to updateQuoteInfo.
 */
class DeepLayout @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : SkinCompatConstraintLayout(context, attributeSet, defStyleAttr), LifecycleObserver,
    GreyTypeView, Observer<QuoteInfo> {
    /**
     * Passing this as the parent attaches the inflated layout straight into this ConstraintLayout.
     */
    private val binding = LayoutDeepAgreeBinding.inflate(LayoutInflater.from(context), this)
    private val deepAdapter:DeepAdapter by lazy { DeepAdapter(context) }
    /**
     * The bid and ask color arrays are handed to the DeepHelper level-color functions when rows
     * are built.
     */
    private val bidPriceColor = ResUtils.getIntArray(context, R.array.deep_bid_colors)
    private val askPriceColor = ResUtils.getIntArray(context, R.array.deep_ask_colors)
    private var stock: Stock? = null
    /**
     * When false, stream callbacks still store their data but post no UI updates, so the next
     * callback after it turns true shows the latest data.
     */
    private var deepCanRefresh = true
    /**
     * These are the gear values offered by the gear popup, and the list stays empty until
     * setDeepGrade is called.
     */
    private var deepGrade = listOf<Int>()
    private var deepQuoteData: DeepQuoteData? = null
    private var depthChartData: DepthChartQuoteData? = null
    private var deepWindow: DeepSetPopupWindow? = null
    private var gradeWindow: GearPopupWindow? = null
    private var disposable: Disposable? = null
    private var chartDisposable: Disposable? = null
    /**
     * The four toggles are price highlight, size detail, merged book and chart, with types 0 to 3.
     * Lookups such as getOrNull(2) rely on each item's list position matching its type.
     */
    private val deepSet = listOf(
        DeepSetItem(
            0,
            ResUtils.getString(R.string.deep_type_price),
            SettingsPrefs.getPrefs().getBoolean("key_deep_order_set_price",true)
        ),
        DeepSetItem(
            1,
            ResUtils.getString(R.string.deep_type_size),
            SettingsPrefs.getPrefs().getBoolean("key_deep_order_set_size",true)
        ),
        DeepSetItem(
            2,
            ResUtils.getString(R.string.deep_type_merge),
            SettingsPrefs.getPrefs().getBoolean("key_deep_order_set_merge")
        ),
        DeepSetItem(
            3,
            ResUtils.getString(R.string.deep_type_chart),
            SettingsPrefs.getPrefs().getBoolean("key_deep_order_set_chart",true)
        )
    )
    private val quoteHelper = Throttler.create()
    private val quoteChartHelper = Throttler.create(500)
    /**
     * The first book after subscribing, or after a stock switch, is drawn at once, and later books
     * go through quoteHelper.
     */
    private var refreshQuoteFirst = true
    private var refreshDeepFirst = true
    /**
     * Holds the position last picked in the settings popup and stays -1 until the user picks one.
     * A value of 2 stops the automatic switch to merged mode.
     */
    private var mSelectPosition = -1
    private var currDeepGear = getDeepGear()

    init {
        binding.tvTitle.setOnClickDebounced {
            CommonWebViewActivity.start(context,"",HttpDomainPath.buildWebUrl("/webapp/market/generator.html?key=USDEPTH&intel_source=1"))
        }
        binding.stateLayout.showEmptyView()
        binding.rvDeep.adapter = deepAdapter
        // The popup is built once and reused. Its starting value is parsed from tvGear, so tvGear
        // must already hold a number, as setDeepGrade sets.
        binding.tvGear.setOnClickListener {
            (gradeWindow ?: GearPopupWindow(context,binding.tvGear.text.toString().toInt()) { _, value ->
                binding.tvGear.text = value.toString()
                // The maximum is recomputed over only the new number of rows before the count
                // changes. For example, with value 5 only the first five books set the scale.
                deepAdapter.setTotalAmount(getMaxValue(value, deepAdapter.getDataList()))
                deepAdapter.setItemCount(value)
                SettingsPrefs.getPrefs().saveInteger("key_deep_order_gear_new", value)
                currDeepGear = value
                // Opens both streams again so the server sends the new number of levels.
                getDeepData()
            }.apply {
                setAlphaBack(true)
                setData(deepGrade)
            }.also { gradeWindow = it }).showAsDropDown(it)
        }
        binding.deepSetView.setOnClickListener {
            (deepWindow ?: DeepSetPopupWindow(context) { selectP, item ->
                mSelectPosition = selectP
                // The branches are chosen by type, not by the position of the row in the popup.
                when (item.type) {
                    0 -> {
                        deepAdapter.setHighlight(item.checked)
                        SettingsPrefs.getPrefs()
                            .saveBoolean("key_deep_order_set_price", item.checked)
                    }
                    1 -> {
                        deepAdapter.setDetailVisible(item.checked)
                        SettingsPrefs.getPrefs()
                            .saveBoolean("key_deep_order_set_size", item.checked)
                    }
                    2 -> {
                        // Opens the book stream again with the merge flag, because the merged and
                        // unmerged books come from differently built streams.
                        getDeepBookData(item.checked, currDeepGear)
                        SettingsPrefs.getPrefs()
                            .saveBoolean("key_deep_order_set_merge", item.checked)
                    }
                    else -> {
                        // getDepthChartData reads the type 3 entry of deepSet to decide whether to
                        // hide the chart or to subscribe.
                        getDepthChartData(currDeepGear)
                        SettingsPrefs.getPrefs()
                            .saveBoolean("key_deep_order_set_chart", item.checked)
                    }
                }
            }.apply {
                setAlphaBack(true)
                setData(deepSet)
            }.also { deepWindow = it }).showAsDropDown(it)
        }
    }

    /**
     * Builds the adapter rows from the stored deepQuoteData. It first updates the quote prices
     * without the flash flag.
     */
    private val runnable = Runnable {
        refreshQuoteInfo(false)
        // With no list, the state view and the rows stay as they were.
        val data = deepQuoteData?.deepList ?: return@Runnable
        binding.stateLayout.showSuccessView()
        // Each row passes the previous level to DeepHelper, which returns a pair whose first value
        // is the level and whose second is the color. The next row then starts from that level
        // plus one.
        var lastBuyLevel: Int? = null
        var lastSellLevel: Int? = null
        val datas = data.mapIndexed { index, d ->
            val bid = d.bid?.let {
                val pair = DeepHelper.bidLevelColor(
                    d, index, data, bidPriceColor, lastBuyLevel
                )
                lastBuyLevel = pair.first + 1
                DeepItem(
                    it.price,
                    DeepHelper.formatNumberWithPrecision(it.price, d.priceBase),
                    it.size.toDouble(),
                    DeepHelper.formatVolume(it.size.toDouble()),
                    pair.second
                )
            }
            val ask = d.ask?.let {
                val pair = DeepHelper.askLevelColor(
                    d, index, data, askPriceColor, lastSellLevel
                )
                lastSellLevel = pair.first + 1
                DeepItem(
                    it.price,
                    DeepHelper.formatNumberWithPrecision(it.price, d.priceBase),
                    it.size.toDouble(),
                    DeepHelper.formatVolume(it.size.toDouble()),
                    pair.second
                )
            }
            DeepBook(
                priceBase = d.priceBase, bid = bid, ask = ask
            )
        }
        // The scale uses the adapter's current item count, so rows beyond the chosen gear do not
        // widen the bars.
        deepAdapter.setTotalAmount(getMaxValue(deepAdapter.getItemCount(), datas))
        deepAdapter.setDataSource(datas)

    }
    private val chartRunnable = Runnable {
        // The chart is only shown here, never hidden. Hiding happens in getDepthChartData when the
        // chart toggle is off.
        if ((depthChartData?.depthDataList?.size ?: 0) > 0) {
            binding.depthChart.visibility = VISIBLE
            binding.depthChart.setData(depthChartData)
        }
    }

    /**
     * Returns the largest bid or ask size among the first itemCount books, or 0.0 if there are
     * none. For example, with itemCount 2 and books (bid 300, ask 50), (bid 20, ask 700) and (bid
     * 900), it returns 700 because the third book is skipped.
     */
    private fun getMaxValue(itemCount: Int, datas: List<DeepBook>): Double {
        var maxValue = 0.0
        datas.forEachIndexed { index, book ->
            if (index < itemCount) {
                book.bid?.size?.let { maxValue = it.toDouble().coerceAtLeast(maxValue) }
                book.ask?.size?.let { maxValue = it.toDouble().coerceAtLeast(maxValue) }
            }
        }
        return maxValue
    }

    private fun getDeepGear() = SettingsPrefs.getPrefs().getInteger("key_deep_order_gear_new", 10)

    private var quoteInfo :QuoteInfo? = null
    /**
     * Flashes price changes only while the list is allowed to refresh.
     */
    private val quoteRunnable = Runnable {
        refreshQuoteInfo(deepCanRefresh)
    }

    private fun getDeepData() {
        // The merge flag comes from the type 2 toggle and is false if that entry is missing.
        getDeepBookData(deepSet.getOrNull(2)?.checked ?: false, currDeepGear)
        getDepthChartData(currDeepGear)
    }

    private fun getDeepBookData(checked: Boolean, level: Int) {
        val stock = stock ?: return
        // The old stream is disposed before the permission check, so a user without the needed
        // permission level (below 2) is left with no book stream.
        disposable?.dispose()
        if (SingleManager.getUserInfo().getUSDAQuotePermission() < 2){
            return
        }
        QuoteModelHelper.getQuoteManager()
            .beginWatchStream(QuoteManager.buildDeepBookStream(stock, 1, checked, level))
            .filter { it.isDataSource }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<DeepBookStream>() {
                override fun onNext(stream: DeepBookStream) {
                    super.onNext(stream)
                    // The data is stored even when refreshing is paused, so the runnable always
                    // draws the newest book.
                    deepQuoteData = stream.deepData
                    if (deepCanRefresh) {
                        if (refreshQuoteFirst) {
                            refreshQuoteFirst = false
                            runnable.run()
                        } else {
                            quoteHelper.postThrottled(runnable)
                        }
                    }
                    // Without unmerged data, switch to merged mode unless the user picked the merge option
                    if (deepQuoteData == null && !checked) {
                        // The merge toggle is forced on only if the user has not picked the merge
                        // row and the quote is in pre-market or after-hours trading. The change is
                        // persisted and the streams are opened again. Otherwise, when the stream's
                        // source is a request, the empty view is shown.
                        if (mSelectPosition != 2 && QuoteTextHelper.isAfterHoursOrPre(quoteInfo)){
                            deepSet.getOrNull(2)?.checked = true
                            SettingsPrefs.getPrefs().saveBoolean("key_deep_order_set_merge", true)
                            getDeepData()
                        }else if (stream.isRequestSource){
                            binding.stateLayout.showEmptyView()
                        }
                    }
                }
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    disposable = d
                }
            })
    }

    private fun getDepthChartData(level: Int) {
        val stock = stock ?: return
        chartDisposable?.dispose()
        // The check compares with false, so a missing type 3 entry counts as enabled. When the
        // chart is off it is hidden before the permission check.
        if (deepSet.firstOrNull { it.type == 3 }?.checked == false){
            binding.depthChart.setVisibility(GONE)
            return
        }
        if (SingleManager.getUserInfo().getUSDAQuotePermission() < 2){
            return
        }
        QuoteModelHelper.getQuoteManager()
            .beginWatchStream(QuoteManager.buildDepthChartStream(stock, level))
            .filter { it.isSuccessed }
            .filter { it.isDataSource }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<DepthChartStream>() {
                override fun onNext(bean: DepthChartStream) {
                    super.onNext(bean)
                    depthChartData = bean.depthChartQuoteData
                    if (deepCanRefresh){
                        // Unlike the book, chart updates never draw immediately on the first
                        // arrival. Every update goes through quoteChartHelper.
                        quoteChartHelper.postThrottled(chartRunnable)
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    chartDisposable = d
                }
            })

    }

    /**
     * With a null stock, both fetchers return before disposing anything, so any current
     * subscriptions stay open.
     */
    override fun attachStock(stock: Stock?) {
        this.stock = stock
        getDeepData()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        disposable?.dispose()
        chartDisposable?.dispose()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Opens the streams again with the current gear and toggles after onPause disposed them.
        getDeepData()
    }

    /**
     * The view does not read scroll state itself. The host passes true to allow UI updates and
     * false to pause them.
     */
    fun onScrollStateChanged(state: Boolean) {
        this.deepCanRefresh = state
    }

    fun setDeepCallBack(listener: DeepAdapter.DeepListener?) {
        deepAdapter.setListener(listener)
        // Rows react to input only when a listener is present.
        deepAdapter.setEnabled(listener != null)
    }

    fun setDeepGrade(grades: List<Int>) {
        deepGrade = grades
        gradeWindow?.setData(deepGrade)
        // The gear is read from SettingsPrefs rather than currDeepGear, and tvGear is set from it
        // for the gear popup to parse later.
        val gear = getDeepGear()
        binding.tvGear.text = gear.toString()
        deepAdapter.setHighlight(deepSet.getOrNull(0)?.checked ?: true)
        deepAdapter.setDetailVisible(deepSet.getOrNull(1)?.checked ?: true)
        deepAdapter.setItemCount(gear)
    }

    fun setRowHeight(height: Int) {
        deepAdapter.setRowHeight(height)
        // The state view is sized to five rows, so a height of 40 gives 200.
        binding.stateLayout.setStateHeight(height * 5)
    }

    override fun setGreyType(@GreyType type: Int) {
        GreyUtils.applyGreyType(this, type)
    }

    fun setTitleHorizontalMargin(size: Int) {
       val titleParams = binding.tvTitle.layoutParams as ViewGroup.MarginLayoutParams
        titleParams.marginStart = size
        binding.tvTitle.layoutParams = titleParams

        val gradeParams = binding.tvGear.layoutParams as ViewGroup.MarginLayoutParams
        gradeParams.marginEnd = size
        binding.tvGear.layoutParams = gradeParams
    }

    fun updateQuoteInfo(bean: QuoteInfo?) {
        quoteInfo = bean
        // A different stockId counts as a stock switch. It resets the first-draw flag, shows the
        // empty view and subscribes for the new stock. A null bean is still stored and falls
        // through to the refresh branches.
        if (bean?.stockId != null && !TextUtils.equals(bean.stockId, stock?.id)) {
            refreshQuoteFirst = true
            binding.stateLayout.showEmptyView()
            attachStock(bean.stock)
        } else if (refreshDeepFirst) {
            refreshDeepFirst = false
            quoteRunnable.run()
        } else if (deepCanRefresh) {
            quoteHelper.postThrottled(quoteRunnable)
        }
    }

    override fun onChanged(t: QuoteInfo) {
        updateQuoteInfo(t)
    }

    private fun refreshQuoteInfo(flashFlag: Boolean) {
        quoteInfo?.quote_data?.apply {
            // The adapter is given close during simple-quote hours and pclose otherwise.
            if (quoteInfo?.isSimpleQuoteHours == true){
                deepAdapter.setTextSize(close, flashFlag)
            }else {
                deepAdapter.setTextSize(pclose, flashFlag)
            }
        }
        // The first entry of the position list supplies the bid and ask prices, and an empty list
        // leaves the prices unchanged.
        quoteInfo?.position_quote?.position_list?.apply {
            if (isEmpty()) {
                return
            }
            deepAdapter.setPrices(get(0).bid_price, get(0).ask_price, flashFlag)
        }
    }

}
