/*
 * Shows commodity categories and their stocks in a three-column grid, loaded once over HTTP and
 * then kept current by a realtime quote stream. loadCommodityList flattens the response into the
 * shared items list: each category header, then its stocks, then FillerItem padding, and finally
 * one empty-string placeholder. The adapter, the span lookup and CommodityItemDecoration all read
 * that list by position. After a successful load, subscribeRealtime opens a watch stream that
 * patches matching stock entries in place and refreshes single rows. Pull-to-refresh and
 * visibility changes dispose that stream and reopen it, and watchDisposable holds the current
 * subscription.
 */
package com.fentalor.stock.module.quote.market

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentCommodityBinding
import com.fentalor.stock.databinding.ItemCommodityStockBinding
import com.fentalor.stock.databinding.ItemCommodityTitleBinding
import com.fentalor.stock.module.quote.market.view.CommodityItemDecoration
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader
import com.fentalor.stock.utils.GlideUtil
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.recycler.SlimAdapter
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.base.feature.INetStateable
import com.yx.basic.common.SingleManager
import com.yx.basic.common.UserManager
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.model.optstock.api.response.CommodityResponse
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.basic.utils.Utils
import com.yx.basic.utils.log.YXLog
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.stream.RealtimeStream
import com.trello.rxlifecycle4.android.FragmentEvent
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Predicate
import kotlin.math.max
import observer.ResponseObserver
import format.QuoteFormatter.getColorForChange
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class CommodityFragment: BaseBindFragment<FragmentCommodityBinding>(), OnRefreshListener, INetStateable {

    /**
     * The lazy block attaches to the recycler view, so its first access must come after the view
     * binding exists. Here that first access is a notifyDataSetChanged after a load or a
     * user-change event.
     */
    val adapter: SlimAdapter by lazy {
        SlimAdapter.create()
            .register(R.layout.item_commodity_title, CommodityResponse.CommodityCategory::class.java) { data, injector ->
                val binding = ItemCommodityTitleBinding.bind(injector.itemView())
                // An empty or null white image shows the default drawable at once. Otherwise Glide
                // loads getImageUrl and falls back to the same drawable on error.
                if (data.bgImage.white.isNullOrEmpty()) {
                    binding.ivBackground.setImageResource(R.drawable.ic_commodity_default)
                } else {
                    GlideUtil.loadWithError(context, data.bgImage.getImageUrl(),
                        R.drawable.ic_commodity_default,
                        binding.ivBackground)
                }
                binding.tvName.text = data.name
                binding.root.setOnClickListener {
                    // Opens the ranking screen for the US market, descending with sort type 1. The
                    // category code is prefixed, so code "X" gives platecode "COMMODITY_X".
                    val intent = Intent(mActivity, StockRankListActivity::class.java)
                    intent.putExtra("market", "us")
                        .putExtra("SORT_TYPE", 1)
                        .putExtra("SORT_ASC", false)
                        .putExtra("platecode", "COMMODITY_" + data.code)
                        .putExtra("title", data.name)
                    mActivity.startActivity(intent)
                }
            }
            .register(R.layout.item_commodity_stock, CommodityResponse.CommodityStock::class.java) { data, injector ->
                injector.itemView().visibility = View.VISIBLE
                // Rows are recycled between stocks and fillers, which share this layout and set it
                // invisible, so the visibility reset just above must run on every bind.
                val binding = ItemCommodityStockBinding.bind(injector.itemView())
                binding.tvName.text = data.showName
                // A null roc is treated as 0.0 for colour, so price, change and ratio share one
                // colour even before the first quote.
                val color = getColorForChange(data.roc ?: 0.0)
                binding.tvPrice.setTextColor(color)
                binding.tvChange.setTextColor(color)
                binding.tvChangeRatio.setTextColor(color)
                // Each null field shows "--". Price and change are formatted with the item's
                // priceBase, while the ratio uses 2 and gets a "%" suffix.
                binding.tvPrice.text = if (data.price == null) "--" else Utils.reBuildNum(
                        data.priceBase, data.price)
                binding.tvChange.text = if (data.roc == null) "--" else Utils.reBuildNumWidthSign(
                        data.priceBase, data.roc)
                binding.tvChangeRatio.text =  if (data.rorRatio == null) "--" else Utils.reBuildNumWidthSign(
                        2, data.rorRatio) + "%"
                binding.root.setOnClickListener {
                    StockDetailActivity.launcher.startWithSecuId(
                        mActivity, Stock.newStock(data.market, data.symbol)
                    )
                }
            }
            // filler cells keep the stock layout but stay invisible
            .register(R.layout.item_commodity_stock, CommodityFragment.FillerItem::class.java) { data, injector ->
                injector.itemView().visibility = View.INVISIBLE
            }
            .register(R.layout.item_place_holder, String::class.java) { data, injector ->

            }
            .attachTo(mViewBinding.recyclerView)
            .updateData(items)
    }
    /**
     * This list is mutated in place and never reassigned, because the span lookup, the item
     * decoration and the realtime handler all index into the same instance.
     */
    val items: MutableList<Any> = mutableListOf()

    /**
     * Holds the one live realtime subscription so that it can be disposed before a new one starts
     * or when the fragment is hidden.
     */
    private var watchDisposable: Disposable? = null

    override fun initBaseView(view: View) {
        super.initBaseView(view)
        // The loading view stays until the first response arrives, and a reload from the error
        // view repeats the same request.
        mViewBinding.statusLayout.showLoadingView()
        mViewBinding.statusLayout.setOnReloadListener {
            mViewBinding.statusLayout.showLoadingView()
            loadCommodityList()
        }
        // A user change triggers a full rebind of the rows until the fragment is destroyed. Events
        // are delivered on the main thread because they touch the adapter.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, UserManager.UserChangeEvent::class.java,
                FragmentEvent.DESTROY)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<UserManager.UserChangeEvent>() {
                override fun onNext(event: UserManager.UserChangeEvent) {
                    adapter.notifyDataSetChanged()
                }
            })
        mViewBinding.refreshLayout.setOnRefreshListener(this)
        // Stocks and fillers take 1 of the 3 spans; headers and the placeholder take all 3. For
        // example, a category with 4 stocks lays out as a header row, a row of 3 stocks, and a row
        // of 1 stock plus 2 fillers.
        val layoutManager = GridLayoutManager(context, 3)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(pos: Int): Int {
                return if(items[pos] is CommodityResponse.CommodityStock || items[pos] is CommodityFragment.FillerItem) 1 else 3
            }

        }
        mViewBinding.recyclerView.layoutManager = layoutManager
        mViewBinding.recyclerView.addItemDecoration(CommodityItemDecoration(items))
        // With no animator, the frequent notifyItemChanged calls from quote updates redraw rows
        // without change animations.
        mViewBinding.recyclerView.itemAnimator = null
        loadCommodityList()
    }

    override fun keepContentView(): Boolean {
        return true
    }

    private fun loadCommodityList() {
        val loader = NewsHttpLoader()
        // The request is bound to the fragment lifecycle, so its callbacks stop once that
        // lifecycle ends.
        loader.getCommodityList()
            .compose(bindToLifecycle())
            .subscribe(object : ResponseObserver<BaseResponse<*>>() {
                // On failure the refresh indicator stops. The error view is shown only when
                // nothing is displayed yet, so earlier data stays on screen.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    mViewBinding.refreshLayout.finishRefresh(false)
                    if(items.isEmpty()) {
                        mViewBinding.statusLayout.showErrorView()
                    }
                }

                override fun onNext(response: BaseResponse<*>) {
                    super.onNext(response)
                    // The data is treated as a success only when the flag is set and both the data
                    // and its list are present. Anything else goes to the toast branch below.
                    if(response.isSuccess() && response.data != null && (response.data as CommodityResponse).list != null) {
                        mViewBinding.refreshLayout.finishRefresh(true)
                        // The list is cleared only after a usable response, so a failed refresh
                        // keeps the old rows.
                        items.clear()
                        (response.data as CommodityResponse).list.forEach {
                            items.add(it)
                            items.addAll(it.stocks)
                            // pad each category's last row up to the 3-column grid
                            when(it.stocks.size % 3) {
                                // Here a remainder of 1 needs 2 fillers. For example, 7 stocks
                                // gives 7 % 3 = 1, so 2 fillers bring the count to 9 cells. A
                                // remainder of 0, including a category with no stocks, adds
                                // nothing.
                                1-> {
                                    items.add(FillerItem())
                                    items.add(FillerItem())
                                }
                                2-> {
                                    items.add(FillerItem())
                                }
                                else-> {

                                }
                            }
                        }
                        // The list is empty only when the response has no categories, because
                        // every category adds at least its header.
                        if(items.isEmpty()) {
                            mViewBinding.statusLayout.showEmptyView()
                        } else {
                            // The trailing empty string binds the full-width placeholder layout as
                            // the last row.
                            items.add("")
                            adapter.notifyDataSetChanged()
                            // Only real stocks are watched; headers, fillers and the placeholder
                            // are filtered out by type.
                            val stockList = items.filterIsInstance<CommodityResponse.CommodityStock>()
                            subscribeRealtime(stockList.map { stock->
                                Stock.newStock(stock.market, stock.symbol)
                            })
                            mViewBinding.statusLayout.showSuccessView()
                        }
                    } else {
                        Tip.showErrorToast(response.msg)
                        mViewBinding.refreshLayout.finishRefresh(false)
                        if(items.isEmpty()) {
                            mViewBinding.statusLayout.showErrorView()
                        }
                    }
                }

            })
    }

    /**
     * An empty list returns early without disposing the current subscription.
     */
    fun subscribeRealtime(data: List<Stock>) {
        if (data.isEmpty()) {
            return
        }
        // Duplicates are dropped through Stock equality while first-seen order is kept, so a stock
        // listed under two categories is watched once.
        val sortedData: List<Stock> = data.toSet().toList()
        YXLog.d(TAG, sortedData.size.toString())
        YXLog.d(TAG, data.size.toString())
        val permission = SingleManager.getUserInfo().usQuotePermission
        // A US quote permission below 2 selects the delayed setting and the delayed refresh
        // frequency, and the permission itself is passed to the stream builder.
        val needDelay = permission < 2
        val freq: Int = if (!needDelay) {
            GlobalSettingManager.get().quoteResendFreq
        } else {
            GlobalSettingManager.get().delayQuoteRealtimeFreq
        }
        // The previous stream is disposed first so that two streams never update the same rows.
        watchDisposable?.dispose()
        // Only stream results that are both from the data source and successful reach the handler,
        // and they arrive on the main thread.
        watchDisposable = QuoteModelHelper.getQuoteManager()
            .beginWatchStream(
                QuoteManager.buildRealtimeStream(
                    sortedData,
                    1,
                    !needDelay,
                    permission
                ), freq
            )
            .filter(DataSourcePredicate)
            .filter(SuccessPredicate)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<RealtimeStream> {
                override fun accept(t: RealtimeStream) {
                    // Each quote scans every item and matches market plus symbol against the
                    // stream's code, so a stock shown in several categories updates every matching
                    // row. A negative price_base is clamped to 0 before formatting.
                    t.infos.forEach { info->
                        items.forEachIndexed { index, item ->
                            if(item is CommodityResponse.CommodityStock && item.market == info.stock.market && item.symbol == info.stock.code) {
                                item.price = info.quote_data.now
                                item.roc = info.quote_data.change
                                item.rorRatio = info.quote_data.roc
                                item.priceBase = max(0, info.price_base)
                                adapter.notifyItemChanged(index)
                            }
                        }
                    }
                }
            }, object : Consumer<Throwable> {
                // Errors are only logged. An error ends the stream, and quotes resume only at the
                // next subscribeRealtime call.
                override fun accept(throwable: Throwable) {
                    YXLog.v(TAG, throwable.toString())
                }
            })
    }

    override fun onNetStateChanged(netConnected: Boolean) {
        // On reconnect the list reloads only while the fragment is showing.
        if (netConnected && isShowing) {
            loadCommodityList()
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // The stream is dropped during refresh, and a new one is opened by a successful load.
        watchDisposable?.dispose()
        loadCommodityList()
    }

    /**
     * Becoming visible resubscribes from the current items, and this does nothing before the first
     * load because the list is then empty. Becoming hidden stops quote traffic.
     */
    override fun onVisibleChange(visible: Boolean) {
        super.onVisibleChange(visible)
        if (visible) {
            val stockList = items.filterIsInstance<CommodityResponse.CommodityStock>()
                .map {
                    Stock.newStock(it.market, it.symbol)
                }
            subscribeRealtime(stockList)
        } else watchDisposable?.dispose()
    }

    /**
     * Used by the stream filter so that unsuccessful results never reach the row updater.
     */
    private object SuccessPredicate : Predicate<RealtimeStream> {
        override fun test(stream: RealtimeStream): Boolean {
            return stream.isSuccessed
        }
    }

    /**
     * Used by the stream filter to pass only results flagged as data-source updates.
     */
    private object DataSourcePredicate : Predicate<RealtimeStream> {
        override fun test(stream: RealtimeStream): Boolean {
            return stream.isDataSource
        }
    }

    // empty grid cell used to fill incomplete rows
    class FillerItem

}
