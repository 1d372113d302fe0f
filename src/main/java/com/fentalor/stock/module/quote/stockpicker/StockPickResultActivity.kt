/*
 * Shows the stocks matching a set of screening conditions passed in by intent, in a sortable,
 * paged list. A single mutable query request is built in initBaseData and then reused: sorting,
 * refresh and load-more change its paging and sort fields before loadData runs it. The screen
 * switches between a browse mode, where tapping a row opens stock details and the confirm button
 * saves the screening as a strategy, and a multi-select mode, where checked rows can be added to
 * the optional-stock list. The results list, selection flags and mode are shared with the adapter,
 * and each change is followed by notifyDataSetChanged.
 */
package com.fentalor.stock.module.quote.stockpicker

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.google.gson.Gson
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityStockPickResultBinding
import com.fentalor.stock.module.quote.optional.views.LandTitleContainer
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.removeIfMatches
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.common.SingleManager
import com.yx.basic.common.callback.OnCommonCallback
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.stock.picker.StockPickerLoader
import com.yx.basic.model.http.api.stock.picker.request.EditStockPickRequest
import com.yx.basic.model.http.api.stock.picker.request.StockPickerQueryRequest
import com.yx.basic.model.http.api.stock.picker.response.GroupsBean
import com.yx.basic.model.http.api.stock.picker.response.ItemsBean
import com.yx.basic.model.http.api.stock.picker.response.QueryResponse
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.basic.utils.UIUtil
import com.yx.basic.utils.log.YXLog
import com.yx.quote.domainmodel.model.Stock
import feature.FeatureSwitch
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import optional.StockOptionHelper

