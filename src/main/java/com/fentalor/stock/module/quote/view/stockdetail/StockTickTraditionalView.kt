/*
 * Shows the latest trade ticks for the selected stock in a fixed list, kept current from a watched
 * tick stream. Quote updates reach quoteInfoObserver; a request-sourced one with a new market
 * status rebuilds the stream through getTickData, which first cancels the old subscription.
 * Request snapshots go to the adapter's time-ordered cache through submitData, while pushes are
 * flattened, batched every 16 ms and merged through updateData. Both paths show only the newest
 * getTickCount() ticks, and lifecycle pause and resume stop and rebuild the subscription.
 */
package com.fentalor.stock.module.quote.view.stockdetail

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ItemTickTradeTraditionalBinding
import com.fentalor.stock.databinding.ViewStockTickTraditionalBinding
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel
import com.fentalor.stock.module.quote.stockquote.tickanddeal.TickDealActivity
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.StockUtils2
import com.fentalor.stock.utils.setOnSafeClick
import com.fentalor.stock.views.fixItemLayout.BaseFixAdapter
import com.fentalor.stock.views.fixItemLayout.BaseFixHolder
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.utils.DateUtil
import com.yx.basic.utils.Utils
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import com.yx.quote.domainmodel.model.quote.data.TickData
import com.yx.quote.domainmodel.stream.TickStream
import com.yxzq.support.skin.widget.SkinCompatConstraintLayout
import collection.CollectionUtils
import app.lorrerel.QuoteTextHelper
import feature.FeatureSwitch
import format.QuoteFormatter
import math.MathUtils
import quote.actions.QuoteSourceData
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.TreeMap
import java.util.concurrent.TimeUnit

/**
 * 交易明细，普通界面
 */
