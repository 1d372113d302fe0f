/*
 * Lets the user search for stocks, pick up to three, and compare their K-line charts in one
 * MultiKlineView. Typing in the search box runs a stock-stream search, and its results fill
 * searchResults. Tapping a row adds it to or removes it from selectedStocks, and both lists share
 * the isSelected flag on each CompareStock. Every change to the selection first re-checks the US
 * index permission gate in updatePermissionView. Only when that gate stays hidden does
 * getMultiKlineData request K-lines for each selected stock, store them by selection index, and
 * pass them to the chart.
 */
package com.fentalor.stock.module.quote.kcompare

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import app.lorrerel.QuoteTextHelper
import compare.CompareStock
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.MultiKlineActivity
import com.fentalor.stock.module.quote.view.MultiKlineView
import com.fentalor.stock.module.user.LoginActivity
import com.fentalor.stock.module.user.UsQuoteStatementActivity
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.SimpleTextWatcher
import com.fentalor.stock.views.state.StateLayout
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.common.rx.SingleNextObserver
import com.yx.basic.model.http.engine.base.RxSchedulers
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.quote.conduct.http.QuoteHttpLoader
import com.yx.quote.conduct.http.api.response.KLineResponse
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.data.KLineData
import com.yx.quote.domainmodel.stream.StocksStream
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit
import theme.ThemeManager
import router.AppRouter

class KCompareSelectActivity : BaseActivity() {
    companion object {
        /**
         * Intent extra with the stock id to preselect; when it is missing or null, the screen
         * opens with nothing selected.
         */
        const val KEY_STOCK_ID = "key_stock_id"

        @JvmStatic
        fun start(context: Context, stockId: String?) {
            val intent = Intent(context, KCompareSelectActivity::class.java)
            intent.putExtra(KEY_STOCK_ID, stockId)
            context.startActivity(intent)
        }
    }

    private val searchKeyEt by lazy {
        findViewById<EditText>(R.id.search_key_et)
    }
    private val searchClearIv by lazy {
        findViewById<ImageView>(R.id.search_clear_iv)
    }
    private val rvStockSearch by lazy {
        findViewById<RecyclerView>(R.id.rv_stock_search)
    }
    private val rvStockSelected by lazy {
        findViewById<RecyclerView>(R.id.rv_stock_selected)
    }
    private val tvEmpty by lazy {
        findViewById<View>(R.id.tv_empty)

    }
    private val groupSelectedTitle by lazy {
        findViewById<Group>(R.id.group_selected_title)
    }
    private val multiKlineView by lazy {
        findViewById<MultiKlineView>(R.id.multi_kline_view)
    }
    private val ivToLand by lazy {
        findViewById<ImageView>(R.id.iv_to_land)
    }
    private val stateLayout by lazy {
        findViewById<StateLayout>(R.id.state_layout)
    }
    private val noPermissionLayout by lazy { findViewById<View>(R.id.no_permission_layout) }
    private val bgIv by lazy {
        findViewById<ImageView>(R.id.bg_iv)
    }
    private val tipsTv by lazy {
        findViewById<TextView>(R.id.tips_tv)
    }
    private val btnTv by lazy {
        findViewById<TextView>(R.id.btn_tv)
    }


    /**
     * Backing list for the search adapter; it is replaced in place, so the adapter keeps the same
     * list instance.
     */
    private val searchResults = mutableListOf<CompareStock>()
    /**
     * Order matters: a stock's position here is its key in klineDataMap and its place in the list
     * passed to the chart.
     */
    private val selectedStocks = mutableListOf<CompareStock>()