class StockPickResultActivity : BaseBindActivity<ActivityStockPickResultBinding>(),
    LandTitleContainer.TitleStateListener, OnRefreshListener, OnLoadMoreListener {

    /**
     * Strategy id and name come from the intent; an id of 0 or less makes saving ask the user for
     * a new name instead of updating an existing strategy.
     */
    private var strategyName: String? = null
    private var strategyId = 0

    /**
     * When false, browse mode hides the confirm button and draws the select button without a
     * colored tint.
     */
    private var saveable = true

    /**
     * Holds the list query or the save call that is in flight; starting either one disposes the
     * previous one.
     */
    private var queryDisposable: Disposable? = null

    /**
     * One request object reused for every page load; from, size, sortKey and asc are changed in
     * place before each query.
     */
    @Volatile
    private var queryRequest = StockPickerQueryRequest()

    /**
     * Parsed lazily from a fixed JSON constant; only read when zhtOnly holds, to add or replace
     * the range condition on the request.
     */
    private val rangeGroup by lazy {
        Gson().fromJson(
            "{\"items\":[{\"key\":\"hsschk\",\"name\":\"\u9646\u80a1\u901a\",\"queryType\":0,\"queryValueList\":[{\"list\":[{\"isSelected\":true,\"key\":\"0\",\"name\":\"\u662f\",\"value\":\"1\"}]}],\"unitType\":0}],\"key\":\"range\",\"name\":\"\u80a1\u7968\u8303\u56f4\"}",
            GroupsBean::class.java
        )
    }
    /**
     * Column definitions shared by the header title container and the adapter; after initBaseData
     * the first three are always price, pctchng and netchng.
     */
    private val items = ArrayList<ItemsBean>()

    /**
     * The same list instance is passed to the adapter, so rows added, cleared or toggled here show
     * up after notifyDataSetChanged.
     */
    private val results = ArrayList<QueryResponse.ListBean>()
    /**
     * Lazy, so it takes queryRequest.market at first access; that happens in initBaseView, after
     * initBaseData has set the market.
     */
    private val adapter: StockPickerResultAdapter by lazy {
        StockPickerResultAdapter(this, results, items, queryRequest.market).apply {
            mode = this@StockPickResultActivity.mode
            setOnItemClickListener { position ->
                if (mode == 1) {
                    // Opens details with the whole loaded list so the user can page through it,
                    // for example market hk plus code 00700 gives the key hk00700.
                    StockDetailActivity.launcher.startWithStockList(
                        this@StockPickResultActivity,
                        ArrayList(results.map {
                            "${it.market}${it.code}"
                        }),
                        position
                    )
                } else {
                    // A null flag counts as unchecked, so the first tap sets it to true.
                    results[position].mChecked = !(results[position].mChecked ?: false)
                    adapter.notifyDataSetChanged()
                    updateSelectionState()
                }
            }
        }
    }

    /**
     * Created lazily, on the first add-to-optional action.
     */
    private val optionalHelper by lazy {
        StockOptionHelper(this, null)
    }

    /**
     * Runs after stocks are added; clicking the title bar's right view runs applyMode(1), which
     * leaves multi-select and clears the checks.
     */
    private val callback by lazy {
        OnCommonCallback<Any> {
            Tip.showToastRes(R.string.save_success)
            mViewBinding.titleBar.getRightView().performClick()
        }
    }
    /**
     * Lazy, and first read in initBaseData after the market is set; an earlier read would fix the
     * value using the default market.
     */
    private val zhtOnly by lazy {
        queryRequest.market == "hs" && FeatureSwitch.isEnabled(Feature.OPTIONAL_ZHT) && !FeatureSwitch.isEnabled(
            Feature.OPTIONAL_CN
        )
    }
    private var totalCount = 0
    private var mode = 1
    private var allSelected = false
    private var saved = false

    /**
     * The page size depends on quote permission: 20 when it equals 1, otherwise 30; load-more is
     * also turned off for permission 1 in initBaseView.
     */
    private fun computePageSize(): Int {
        return if (SingleManager.getUserInfo().getQuotePermission(queryRequest.market) == 1) 20 else 30
    }

    /**
     * Only stocks not already in the optional list count toward the limit. Example: 195 held, a
     * maximum of 200 and 8 new stocks gives 203 > 200, so a toast is shown and false is returned.
     */
    private fun checkOptStockLimit(stocks: List<Stock>): Boolean {
        val needToAddCount = stocks.count {
            !SingleManager.getOptStockManager().isOptStock(it)
        }

        val optionCount = SingleManager.getOptStockManager().getStockCount(0)
        val maxCount = GlobalSettingManager.get().getOptStockMax()
        if (optionCount + needToAddCount > maxCount) {
            Tip.showToastRes(R.string.addstock_photo_too_much)
            return false
        }
        return true
    }

    override fun initBaseData() {
        super.initBaseData()
        saveable = intent.getBooleanExtra("Saveable", true)
        strategyId = intent.getIntExtra("StrategyId", 0)
        strategyName = intent.getStringExtra("StrategyName")
        queryRequest.groups = intent.getParcelableArrayListExtra("options")
        // Flattens the items of every condition group into one column list; a missing groups extra
        // leaves it empty.
        items += queryRequest.groups?.flatMap {
            it.items
        } ?: emptyList()
        // Each of the three blocks moves an existing item to the front or inserts a new one. Since
        // they run netchng, pctchng, price, the final order starts with price, pctchng, netchng.
        items.find { it.key == "netchng" }?.also {
            items.remove(it)
            items.add(0, it)
        } ?: items.add(0, ItemsBean("netchng", ResUtils.getStringFromTop(R.string.optionalStockManager_change)))
        items.find { it.key == "pctchng" }?.also {
            items.remove(it)
            items.add(0, it)
        } ?: items.add(0, ItemsBean("pctchng", ResUtils.getStringFromTop(R.string.optionalStockManager_roc)))

        items.find { it.key == "price" }?.also {
            items.remove(it)
            items.add(0, it)
        } ?: items.add(0, ItemsBean("price", ResUtils.getStringFromTop(R.string.latest_price)))
        queryRequest.run {
            market = intent.getStringExtra("key_market") ?: "hk"
            // Index 1 is pctchng after the reordering above, so the first load sorts by that
            // column; reSetChildState(1, …) in initBaseView marks the same header.
            sortKey = this@StockPickResultActivity.items[1].key
            size = computePageSize()
            from = 0
        }
        // Replaces any existing hsschk item in the range group with the fixed one from rangeGroup,
        // or adds the whole rangeGroup when no range group exists.
        if (zhtOnly) {
            queryRequest.groups.find { group ->
                group.key == "range"
            }?.also { group ->
                group.items.removeIfMatches { it.key == "hsschk" }
                group.items.add(rangeGroup.items.first())
            } ?: queryRequest.groups.add(rangeGroup)
        }
    }

    override fun initBaseView() {
        super.initBaseView()
        mViewBinding.titleBar.getRightView()
            .setText(ResUtils.getStringFromTop(R.string.cancel))
        mViewBinding.titleBar.getRightView().visibility = View.GONE
        mViewBinding.stateLayout.emptyTextView.run {
            setText(R.string.result_empty)
            ResUtils.setTopDrawableFromRes(
                this@StockPickResultActivity, this, R.drawable.ic_search_empty,
                UIUtil.dip2px(120f), UIUtil.dip2px(120f)
            )
        }
        mViewBinding.stateLayout.setOnReloadListener {
            loadData()
        }
        // Load-more stays off when the market's quote permission is 1, so only the first page of
        // 20 can be shown.
        mViewBinding.refreshLayout.setEnableLoadMore(SingleManager.getUserInfo().getQuotePermission(queryRequest.market) != 1)
        mViewBinding.tvTotalCount.text =
            HtmlCompat.fromHtml(ResUtils.formatStringFromTop(R.string.total_stock_count_with_unit, 0), HtmlCompat.FROM_HTML_MODE_LEGACY)

        // The header is built from the same items list, so a header column index maps directly to
        // items in onStateChanged.
        mViewBinding.layoutHeader.titleContainer.run {
            bindTitleItems(this@StockPickResultActivity.items, this)
            setDoubleStatus(true)
            registerListener()
            reSetChildState(1, if (queryRequest.asc) 2 else 1)
            setChangeListener(this@StockPickResultActivity::onStateChanged)
        }
        mViewBinding.recyclerView.run {
            setBackgroundColor(ResUtils.getColorFromTop(R.color.mainBackground))
            layoutManager = LinearLayoutManager(this@StockPickResultActivity)
            adapter = this@StockPickResultActivity.adapter
        }
        bindListeners()
        // Starts in browse mode before the first load, so loaded rows start unchecked.
        applyMode(1)
        loadData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        loadData()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {

        // Going back to offset 0 makes loadData clear the old rows when the first page arrives.
        queryRequest.run {
            size = computePageSize()
            from= 0
        }
        loadData()
    }

    private fun bindListeners() {
        mViewBinding.refreshLayout.setOnRefreshListener(this)
        mViewBinding.refreshLayout.setOnLoadMoreListener(this)
        mViewBinding.tvConfirm.setOnClickListener {
            if (mode == 1) {
                // An existing strategy is updated with type 1 under its own name; otherwise a
                // dialog asks for a name and saves a new one with type 0.
                if (strategyId > 0) {
                    saveStockPick(1, queryRequest.market, strategyId, strategyName, queryRequest.groups)
                } else {
                    Tip.showFullStyledDialog(
                        this,
                        getString(R.string.stock_picker_title),
                        null,
                        getString(R.string.hint_input_name),
                        ResUtils.getStringFromTop(R.string.stock_pick_record_tips),
                        12,
                        {
                            saveStockPick(0, queryRequest.market, 0, it, queryRequest.groups)
                        },
                        null,
                        null,
                        false,
                        ResUtils.getStringFromTop(R.string.name_can_not_be_empty)
                    ).run {
                        (getView(R.id.tv_confirm) as TextView).setText(ResUtils.getStringFromTop(R.string.save))
                    }
                }
            } else {
                // Multi-select mode: only checked rows become Stock objects to add.
                val stocks = results.filter {
                    it.mChecked ?: false
                }.map {
                    Stock.newStock(it.market, it.code, it.name)
                }.toList()
                if (checkOptStockLimit(stocks)) {
                    optionalHelper.addStocks(stocks, 0, callback)
                }

            }
        }
        // The same button enters multi-select from browse mode and toggles select-all while in
        // multi-select mode.
        mViewBinding.tvSelect.setOnClickListener {
            if (mode == 1) {
                applyMode(2)
            } else {
                setAllSelected(!allSelected)
            }
            updateSelectionState()
        }
        mViewBinding.ivSelectAll.setOnClickListener {
            // The select-all icon reuses the select button's handler, so both follow one path.
            mViewBinding.tvSelect.performClick()
        }
        mViewBinding.titleBar.getRightView().setOnClickListener {
            applyMode(1)
        }
    }

    private fun updateSelectionState() {

        // With no rows nothing is unchecked, so allSelected becomes true, while the confirm button
        // stays disabled because no row is checked.
        val noSelectCount = results.count { !(it.mChecked ?: false) }
        allSelected = noSelectCount == 0
        mViewBinding.ivSelectAll.isSelected = allSelected
        mViewBinding.tvConfirm.run {
            text = ResUtils.formatStringFromTop(
                R.string.add_to_group_unit,
                results.count { it.mChecked == true }
            )
            visibility = View.VISIBLE
            isEnabled = results.any {
                it.mChecked ?: false
            }
            setTextColor(ResUtils.getColorFromTop(R.color.white))
            // Sets isEnabled again and tints the background to match it.
            setViewEnabled(this, isEnabled)
        }

    }

    private fun setViewEnabled(view: View, enable: Boolean) {
        view.isEnabled = enable
        view.backgroundTintList =
            ColorStateList.valueOf(
                ResUtils.getColorFromTop(
                    if (view.isEnabled) R.color.colorPrimary else R.color.btnColorDisable
                )
            )
    }

    /**
     * The tapped header column picks the sort key from items at the same index; state 2 means
     * ascending. Refreshing restarts paging from offset 0.
     */
    override fun onStateChanged(status: Int, state: Int) {
        queryRequest.run {
            this.asc = state == 2
            sortKey = this@StockPickResultActivity.items[status].toSortKey()
        }

       onRefresh(mViewBinding.refreshLayout)
    }

    private fun loadData() {
        // Disposing runs the old query's doFinally, which sets from to results.size. Saving and
        // restoring from stops that from overwriting a reset to 0 made by refresh or sorting.
        val requestedFrom = queryRequest.from
        queryDisposable?.dispose()
        queryRequest.from = requestedFrom
        queryDisposable = StockPickerLoader().query(queryRequest)
            .compose(bindToLifecycle())
            .doFinally {
                if (mode == 2) {
                    updateSelectionState()
                }
                mViewBinding.tvTotalCount.text = HtmlCompat.fromHtml(
                    ResUtils.formatStringFromTop(R.string.total_stock_count_with_unit, totalCount), HtmlCompat.FROM_HTML_MODE_LEGACY)
                // The next page starts after the rows already held. Example: a total of 45 and
                // pages of 20 give offsets 20, then 40, then 45, which equals the total and ends
                // load-more.
                queryRequest.from = results.size
                if (queryRequest.from == totalCount) {
                    adapter.setShowNoMore(true)
                    mViewBinding.refreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    adapter.setShowNoMore(false)
                    mViewBinding.refreshLayout.finishLoadMore()
                }
                mViewBinding.refreshLayout.finishRefresh()
            }
            .subscribe(Consumer {
                if (it.isSuccess) {
                    totalCount = it.data.count
                    // Offset 0 means a fresh first page, so old rows are dropped; other offsets
                    // append.
                    if (queryRequest.from == 0) {
                        results.clear()
                    }
                    // New rows take the current select-all state, so select-all also covers pages
                    // loaded later.
                    results.addAll(it.data.list!!.onEach { bean ->
                        bean.mChecked = allSelected
                    })

                    adapter.notifyDataSetChanged()
                    if (results.isNotEmpty()) {
                        mViewBinding.stateLayout.showSuccessView()
                    } else {
                        mViewBinding.stateLayout.showEmptyView()
                    }
                } else {
                    // A failed page keeps the rows already shown; the error view appears only when
                    // nothing is loaded.
                    if (results.isEmpty()) {
                        mViewBinding.stateLayout.showErrorView()
                    }
                }
            }, {
                Tip.showCopiedToast(R.string.network_error)
                YXLog.e(TAG, it.localizedMessage)
                if (results.isEmpty()) {
                    mViewBinding.stateLayout.showErrorView()
                }
            })

    }

    /**
     * Uses the same disposable as the list query, so saving cancels any page load in flight, and
     * that load's doFinally still ends the refresh and load-more indicators.
     */
    private fun saveStockPick(type: Int, market: String, strategyId: Int, strategyName: String?, groups: List<GroupsBean>?) {
        queryDisposable?.dispose()
        queryDisposable = StockPickerLoader().queryEdit(
            EditStockPickRequest(
                type, market, strategyId, strategyName,
                groups
            )
        )
            .compose(WithLoading(this))
            .compose(bindToLifecycle())
            .subscribe(Consumer {
                if (it.isSuccess) {
                    Tip.showToastRes(R.string.save_success)
                    // Marking the screen as saved makes applyMode(1) show the saved label and
                    // disable the confirm button.
                    saved = true
                    applyMode(1)
                } else {
                    Tip.showToastRes(R.string.save_fail)
                }
            }, {
                Tip.showToastRes(R.string.save_fail)
            })
    }

    /**
     * mode: 1浏览,2多选
     */
    private fun applyMode(mode: Int) {
        // The adapter gets the new mode at the end and is redrawn, so row rendering and click
        // handling follow it.
        this.mode = mode
        (mViewBinding.layoutHeader.tvName.layoutParams as RelativeLayout.LayoutParams).apply {
            if (this@StockPickResultActivity.mode == 1) {
                marginStart = UIUtil.dip2px(12f)
                mViewBinding.titleBar.getRightView().visibility = View.GONE
                mViewBinding.tvSelect.setText(
                    ResUtils.getStringFromTop(
                        if (saveable) R.string.add_stock_to_opstock else R.string.select_stock_to_opstock
                    )
                )
                mViewBinding.tvSelect.gravity = Gravity.CENTER
                if (saveable) {
                    mViewBinding.tvSelect.backgroundTintList =
                        ColorStateList.valueOf(ResUtils.getColorFromTop(R.color.colorPrimary))
                } else {
                    mViewBinding.tvSelect.backgroundTintList =
                        ColorStateList.valueOf(
                            Color.TRANSPARENT
                        )
                }
                mViewBinding.ivSelectAll.visibility = View.GONE

                // Returning to browse mode clears every check, so a later multi-select starts
                // empty.
                setAllSelected(false)
                mViewBinding.tvConfirm.apply {
                    text = ResUtils.getStringFromTop(if (saved) R.string.saved else R.string.save)
                    setTextColor(ResUtils.getColorFromTop(R.color.white))
                    visibility = if (saveable) View.VISIBLE else View.GONE
                    setViewEnabled(this, !saved)
                }
            } else {
                marginStart = UIUtil.dip2px(42f)
                mViewBinding.tvSelect.text = getString(R.string.select_all_complete)
                mViewBinding.tvSelect.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                mViewBinding.tvSelect.backgroundTintList =
                    ColorStateList.valueOf(ResUtils.getColorFromTop(R.color.transparent))
                mViewBinding.titleBar.getRightView().visibility = View.VISIBLE
                mViewBinding.ivSelectAll.visibility = View.VISIBLE
                // Refreshes the confirm button's count and enabled state for the current checks.
                updateSelectionState()
            }

            // The layout params are assigned back so the changed margin is applied to the view.
            mViewBinding.layoutHeader.tvName.layoutParams = this
        }
        adapter.mode = this.mode
        adapter.notifyDataSetChanged()
    }

    private fun setAllSelected(selected: Boolean) {
        // Sets every loaded row's flag; rows loaded later take the same value in loadData.
        allSelected = selected
        mViewBinding.ivSelectAll.isSelected = allSelected
        results.forEach {
            it.mChecked = allSelected
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * The extra keys written here must match those read in initBaseData; a null market falls back
     * to hk there.
     */
    companion object Launcher {
        fun start(
            context: Context, options: ArrayList<GroupsBean>, strategyId: Int,
            strategyName: String?, market: String?, saveable: Boolean
        ) {
            context.startActivity(
                Intent(context, StockPickResultActivity::class.java)
                    .putParcelableArrayListExtra("options", options)
                    .putExtra("StrategyId", strategyId)
                    .putExtra("StrategyName", strategyName)
                    .putExtra("key_market", market)
                    .putExtra("Saveable", saveable)
            )
        }
    }
}
