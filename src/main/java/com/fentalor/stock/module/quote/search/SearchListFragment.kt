/*
 * Shows one tab of search results for the keyword held in the host activity's view model, fetching
 * pages and flattening the response's sections into rows for a RecyclerView. The tab number given
 * to newInstance chooses which sections appear and whether paging and sticky headers are set up;
 * tabs 2 and 4 also get a sub-tab strip. loadData cancels the previous request, waits 500 ms, then
 * hands the response to showResult, which rebuilds the items list. Watchlist toggles are posted to
 * the view model's pendingState and errorState, whose observers patch isOpt flags through
 * updateOptState. A keyword change reloads at once only while the fragment is showing; otherwise
 * onVisibleChange reloads when it next becomes visible.
 */
package com.fentalor.stock.module.quote.search

import com.yx.basic.model.optstock.OptStockManager
import ai.AiViewHelper
import android.util.Log
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentalor.stock.R
import com.fentalor.stock.databinding.SearchListFragmentBinding
import com.fentalor.stock.module.ai.AiLoader
import com.fentalor.stock.module.quote.search.adpter.SearchResultAdapter
import com.fentalor.stock.module.quote.search.api.SearchLoader
import com.fentalor.stock.module.quote.search.api.SearchRequest
import com.fentalor.stock.module.quote.search.api.SearchResponse
import com.fentalor.stock.module.quote.search.bean.SearchItemTitle
import com.fentalor.stock.module.quote.search.view.SearchTabLayout
import com.fentalor.stock.module.quote.search.view.StickyHeaderDecoration
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.module.web.InfoDetailActivity
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.bean.KeyValue
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.utils.log.YXLog
import com.yx.quote.domainmodel.model.Stock
import feature.FeatureSwitch
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import listitem.ContactItem
import listitem.ListItem
import listitem.NoMoreDataItem
import observer.ResponseObserver
import app.stockui.OptStockHelper
import java.util.Locale
import java.util.concurrent.TimeUnit

class SearchListFragment : BaseBindFragment<SearchListFragmentBinding>() {