    private lateinit var selectedAdapter: KSearchAdapter
    private lateinit var searchAdapter: KSearchAdapter
    private var quoteHttpLoader: QuoteHttpLoader = QuoteModelHelper.getQuoteHttpLoader()
    /**
     * Keys are indexes into selectedStocks, so the map is rebuilt whenever the selection changes.
     */
    private var klineDataMap = mutableMapOf<Int, List<KLineData>>()
    /**
     * Last search subscription, used both to cancel a running search and to decide whether the
     * next one is debounced.
     */
    private var searchDisposable: Disposable? = null
    override fun initBaseView() {
        super.initBaseView()
        searchClearIv.setOnClickListener { clearSearch() }
        btnTv.setOnClickListener { onBtnClick() }
        // Non-empty text starts a search; emptying the box cancels any pending search, clears the
        // results and shows the empty hint.
        searchKeyEt.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(s)) {
                    searchClearIv.visibility = View.VISIBLE
                    search(s.toString())
                } else {
                    searchClearIv.visibility = View.GONE
                    searchDisposable?.dispose()
                    tvEmpty.visibility = View.VISIBLE
                    searchResults.clear()
                    searchAdapter.setDataList(searchResults)
                    searchAdapter.notifyDataSetChanged()
                }
            }
        })
        // The chart and the landscape icon both open the full-screen comparison with a copy of the
        // current selection.
        multiKlineView.setOnClickListener {
            MultiKlineActivity.start(
                this,
                ArrayList(selectedStocks.map { stock -> stock.stock }))
        }
        ivToLand.setOnClickListener {
            MultiKlineActivity.start(
                this,
                ArrayList(selectedStocks.map { stock -> stock.stock }))
        }
        initSearchList()
        initSelectedList()
    }

    private fun clearSearch() {
        searchKeyEt.setText("")
    }


    private fun initSearchList() {
        searchAdapter = KSearchAdapter(this)
        rvStockSearch.adapter = searchAdapter
        // Toggles the tapped result; the same CompareStock object goes into selectedStocks, so its
        // flag is what both lists render.
        searchAdapter.setOnItemClickListener { position, baseInfo: CompareStock ->
            if (baseInfo.isSelected) {
                selectedStocks.remove(baseInfo)
                baseInfo.isSelected = false
            } else {
                // With three already selected, a fourth tap only shows a toast and changes
                // nothing; deselecting is never blocked.
                if (selectedStocks.size >= 3) {
                    Tip.showToastRes(R.string.charts_stock_select_max)
                    return@setOnItemClickListener
                }
                selectedStocks.add(baseInfo)
                baseInfo.isSelected = true
            }
            searchAdapter.notifyDataSetChanged()
            selectedAdapter.setDataList(selectedStocks)
            selectedAdapter.notifyDataSetChanged()
            groupSelectedTitle.visibility = if (selectedStocks.isEmpty()) View.GONE else View.VISIBLE
            stateLayout.visibility = if (selectedStocks.isEmpty()) View.GONE else View.VISIBLE

            // While the permission prompt is visible, no K-line data is fetched for the new
            // selection.
            if (updatePermissionView()) {
                return@setOnItemClickListener
            }
            getMultiKlineData()
        }
    }

    private fun initSelectedList() {
        // The preselected stock is added before the selected adapter exists, so its first chart
        // request starts during view setup.
        val keyStockId = intent.getStringExtra(KEY_STOCK_ID)
        val defaultStock = if (keyStockId != null) {
            Stock.newStock(keyStockId)
        } else null
        if (defaultStock != null) {
            selectedStocks.add(CompareStock(defaultStock).also { stock -> stock.isSelected = true })
            stateLayout.visibility = if (selectedStocks.isEmpty()) View.GONE else View.VISIBLE
            getMultiKlineData()
        }

        selectedAdapter = KSearchAdapter(this)
        selectedAdapter.setDataList(selectedStocks)
        rvStockSelected.adapter = selectedAdapter
        // Tapping a selected stock removes it; the matching search row, found with ==, is unticked
        // so the search list stays consistent.
        selectedAdapter.setOnItemClickListener { position, kStock: CompareStock ->
            selectedStocks.remove(kStock)
            selectedAdapter.setDataList(selectedStocks)
            selectedAdapter.notifyDataSetChanged()
            searchResults.find { it == kStock }?.isSelected = false
            searchAdapter.notifyDataSetChanged()
            groupSelectedTitle.visibility = if (selectedStocks.isEmpty()) View.GONE else View.VISIBLE
            stateLayout.visibility = if (selectedStocks.isEmpty()) View.GONE else View.VISIBLE

            if (updatePermissionView()) {
                return@setOnItemClickListener
            }
            getMultiKlineData()
        }
    }


    /**
     * Does nothing when no stock is selected, leaving the chart with its last data.
     */
    private fun getMultiKlineData() {
        if (selectedStocks.isEmpty()) {
            return
        }
        val httpCallList = ArrayList<Observable<QuoteHttpResponse<KLineResponse>>>()
        // Each selected stock gets an empty slot first, e.g. A and B give {0:[], 1:[]}, so a stock
        // whose response has no data still keeps its index.
        klineDataMap.clear()
        selectedStocks.forEachIndexed { index, kStock ->
            httpCallList.add(
                quoteHttpLoader.queryKLineDatas(
                    kStock.stock,
                    "7",
                    "0",
                    "1",
                    "220",
                    SingleManager.getUserInfo()
                        .getQuotePermission(kStock.stock.market)
                )
            )
            klineDataMap[index] = emptyList()
        }
        if (httpCallList.isEmpty()) {
            return
        }
        stateLayout.showLoadingView()

        // mergeDelayError lets every request finish. If any one fails, onError runs after the rest
        // and onComplete does not, so the chart is not updated.
        Observable.mergeDelayError(httpCallList).compose(RxSchedulers.io_main())
            .subscribe(object : NextObserver<QuoteHttpResponse<KLineResponse>>() {
                override fun onNext(t: QuoteHttpResponse<KLineResponse>) {
                    super.onNext(t)
                    val chartsResp = t.data.let {
                        it?.toKLineDatas()
                    }
                    if (chartsResp != null) {
                        // Merged responses arrive in completion order, so each is matched back to
                        // its selection index by code and market, not by arrival.
                        val index = selectedStocks.indexOfFirst { stock ->
                            stock.stock.code == t.data.code && stock.stock.market == t.data.market
                        }
                        if (index >= 0) {
                            klineDataMap.put(index, chartsResp)
                        }
                    }
                }

                override fun onError(error: Throwable) {
                    super.onError(error)
                    stateLayout.showErrorView()
                }

                override fun onComplete() {
                    super.onComplete()
                    stateLayout.showSuccessView()
                    multiKlineView.setKLineNode(klineDataMap, selectedStocks.map { stock -> stock.stock })
                }
            })
    }

    private fun search(keyword: String?) {
        // Drops calls whose keyword no longer matches the box, such as one issued before further
        // typing.
        if (!TextUtils.equals(keyword, searchKeyEt.text.toString())) return
        searchAdapter.keyword = keyword
        var delayMillis: Long = 0
        // Debounce: only when the previous search is still running is it cancelled and the new
        // request delayed by 200 ms. A first search, or one after the previous finished, starts at
        // once.
        if (searchDisposable != null) {
            // cancel the running search and debounce the next one
            if (!searchDisposable!!.isDisposed) {
                searchDisposable!!.dispose()
                delayMillis = 200
            }
        }
        // Markets and excluded type3 values come from the feature strategy, so the searchable
        // universe depends on enabled features.
        val featureStrategy = SingleManager.getFeatureStrategy()
        val excludeType3 = featureStrategy.excludeType3.toIntArray()
        val stream = QuoteManager.buildStocksStream(
            keyword,
            0,
            50,
            featureStrategy.searchMarket.toTypedArray(),
            null,
            null,
            null,
            null,
            0,
            null,
            null,
            excludeType3
        )
        // When OPTIONAL_ZHT is supported but OPTIONAL_CN is not, the stream is marked with
        // excludeNotSHSC = 1.
        if (SingleManager.getFeatureStrategy()
                .isSupportFeature(Feature.OPTIONAL_ZHT)
            && !SingleManager.getFeatureStrategy()
                .isSupportFeature(Feature.OPTIONAL_CN)
        ) {
            stream.excludeNotSHSC = 1
        }
        QuoteModelHelper.getQuoteManager().requestStream(stream)
            .delaySubscription(delayMillis, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleNextObserver<StocksStream>() {
                // The disposable is stored at subscription, so a later keystroke can cancel this
                // search even during its delay.
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    searchDisposable = d
                }

                override fun onSuccess(stocksStream: StocksStream) {
                    super.onSuccess(stocksStream)
                    if (stocksStream.isSuccessed) {
                        // A result for a keyword the adapter has moved past, or one with no stock
                        // list, clears the results.
                        if (stocksStream.keyword == searchAdapter.keyword && stocksStream.stocks != null) {
                            val stocks = mutableListOf<CompareStock>()
                            for (stock in stocksStream.stocks) {
                                val stockEx = CompareStock(stock)
                                // Rows already chosen are pre-ticked by matching stock id, since
                                // these are new CompareStock objects.
                                stockEx.isSelected =
                                    selectedStocks.find { it.stock.id == stock.id } != null
                                stocks.add(stockEx)
                            }
                            updateSearchResults(stocks)
                        } else {
                            updateSearchResults(null)
                        }
                    } else {
                        updateSearchResults(null)
                        if (stocksStream.error != null) {
                            // Failures with error code 806000 clear the list without a toast;
                            // other stream errors show the retry toast.
                            if (stocksStream.error.errorCode != 806000) {
                                Tip.showCopiedToast(R.string.network_error_try_again)
                            }
                        }
                    }
                }

                override fun onError(error: Throwable) {
                    super.onError(error)
                    Tip.showCopiedToast(R.string.network_error_try_again)
                }
            })
    }


    /**
     * A null or empty result leaves the list empty and shows the empty hint.
     */
    private fun updateSearchResults(searchResult: List<CompareStock>?) {
        searchResults.clear()
        if (searchResult != null) {
            searchResults.addAll(searchResult)
        }
        searchAdapter.setDataList(searchResults)
        if (searchAdapter.itemCount == 0) {
            showEmptyView()
        } else {
            hideEmptyView()
        }
    }


    private fun showEmptyView() {
        tvEmpty.visibility = View.VISIBLE
    }

    private fun hideEmptyView() {
        tvEmpty.visibility = View.GONE
    }

    override fun getLayoutId() = R.layout.activity_k_compare_search

    override fun isHideKeyboardOnOutEdit(): Boolean {
        return true
    }

    /**
     * Hides the keyboard using the search field's window token when the screen finishes.
     */
    override fun finish() {
        super.finish()
        val inputManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(searchKeyEt.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * 更新美股权限
     */
    private fun updatePermissionView(): Boolean {
        // The gate appears when any selected stock is a US index and the US index permission is
        // not 2.
        val isUs = selectedStocks.find { QuoteTextHelper.isUsIndex(it.stock) } != null
        // Bit 0x02 of extendStatus marks a completed quote declaration; the same test is used in
        // onBtnClick.
        val isDeclared = (SingleManager.getUserInfo().extendStatus and 0x02) == 0x02
        val isOpenedAccount = SingleManager.getUserInfo().isOpenedAccount
        val permission = SingleManager.getUserInfo().usIndexQuotePermission
        val maxPermission = SingleManager.getUserInfo().highestUSIndexQuotePermission
        val showLayout =
            isUs && permission != 2
        noPermissionLayout.visibility = if (showLayout) View.VISIBLE else View.GONE
        if (showLayout) {
            // Text is chosen by the first unmet step: account, then declaration, then permission
            // below the highest. If none applies, the previous text stays.
            if (!isOpenedAccount) {
                tipsTv.text =
                    ResUtils.getStringFromTop(R.string.us_index_quote_open_account_tip)
                btnTv.text = ResUtils.getStringFromTop(R.string.quote_open_account)
            } else if (!isDeclared) {
                tipsTv.text = ResUtils.getStringFromTop(R.string.quote_declare_tips)
                btnTv.text = ResUtils.getStringFromTop(R.string.quote_declare)
            } else if (permission < maxPermission) {
                tipsTv.text = ResUtils.getStringFromTop(R.string.permission_msg_short)
                btnTv.text = ResUtils.getStringFromTop(R.string.get_permission)
            }
            // In light mode the background image is replaced by the foreground colour.
            if (!ThemeManager.getInstance().isDarkMode) {
                bgIv.setImageDrawable(null)
                bgIv.setBackgroundColor(ResUtils.getColorFromTop(R.color.colorForeground))
            }
        }
        // True means the gate is shown, which tells callers to skip fetching chart data.
        return showLayout
    }


    /**
     * The button runs the steps in order: login, then account, then declaration, then permission.
     * It acts on the first step that is not met.
     */
    private fun onBtnClick() {
        val declareStatus = SingleManager.getUserInfo().extendStatus
        val isDeclared = (declareStatus and 0x02) == 0x02
        if (!SingleManager.getUserInfo().isLogin) {
            LoginActivity.start(this)
            return
        }
        // Without an account only the trade screen opens, and no further checks run.
        if (!SingleManager.getUserInfo().isOpenedAccount) {
            AppRouter.open(this, "fentaLor-goto://main_trade")
            return
        }
        if (!isDeclared) {
            // After the declaration screen returns, user info is reloaded and the gate is rebuilt
            // from the fresh values.
            UsQuoteStatementActivity.launchForResult(this) { baseActivity, requestCode, resultCode, data ->
                UserUtil.loadUserInfoAggregation(
                    this,
                    true,
                    bindToLifecycle<Any>()
                ) {
                    updatePermissionView()
                }
            }
        } else {
            val permission = SingleManager.getUserInfo().usIndexQuotePermission
            val maxPermission = SingleManager.getUserInfo().highestUSIndexQuotePermission
            // Permission below the highest only reloads user info and refreshes the gate.
            // Otherwise the trade screen opens.
            if (permission < maxPermission) {
                UserUtil.loadUserInfoAggregation(
                    this,
                    true,
                    bindToLifecycle<Any>()
                ) { updatePermissionView() }
            } else {
                AppRouter.open(this, "fentaLor-goto://main_trade")
            }
        }
    }

    /**
     * The gate is re-evaluated on every resume, because login, account and declaration screens
     * opened from the button can change user info.
     */
    override fun onResume() {
        super.onResume()
        updatePermissionView()
    }
}