class StockTickTraditionalView(context: Context, attr: AttributeSet) :
        SkinCompatConstraintLayout(context, attr), LifecycleObserver {
    private val binding = ViewStockTickTraditionalBinding.inflate(LayoutInflater.from(context), this)
    private val tickAdapter by lazy { TickAdapter(context) }
    /**
     * Read once at construction; when on, getTickCount returns 5 whatever the quote permission.
     */
    private val isSupportBroker = FeatureSwitch.isEnabled(Feature.STOCK_BROKER_HOLD)
    /**
     * The single live stream subscription; each rebuild disposes it first, and onResume uses its
     * disposed state to decide whether to rebuild.
     */
    private var mTickDisposable: Disposable? = null

    /**
     * Must be set before quote updates arrive; while it or its stock is null, getTickData and the
     * click handler do nothing.
     */
    var viewModel: StockDetailViewModel? = null
    /**
     * Market status the stream was last built with; null until the first request-sourced quote, so
     * that first quote always triggers a fetch.
     */
    var marketStatus: Int? = null

    init {
        binding.tickLayout.adapter = tickAdapter
        // The full tick and deal page opens only for a quote permission of 2 or more on the
        // stock's market; lower levels ignore the click.
        binding.tickLayout.setOnSafeClick({
            val stock = viewModel?.stock
            if (stock != null &&
                    SingleManager.getUserInfo().getQuotePermission(stock.market) >= 2) {
                viewModel?.stock?.let { TickDealActivity.launch(context, it) }
            }
        })
    }

    val quoteInfoObserver = Observer<QuoteSourceData> {
        // Only request-sourced updates can rebuild the stream, with a missing status taken as 0;
        // every update, pushed or requested, refreshes the price base and previous close used for
        // display.
        if ("request" == it.source) {
            val quoteInfo = it.data as QuoteInfo?
            val status = quoteInfo?.market_status_info?.status ?: 0
            initTickDataOnce(status)
        }
        tickAdapter.setQuoteInfo(it.data as QuoteInfo?)
    }

    /**
     * Five rows when broker holdings are enabled or the quote passes the HK permission-three
     * check, otherwise 19; this count limits both the cached tail and getItemCount.
     */
    private fun getTickCount(): Int = if (isSupportBroker) {
        5
    } else if (viewModel?.quoteInfoLiveData?.value?.let { QuoteTextHelper.isHkQuotePermissionThree(it) } == true) {
        5
    } else {
        19
    }


    private fun getTickData() {
        viewModel?.stock?.let {
            var quoteRight: Int = SingleManager.getUserInfo().getQuotePermission(it.market)
            // A permission of 1 is treated as 0 when building the stream, and any level below 2
            // also turns off push subscription, so such users get only the requested snapshot.
            if (quoteRight == 1) {
                quoteRight = 0
            }
            // Ends the current subscription before the new stream is built, so the old stream
            // stops feeding the adapter.
            onPause()
            val stream: TickStream = QuoteManager.buildTickStream(
                    it, marketStatus ?: 0, 0L, 0L, getTickCount(), quoteRight)
            if (quoteRight < 2) {
                stream.setSubscribeEnable(false)
            }
            watchTickStream(stream)
        }
    }

    private fun watchTickStream(stream: TickStream) {
        if (mTickDisposable != null && !mTickDisposable!!.isDisposed) {
            mTickDisposable?.dispose()
        }
        // Only data-source events pass. On the main thread errors are dropped, a request event is
        // handed to submitData as a full snapshot and then dropped, and a push event passes only
        // if it carries ticks. Passing pushes are split into single ticks on the io scheduler,
        // gathered into 16 ms batches and merged on the main thread by updateData, giving one list
        // refresh per batch rather than per tick.
        mTickDisposable = QuoteModelHelper.getQuoteManager().beginWatchStream(stream)
                .filter(DataSourceFilter)
                .observeOn(AndroidSchedulers.mainThread())
                .filter { tickStream: TickStream? ->
                    if (tickStream?.error != null) {
                        return@filter false
                    }
                    if (tickStream?.isRequestSource == true) {
                        if (tickStream.datas != null) {
                            tickAdapter.submitData(tickStream.datas)
                        }
                        return@filter false
                    }
                    if (tickStream?.isPushSource == true) {
                        return@filter tickStream.datas != null && tickStream.datas.isNotEmpty()
                    }
                    false
                }
                .observeOn(Schedulers.io())
                .flatMap(FlattenTickStream)
                .buffer(16, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    tickAdapter.updateData(it)
                }, ErrorLogger)
    }

    /**
     * Rebuilds only when no status is stored yet or the new one differs; e.g. repeated updates
     * with status 2 fetch once, and a change to 3 fetches again.
     */
    private fun initTickDataOnce(status: Int?) {
        val oldStatus = marketStatus
        if (oldStatus == null || oldStatus != status) {
            marketStatus = status
            //刷新数据
            getTickData()
        }
    }

    /**
     * Also called by getTickData to end the old subscription before a new one starts.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        mTickDisposable?.dispose()
    }

    /**
     * Rebuilds only if a subscription existed and was disposed, so a resume before the first fetch
     * does nothing.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        if (mTickDisposable != null && mTickDisposable?.isDisposed == true) {
            getTickData()
        }
    }

    /**
     * Keeps every merged tick in a TreeMap keyed by tick key and ordered by TickKeyComparator, so
     * lastEntry is the newest tick; the rows shown are the newest getTickCount() values of that
     * map.
     */
    inner class TickAdapter(context: Context) : BaseFixAdapter<Any, BaseFixHolder>(context) {
        private val ticksByKey = TreeMap<String, TickData>(::compareByKey)
        private val riseColor = StockUtils2.getFallColor()
        private val fallColor = StockUtils2.getAppPriceColor()
        private val flatColor = ContextCompat.getColor(context, R.color.flat)
        private var riseIcon: Drawable?
        private var fallIcon: Drawable?
        private val flatIcon = ResUtils.getTopDrawable(R.drawable.ic_tick_flat)
        /**
         * These defaults stay until setQuoteInfo receives a quote carrying a price base and
         * previous close.
         */
        private var priceBase = 3
        private var prevClose = 0.0

        init {
            val colorMode = SingleManager.getUserInfo().lineColorHk
            // Color mode 2 selects the green rise and red fall icons; any other mode uses red rise
            // and green fall.
            val riseResId = if (colorMode == 2) R.drawable.ic_tick_rise_green else R.drawable.ic_tick_rise_red
            val fallResId = if (colorMode == 2) R.drawable.ic_tick_fall_red else R.drawable.ic_tick_fall_green
            riseIcon = ResUtils.getTopDrawable(riseResId)
            fallIcon = ResUtils.getTopDrawable(fallResId)
        }

        private fun compareByKey(key1: String, key2: String) = TickKeyComparator.compareTickTime(key1, key2)

        override fun onBindViewHolder(holder: BaseFixHolder?, position: Int, data: Any?) {
            bindItem(holder as TickViewHolder?, position, data)
        }

        fun setQuoteInfo(quoteInfo: QuoteInfo?) {
            // A null quote, or one without quote_data, keeps the previous close already stored.
            quoteInfo?.quote_data?.let { prevClose = it.pclose }
            if (quoteInfo != null) {
                priceBase = quoteInfo.price_base
            }
        }

        /**
         * At most getTickCount() rows are shown even if items holds more.
         */
        override fun getItemCount(): Int = MathUtils.minCount(getTickCount(), items.size)

        fun bindItem(holder: TickViewHolder?, position: Int, data: Any?) {
            holder?.bindTick(priceBase, prevClose, riseIcon, fallIcon, flatIcon,
                    riseColor, fallColor, flatColor, getItem(position) as TickData?)
        }

        /**
         * Takes a full request snapshot. The cache is cleared when the snapshot's newest tick is
         * later than the cached newest: cached newest 100 and snapshot times 120 down to 90 give
         * 120 > 100, so only the snapshot remains, while an equal or older snapshot is merged by
         * key. An empty snapshot clears the cache only if the cached newest tick is not from
         * today.
         */
        override fun submitData(data: MutableList<*>?) {
            if (data == null) {
                return
            }
            if (ticksByKey.size > 0) {
                val latestExistingTick = ticksByKey.lastEntry().value
                if (data.size > 0) {
                    val first: TickData = data[0] as TickData
                    val last: TickData = data[data.size - 1] as TickData
                    // Both ends are checked so the newest tick is found whether the list runs
                    // ascending or descending.
                    val latestNewTick = if (first.time >= last.time) first else last
                    if (latestExistingTick.time < latestNewTick.time) {
                        ticksByKey.clear()
                    }
                } else if (!DateUtil.isToday(latestExistingTick.time)) {
                    // 数据长度为0
                    ticksByKey.clear()
                }
            }
            (data as List<TickData>).forEach { ticksByKey[it.key] = it }
            // A tick with a key already cached overwrites that entry instead of adding a
            // duplicate; only the newest getTickCount() ticks go to the base adapter.
            val tails = CollectionUtils.takeLast(CollectionUtils.toList(ticksByKey.values), getTickCount())
            super.submitData(tails)
        }

        override fun onCreateViewHolder(parent: ViewGroup): TickViewHolder {
            val binding = ItemTickTradeTraditionalBinding.inflate(
                    LayoutInflater.from(context), parent, false)
            return TickViewHolder(binding)
        }

        /**
         * Pushed batches are merged without any clearing, then items is replaced with the newest
         * getTickCount() ticks and the whole list redraws.
         */
        fun updateData(data: MutableList<TickData>?) {
            if (data == null) {
                return
            }
            data.forEach { ticksByKey[it.key] = it }
            val tails = CollectionUtils.takeLast(CollectionUtils.toList(ticksByKey.values), getTickCount())
            items.clear()
            items.addAll(tails)
            notifyDataSetChanged()
        }

        inner class TickViewHolder(private val binding: ItemTickTradeTraditionalBinding) : BaseFixHolder(binding.root) {
            /**
             * Fills one row: time text, price formatted with priceBase and colored by StockUtils2
             * from price minus previous close, "--" for zero volume, and direction 1 or 2 giving
             * rise or fall color and icon, with any other value flat.
             */
            fun bindTick(priceBase: Int, prevClose: Double, riseIcon: Drawable?, fallIcon: Drawable?, flatIcon: Drawable?,
                         @ColorInt riseColor: Int, @ColorInt fallColor: Int, @ColorInt flatColor: Int, tickData: TickData?) {
                // A null tick leaves the row's views unchanged.
                tickData?.run tick@{
                    binding.run {
                        tvTime.text = DateUtil.formatQuoteTimeToHHmmss(this@tick.time)
                        tvPrice.text = Utils.reBuildNumWithoutZero(priceBase, this@tick.price)
                        StockUtils2.setPriceTextColor(this@tick.price - prevClose, tvPrice)
                        if (this@tick.volume == 0L) {
                            tvVolume.text = "--"
                        } else {
                            tvVolume.text = QuoteFormatter.formatCompactAmount(this@tick.volume.toDouble())
                        }
                        when (this@tick.direct) {
                            1 -> {
                                tvVolume.setTextColor(riseColor)
                                ivDirection.setImageDrawable(riseIcon)
                            }
                            2 -> {
                                tvVolume.setTextColor(fallColor)
                                ivDirection.setImageDrawable(fallIcon)
                            }
                            else -> {
                                tvVolume.setTextColor(flatColor)
                                ivDirection.setImageDrawable(flatIcon)
                            }
                        }
                    }
                }
            }
        }
    }
}