    companion object Factory {
        /**
         * Stores the tab under "tab" in the arguments; getBundleData reads it back, falling back
         * to 0 (the combined tab) when it is missing.
         */
        fun newInstance(tab: Int): SearchListFragment {
            val fragment = SearchListFragment()
            val bundle = bundleOf("tab" to tab)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val binding: SearchListFragmentBinding get() = mViewBinding as SearchListFragmentBinding

    // 0 all, 1 stock, 2 fund/strategy, 3 news, 4 post/live, 5 user, 6 help, 7 AI questions
    private var tabType: Int = 0
    /**
     * Subscription of the request in flight, so that the next loadData can dispose it and an older
     * keyword's result never overwrites a newer one.
     */
    private var disposable: Disposable? = null

    /**
     * Casts the host to SearchAllActivity on first use, which throws if the fragment is hosted
     * anywhere else; the first access is in initBaseView.
     */
    val vm by lazy {
        (mActivity as SearchAllActivity).viewModelPublic
    }

    /**
     * Index of the first result requested. It is advanced by pageSize before a load-more, reset to
     * 0 on a fresh load and rolled back when a load-more fails.
     */
    private var offset = 0
    private var hasMore: Boolean = false
    private var tabLayout: SearchTabLayout? = null

    // 0 all, 2 fund, 3 strategy, 5 post, 6 live
    private var subTabType: Int = 0

    /**
     * Keyword of the last successful response. It is set only in onNext, so after a failed request
     * the keyword still differs and the next visibility change or keyword event retries.
     */
    private var lastQuery: String? = null
    /**
     * Kept so that updateOptState can patch watchlist flags in the latest response as well as in
     * the rows.
     */
    private var lastResponse: SearchResponse? = null

    /**
     * Page size sent with each request and the threshold for hasMore: offsets run 0, 12, 24, and
     * so on.
     */
    private var pageSize = 12
    private var optHelper: OptStockHelper? = null

    private val searchLoader = SearchLoader()

    private val aiLoader by lazy {
        AiLoader()
    }

    /**
     * Declared before adapter because properties initialise in order, and the adapter takes this
     * listener in its constructor.
     */
    private val itemListener = object : SearchResultAdapter.OnItemActionListener {
        override fun onItemClick(item: ListItem, injector: IViewInjector) {
            // Every click is first recorded in the search history, whatever the row type.
            vm.addToHistory()
            when (item) {
                is SearchResponse.SymbolBean -> StockDetailActivity.launcher.startWithSecuId(
                    mActivity, Stock.newStock(item.market, item.symbol)
                )

                is SearchResponse.PostBean -> {}
                is SearchResponse.NewsBean -> {
                    InfoDetailActivity.launch(
                        mActivity, "", 1, item.newsId.toString(), "info_stock",
                    )
                }

                is SearchResponse.OtcFundBean -> CommonWebViewActivity.open(
                    context,
                    "",
                    HttpDomainPath.buildWebUrl("/hqzx/market/fund.html#/detail/isin=${item.symbol.uppercase(Locale.ROOT)}")
                )

                is SearchResponse.StrategyBean -> {
                    // ETF strategies open the manual detail page and others the fund page; the
                    // strategy id fills the %d.
                    val path = if (item.isEtfStrategy) {
                        "/webapp/stock-king/strategy.html#/manual/detail/%d"
                    } else "/webapp/stock-king/strategy.html#/fund/detail/%d"
                    val format = String.format(path, item.strategyId)
                    CommonWebViewActivity.open(mActivity, "", HttpDomainPath.buildWebUrl(format))
                }

                is SearchResponse.LiveBean -> {}
                is SearchResponse.UserBean -> {}

                is SearchResponse.HelpBean -> {
                    val params = KeyValue.create("id", item.id)
                    CommonWebViewActivity.open(
                        mActivity,
                        item.title,
                        HttpDomainPath.buildWebUrl("/webapp/market/generator.html", params)
                    )
                }

                is SearchResponse.Question -> {
                    AiViewHelper.instance.showQuestion(requireContext(), item.content)
                }

                is SearchItemTitle -> {
                    // Title rows carry the section type numbers 1 to 9 set in the add*Items
                    // methods, which are posted to the view model.
                    vm.tipState.postValue(item.type)
                }
            }
        }

        // isOpt is the state before the toggle: true means the item is in the watchlist and is
        // being removed.
        override fun onOptionToggle(isOpt: Boolean, item: ListItem) {
            if (item is SearchResponse.SymbolBean) {
                if (isOpt) {
                    // Symbols go to GROUP_ALL and OTC funds to GROUP_FUND. Any other row type
                    // changes no watchlist group here.
                    SingleManager.getOptStockManager().removeStock(OptStockManager.GROUP_ALL, item.stock())
                    Tip.showErrorToast(getString(R.string.stock_remove))
                } else {
                    SingleManager.getOptStockManager().addStock(OptStockManager.GROUP_ALL, item.stock())
                    optHelper?.onStockAdded(ResUtils.getStringFromTop(R.string.all), item.stock())
                }
            } else if (item is SearchResponse.OtcFundBean) {
                if (isOpt) {
                    SingleManager.getOptStockManager().removeStock(OptStockManager.GROUP_FUND, item.stock())
                    Tip.showErrorToast(getString(R.string.stock_remove))
                } else {
                    SingleManager.getOptStockManager().addStock(OptStockManager.GROUP_FUND, item.stock())
                    optHelper?.onStockAdded(ResUtils.getStringFromTop(R.string.product_fund), item.stock())
                }
            }
            // Posted for every row type, strategies included. Each fragment observing the view
            // model then sets the flag to the new state: errorState clears it and pendingState
            // sets it.
            if (isOpt) {
                vm.errorState.postValue(item)
            } else {
                vm.pendingState.postValue(item)
            }
        }
    }

    private var adapter = SearchResultAdapter(itemListener)

    /**
     * The same list instance is handed to StickyHeaderDecoration, so it must only be mutated in
     * place and never reassigned.
     */
    private var items: ArrayList<ListItem> = arrayListOf()

    override fun getBundleData() {
        super.getBundleData()
        arguments?.let { bundle ->
            tabType = bundle.getInt("tab", 0)
        }
    }

    override fun initBaseView(view: View) {
        super.initBaseView(view)
        (mActivity as? RxAppCompatActivity)?.let {
            // optHelper stays null when the host is not an RxAppCompatActivity, and additions then
            // skip its onStockAdded callback.
            optHelper = OptStockHelper(it, null)
        }

        binding.recyclerView.layoutManager = LinearLayoutManager(mActivity)
        binding.recyclerView.adapter = adapter

        // Only the fund/strategy and post/live tabs have sub-tabs; the stub is inflated once here.
        if (tabType == 4 || tabType == 2) {
            tabLayout =
                binding.tabStub.inflate().findViewById<SearchTabLayout>(R.id.search_tab)
            tabLayout?.type = tabType
            tabLayout?.setOnTabClickListener(object : SearchTabLayout.OnTabClickListener {
                override fun onTabClick(position: Int) {
                    selectSubTab(position)
                }
            })
        }

        vm.pendingState.observe(this) {
            // Assumes a non-null item is always posted; a null would throw here.
            updateOptState(true, it!!)
        }

        vm.errorState.observe(this) {
            updateOptState(false, it!!)
        }

        vm.keyword.observe(this) {
            adapter.setKeyword(it)
            // Hidden tabs wait for onVisibleChange. An unchanged keyword does not refetch, but the
            // highlight is still updated.
            if (isShowing && lastQuery.equals(it).not()) {
                loadData(false)
            }
        }

        setupRefreshLayout()

        binding.stateView.errorRefreshView.setOnClickListener { onRetryClick(it) }

        // Sticky section headers only make sense on tab 0, the only tab whose rows include section
        // titles for every type.
        addStickyDecoration()
    }

    private fun onRetryClick(view: View) {
        loadData(false)
    }

    /**
     * showResult and updateHasMore compare subTabType with 0, 2 and 3 for tab 2 and with 0, 5 and
     * 6 for tab 4, so the position given here must use those codes; any other value renders
     * nothing.
     */
    fun selectSubTab(position: Int) {
        subTabType = position
        tabLayout?.setTab(position)
        offset = 0
        loadData(false)
    }

    fun loadData(isLoadMore: Boolean) {
        // A fresh load shows the spinner and restarts from offset 0. A load-more keeps the offset
        // the load-more listener already advanced.
        if (!isLoadMore) {
            binding.stateView.showLoadingView()
            offset = 0
        }
        // This optimistic value is recomputed by updateHasMore only on the regular path. On tab 7
        // it stays true, which keeps the footer hidden.
        hasMore = true
        val keyword = vm.keyword.value
        disposable?.dispose()
        // Tab 7 shows only AI hot-spot questions. It has no paging and no watchlist marking, and a
        // failed response shows the empty view.
        if (tabType == 7) {
            // delaySubscription passes the Disposable to onSubscribe at once, so another loadData
            // within 500 ms disposes it before any request is made. Typing quickly therefore sends
            // only the last keyword.
            aiLoader.getQuestionHotSpot(keyword ?: "").compose(bindToLifecycle())
                .delaySubscription(500L, TimeUnit.MILLISECONDS).subscribe(object :
                    ResponseObserver<BaseResponse<*>>() {
                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    override fun onNext(responese: BaseResponse<*>) {
                        super.onNext(responese)
                        lastQuery = keyword
                        if (responese.isSuccess) {
                            showResult(responese.data as SearchResponse?, isLoadMore)
                        } else {
                            binding.stateView.showEmptyView()
                        }
                    }

                    override fun onError(e: Throwable) {
                        YXLog.e(TAG, "search " + e)
                        binding.refreshLayout.finishLoadMore()
                        if (!isLoadMore) binding.stateView.showErrorView()
                        super.onError(e)
                    }

                })
            return
        }

        // An AI failure becomes an empty response, so it never fails the zip; only the regular
        // search can trigger onError.
        val observable = aiLoader.getQuestionHotSpot(keyword ?: "")
            .map { it.data as SearchResponse }
            .onErrorReturn {
                SearchResponse()
            }

        val req = SearchRequest.createOnTab(keyword, offset, pageSize, tabType, subTabType)
        val searchObservable = searchLoader.search(req)
            .map { it.data as SearchResponse }

        // The list order matters: the zip below reads the AI result at index 0 and the search
        // result at index 1.
        val list = if (FeatureSwitch.isEnabled(Feature.AI_ACCESS)) {
            listOf(observable, searchObservable)
        } else {
            listOf(searchObservable)
        }

        // zip emits once both sources have emitted. With AI enabled, the search response takes
        // over the AI questions. For example, 3 questions and 12 symbols give one response holding
        // both.
        Observable.zip(list) {
            if (it.size == 2) {
                val cationResult = it[0] as SearchResponse
                val searchResult = it[1] as SearchResponse
                searchResult.apply { questions = cationResult.questions }
            } else it[0] as SearchResponse
        }
            .compose(bindToLifecycle())
            .delaySubscription(500L, TimeUnit.MILLISECONDS).subscribe(object : ResponseObserver<SearchResponse>() {
                override fun onSubscribe(d: Disposable) {
                    disposable = d
                }

                override fun onNext(responese: SearchResponse) {
                    super.onNext(responese)
                    lastQuery = keyword
                    markOptStatus(responese)
                    updateHasMore(responese)
                    showResult(responese, isLoadMore)
                }

                // On a failed load-more the rows stay, and offset is rolled back so the next pull
                // asks for the same page again: 12 returns to 0, and the next pull requests 12.
                override fun onError(e: Throwable) {
                    YXLog.e(TAG, "search " + e)
                    binding.refreshLayout.finishLoadMore()
                    if (!isLoadMore) binding.stateView.showErrorView()
                    if (isLoadMore) offset -= pageSize
                    super.onError(e)
                }

            })
    }

    /**
     * A fresh load replaces the rows and a load-more appends to them. The old footer is dropped
     * first so it never ends up in the middle of the list.
     */
    fun showResult(result: SearchResponse?, loadMore: Boolean) {
        lastResponse = result
        if (!loadMore) {
            items.clear()
        }
        val size = items.size
        // 删除最后无数据提示布局
        if (size > 0 && items[size - 1] is NoMoreDataItem) {
            items.removeAt(items.size - 1)
        }

        // A null result only comes from the tab-7 cast. The current list is still pushed to the
        // adapter before the empty view is shown.
        if (result == null) {
            binding.stateView.showEmptyView()
            adapter.updateData(items)
            return
        }

        when (tabType) {
            // The first section has no separator and each later non-empty section gets a
            // ContactItem separator. For example, 3 symbols, no questions and 2 funds give
            // title(1), 3 symbols, separator, title(2), 2 funds.
            0 -> {
                addSymbolItems(result, true, false)
                addQuestionItems(result, true, true)
                addEtfItems(result, true, true)
                addStrategyItems(result, true, true)
                addNewsItems(result, true, true)
                addLiveItems(result, true, true)
                addPostItems(result, true, true)
                addUserItems(result, true, true)
                addHelpItems(result, true, true)
            }
            1 -> {
                addSymbolItems(result, false, false)
            }
            2 -> {
                // Sub-tab 0 mixes both sections with titles, 2 shows funds only and 3 shows
                // strategies only.
                if (subTabType == 0) {
                    addEtfItems(result, true, false)
                    addStrategyItems(result, true, true)
                } else if (subTabType == 2) {
                    addEtfItems(result, false, false)
                } else if (subTabType == 3) {
                    addStrategyItems(result, false, false)
                }
            }
            3 -> {
                addNewsItems(result, false, false)
            }
            4 -> {
                // Sub-tab 0 mixes posts and lives with titles, 5 shows posts only and 6 shows
                // lives only.
                if (subTabType == 0) {
                    addPostItems(result, true, false)
                    addLiveItems(result, true, true)
                } else if (subTabType == 5) {
                    addPostItems(result, false, false)
                } else if (subTabType == 6) {
                    addLiveItems(result, false, false)
                }
            }
            5 -> {
                addUserItems(result, false, false)
            }
            6 -> {
                addHelpItems(result, false, false)
            }
            7 -> {
                addQuestionItems(result, false, false)
            }
        }

        if (shouldShowFooter()) {
            items.add(NoMoreDataItem())
        }
        // The keyword is applied again because it may have changed after the adapter last received
        // it.
        adapter.setKeyword(vm.keyword.value)
        adapter.updateData(items)

        // The empty view appears only when no section added a row.
        if (items.size <= 0) {
            binding.stateView.showEmptyView()
        } else {
            binding.stateView.showSuccessView()
        }
    }

    /**
     * The footer appears only on single-section views once paging is exhausted. For example, tab 3
     * returning 7 news with pageSize 12 gives hasMore false, so a footer is added. Tab 0 and the
     * mixed sub-tabs never get one.
     */
    private fun shouldShowFooter(): Boolean {
        return !hasMore && items.size != 0 && tabType != 0 &&
                !((tabType == 2) && subTabType == 0) &&
                !((tabType == 4) && subTabType == 0)
    }

    /**
     * Symbols and funds are checked against the watchlist manager by optId. Strategies are checked
     * against the id collection in the view model's searchResult, and a null collection counts as
     * not followed.
     */
    private fun markOptStatus(result: SearchResponse) {
        result.symbol?.list?.forEach {
            it.isOpt = SingleManager.getOptStockManager().isOptStock(it.optId)
        }
        result.otcFund?.list?.forEach {
            it.isOpt = SingleManager.getOptStockManager().isOptStock(it.optId)
        }

        result.strategy?.list?.forEach {
            it.isOpt = vm.searchResult.value?.contains(it.strategyId) == true
        }
    }

    /**
     * The pattern is shared by every add*Items method: a null or empty section adds nothing;
     * otherwise it adds an optional separator, an optional typed title, and then the beans
     * themselves.
     */
    private fun addSymbolItems(result: SearchResponse, addTitle: Boolean, addLine: Boolean) {
        val list = result.symbol?.list
        if (list != null && list.size > 0) {
            if (addLine) items.add(ContactItem())
            if (addTitle) items.add(
                SearchItemTitle(getString(R.string.search_tab_symbol), type = 1)
            )
            items.addAll(list)
        }
    }

    private fun addEtfItems(result: SearchResponse, addTitle: Boolean, addLine: Boolean) {
        val list = result.otcFund?.list
        if (list != null && list.size > 0) {
            if (addLine) items.add(ContactItem())
            if (addTitle) items.add(
                SearchItemTitle(getString(R.string.search_tab_etf), type = 2)
            )
            items.addAll(list)
        }
    }

    private fun addStrategyItems(result: SearchResponse, addTitle: Boolean, addLine: Boolean) {
        val list = result.strategy?.list
        if (list != null && list.size > 0) {
            if (addLine) items.add(ContactItem())
            if (addTitle) items.add(
                SearchItemTitle(
                    getString(R.string.search_tab_strategy), type = 3
                )
            )
            items.addAll(list)
        }
    }

    private fun addPostItems(result: SearchResponse, addTitle: Boolean, addLine: Boolean) {
        val list = result.post?.list
        if (list != null && list.size > 0) {
            if (addLine) items.add(ContactItem())
            if (addTitle) items.add(
                SearchItemTitle(getString(R.string.search_tab_post), type = 5)
            )
            items.addAll(list)
        }
    }

    private fun addLiveItems(result: SearchResponse, addTitle: Boolean, addLine: Boolean) {
        val list = result.live?.list
        if (list != null && list.size > 0) {
            if (addLine) items.add(ContactItem())
            if (addTitle) items.add(
                SearchItemTitle(getString(R.string.search_tab_live), type = 6)
            )
            items.addAll(list)
        }
    }

    private fun addNewsItems(result: SearchResponse, addTitle: Boolean, addLine: Boolean) {
        val list = result.news?.list
        if (list != null && list.size > 0) {
            if (addLine) items.add(ContactItem())
            if (addTitle) items.add(SearchItemTitle(getString(R.string.search_tab_news), type = 4))
            items.addAll(list)
        }
    }

    private fun addUserItems(result: SearchResponse, addTitle: Boolean, addLine: Boolean) {
        val list = result.user?.list
        if (list != null && list.size > 0) {
            if (addLine) items.add(ContactItem())
            if (addTitle) items.add(SearchItemTitle(getString(R.string.search_tab_user), type = 7))
            items.addAll(list)
        }
    }

    private fun addHelpItems(result: SearchResponse, addTitle: Boolean, addLine: Boolean) {
        val list = result.help?.list
        if (list != null && list.size > 0) {
            if (addLine) items.add(ContactItem())
            if (addTitle) items.add(SearchItemTitle(getString(R.string.search_tab_help), type = 8))
            items.addAll(list)
        }
    }

    /**
     * Questions arrive as plain values, and each is wrapped in a Question row so the adapter and
     * the click router can recognise it.
     */
    private fun addQuestionItems(result: SearchResponse, addTitle: Boolean, addLine: Boolean) {
        val list = result.questions
        if (list == null || list.isEmpty()) return
        if (addLine) items.add(ContactItem())
        if (addTitle) items.add(SearchItemTitle(getString(R.string.smart_ai), type = 9))
        items.addAll(list.map { SearchResponse.Question(it) })
    }

    /**
     * Rows hold the same bean objects as the latest response's lists, since addAll copies
     * references. Beans from earlier pages are reachable only through items, so both places are
     * walked. Symbols and funds match on market and symbol, and strategies match on type and
     * strategyId.
     */
    private fun updateOptState(isOpt: Boolean, any: ListItem) {
        if (any is SearchResponse.SymbolBean) {
            lastResponse?.symbol?.list?.forEach { bean ->
                if (bean.market == any.market && bean.symbol == any.symbol) {
                    bean.isOpt = isOpt
                }
            }
            for (bean in items) {
                if (bean is SearchResponse.SymbolBean) {
                    if (bean.market == any.market && bean.symbol == any.symbol) {
                        bean.isOpt = isOpt
                    }
                }
            }
        }
        if (any is SearchResponse.OtcFundBean) {
            lastResponse?.otcFund?.list?.forEach { bean ->
                if (bean.market == any.market && bean.symbol == any.symbol) {
                    bean.isOpt = isOpt
                }
            }
            for (bean in items) {
                if (bean is SearchResponse.OtcFundBean) {
                    if (bean.market == any.market && bean.symbol == any.symbol) {
                        bean.isOpt = isOpt
                    }
                }
            }
        }
        if (any is SearchResponse.StrategyBean) {
            lastResponse?.strategy?.list?.forEach { bean ->
                if (bean.type == any.type && bean.strategyId == any.strategyId) {
                    bean.isOpt = isOpt
                }
            }
            for (bean in items) {
                if (bean is SearchResponse.StrategyBean) {
                    if (bean.type == any.type && bean.strategyId == any.strategyId) {
                        bean.isOpt = isOpt
                    }
                }
            }
        }

        // The whole list is pushed again, even when nothing matched.
        adapter.updateData(items)
    }

    /**
     * A full page suggests more results: 12 symbols give true and 11 give false. Tab 0, tab 7 and
     * the mixed sub-tab 0 always give false.
     */
    fun updateHasMore(result: SearchResponse) {
        hasMore = when (tabType) {
            1 -> result.symbol?.list?.let { it.size >= pageSize } ?: false
            2 -> {
                val etf = if (subTabType == 2) {
                    result.otcFund?.list?.let { it.size >= pageSize } ?: false
                } else false
                val strategy = if (subTabType == 3) {
                    result.strategy?.list?.let { it.size >= pageSize } ?: false
                } else false
                etf || strategy
            }
            3 -> result.news?.list?.let { it.size >= pageSize } ?: false
            4 -> {
                val post = if (subTabType == 5) {
                    result.post?.list?.let { it.size >= pageSize } ?: false
                } else false
                val live = if (subTabType == 6) {
                    result.live?.list?.let { it.size >= pageSize } ?: false
                } else false
                post || live
            }
            5 -> result.user?.list?.let { it.size >= pageSize } ?: false
            6 -> result.help?.list?.let { it.size >= pageSize } ?: false
            else -> false
        }
        binding.refreshLayout.finishLoadMore()
        // Load-more is disabled once a short page arrives, so the listener stops advancing the
        // offset.
        binding.refreshLayout.setEnableLoadMore(hasMore)
    }

    private fun addStickyDecoration() {
        if (tabType == 0) {
            // The decoration reads the shared items list, so it sees every rebuild without being
            // added again.
            binding.recyclerView.addItemDecoration(object : StickyHeaderDecoration(mActivity!!, items) {

            })
        }
    }

    fun setupRefreshLayout() {
        // Pull-to-refresh is never used. Load-more is wired only for tabs that page, and the
        // listener advances the offset before calling loadData(true).
        binding.refreshLayout.setEnableRefresh(false)
        if (tabType == 0 || tabType == 7) {
            binding.refreshLayout.setEnableLoadMore(false)
        } else {
            binding.refreshLayout.setEnableLoadMore(true)

            binding.refreshLayout.setOnLoadMoreListener {
                offset += pageSize
                loadData(true)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the helper created in initBaseView; this is a no-op when none was created.
        optHelper?.release()
    }

    override fun onVisibleChange(visible: Boolean) {
        super.onVisibleChange(visible)
        if (visible) {
            // A reload happens only if the keyword changed since the last successful load. This
            // covers keyword events that arrived while the tab was hidden.
            if (vm.keyword.value.equals(lastQuery).not()) {
                loadData(false)
            }
        }
        Log.d(TAG, "onVisibleChange: type = ${tabType}   $visible")
    }
}
