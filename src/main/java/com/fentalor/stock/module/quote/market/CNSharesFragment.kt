/*
 * Shows a capital-flow chart above a radio group whose buttons switch between child ranking
 * fragments. initBaseView hides the title, time and three share sections, wires up
 * pull-to-refresh, chart paging and the chart's cross callback, and shows the first tab. Becoming
 * visible or pulling to refresh cancels pending requests, clears the chart and klineResponse, and
 * requests 60 daily points for five codes. Each successful response replaces klineResponse, and
 * the first series' nextReqDay becomes the offset of the next page.
 */
package com.fentalor.stock.module.quote.market

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import event.ReloadEvent
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.api.MarketLoader
import com.fentalor.stock.module.quote.api.bean.CapitalFlowCross
import com.fentalor.stock.module.quote.api.request.CapitalFlowKlineRequest
import com.fentalor.stock.module.quote.api.response.CapitalFlowKlineResponse
import com.fentalor.stock.module.quote.market.view.capital.CapitalFlowLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.yx.basic.base.BaseFragment
import com.yx.basic.common.SingleManager
import com.yx.basic.model.http.engine.base.BaseResponse
import com.trello.rxlifecycle4.android.FragmentEvent
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.Arrays
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import observer.ResponseObserver
import com.scwang.smartrefresh.layout.api.RefreshLayout

class CNSharesFragment : BaseFragment(), OnRefreshListener{
    var refreshLayout: SmartRefreshLayout? = null
        private set
    private var timeView: TextView? = null
    private var layoutHShares: View? = null
    private var layoutAShares: View? = null
    private var layoutSShares: View? = null
    private var rootView: View? = null
    private var rgShares: RadioGroup? = null
    var capitalFlowLayout: CapitalFlowLayout? = null
        private set
    /**
     * Holds only the latest page. While it is null the next request is sent with offset 0.
     */
    var klineResponse: CapitalFlowKlineResponse? = null
    private val marketLoader = MarketLoader()
    /**
     * Collects the subscriptions made by loadCapitalFlow so clearDisposables can cancel in-flight
     * requests.
     */
    val disposables = CompositeDisposable()
    override fun getLayoutId(): Int {
        return R.layout.fragment_market_stock_shares
    }

    override fun initBaseView(view: View) {
        rootView = view
        timeView = view.findViewById(R.id.time_tv)
        refreshLayout = view.findViewById(R.id.refresh_layout)
        refreshLayout?.setOnRefreshListener(this)
        layoutHShares = view.findViewById(R.id.layout_h_shares)
        layoutAShares = view.findViewById(R.id.layout_a_shares)
        layoutSShares = view.findViewById(R.id.layout_s_shares)


        view.findViewById<View>(R.id.title_tv).visibility = View.GONE
        timeView?.visibility = View.GONE
        layoutHShares?.visibility = View.GONE
        layoutAShares?.visibility = View.GONE
        layoutSShares?.visibility = View.GONE

        capitalFlowLayout = view.findViewById(R.id.layout_capital_flow)
        capitalFlowLayout?.setOnLoadMoreListener { checkLoadMore() }
        // Pull-to-refresh stays disabled while the chart reports a non-null cross and is enabled
        // again once it reports null.
        capitalFlowLayout?.setOnCrossCallBack { crossBean: CapitalFlowCross? ->
            refreshLayout?.setEnableRefresh(crossBean == null)
        }
        rgShares = view.findViewById(R.id.rg_shares)
        rgShares?.setOnCheckedChangeListener { _: RadioGroup?, checkedId: Int ->
            showChildFragment(
                checkedId
            )
        }
        // The first button's tab is opened by its id through a direct call, without checking that
        // button.
        showChildFragment(rgShares!!.getChildAt(0).id)
    }

    override fun keepContentView(): Boolean {
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Once rootView is set, later calls return that same view instead of inflating a new one,
        // so the cached view fields stay valid.
        return rootView ?: super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        resetCapitalFlow()
    }

    // No further paging once the HKSCHS series returned less than a full page
    private fun checkLoadMore() {
        // Only the HKSCHS series decides. For example, 45 points, fewer than the page size of 60,
        // stops paging whatever the other codes returned.
        for (kline in klineResponse?.codeKlineList!!) {
            if ("HKSCHS" == kline.code && kline.klineList.size < 60) return
        }
        loadCapitalFlow()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshData()
        SingleManager.getRxBus().post(ReloadEvent())
    }

    private fun loadCapitalFlow() {
        val request = CapitalFlowKlineRequest()
        request.setKtype("day")
        // The offset comes from the first series alone and is 0 after resetCapitalFlow.
        val nextReqDay: Long = klineResponse?.getCodeKlineList()?.get(0)?.getNextReqDay() ?: 0L
        request.setOffset(nextReqDay)
        request.setCount(60)
        request.setCodeList(Arrays.asList("HKSCHS", "HKSCSH", "HKSCSZ", "000001", "399001"))
        marketLoader.queryCapitalFlowKline(request)
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .subscribe(object : ResponseObserver<BaseResponse<*>>() {
                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }

                override fun onNext(baseResponse: BaseResponse<*>) {
                    if (baseResponse.isSuccess && null != baseResponse.data) {
                        // Each page replaces klineResponse rather than merging with it, so the
                        // next offset reflects this page only.
                        capitalFlowLayout?.setData(baseResponse.data as CapitalFlowKlineResponse?)
                        klineResponse = baseResponse.data as CapitalFlowKlineResponse?
                    }
                    // The refresh indicator is finished whether the response succeeded or not, and
                    // also in onError.
                    refreshLayout?.finishRefresh()
                }

                override fun onError(e: Throwable) {
                    refreshLayout?.finishRefresh()
                }
            })
    }

    private fun showChildFragment(checkId: Int) {
        val transaction = childFragmentManager.beginTransaction()
        // Every child is hidden first so at most one tab is visible.
        for (fragment in childFragmentManager.fragments) {
            transaction.hide(fragment)
        }
        // Tabs are tagged with the radio id as a string, so reselecting a tab shows the existing
        // fragment. An unknown id yields null and leaves every tab hidden.
        var tabFragment = childFragmentManager.findFragmentByTag(checkId.toString())
        if (tabFragment != null) {
            transaction.show(tabFragment)
        } else {
            tabFragment = createTabFragment(checkId)
            if (tabFragment != null) {
                transaction.add(R.id.v_content, tabFragment, checkId.toString())
            }
        }
        // Applies the transaction at once and does not throw if the state has already been saved.
        transaction.commitNowAllowingStateLoss()
    }

    private fun refreshData() {
        // Pending requests are cancelled before the reset so a late response cannot refill the
        // chart. The reset then makes the new load start at offset 0.
        clearDisposables()
        resetCapitalFlow()
        loadCapitalFlow()
    }

    private fun clearDisposables() {
        disposables.clear()
    }

    private fun createTabFragment(tabId: Int): BaseFragment? {
        return when (tabId) {
            R.id.rb_sh -> RankIndexContainerFragment.newInstance("sh", true)
            R.id.rb_sz -> RankIndexContainerFragment.newInstance("sz", true)
            R.id.rb_cn -> RankIndexContainerFragment.newInstance("hs", true)
            else -> null
        }

    }

    private fun resetCapitalFlow() {
        capitalFlowLayout?.clear()
        klineResponse = null
    }

    /**
     * Visible means a full reload. Hidden only cancels requests and keeps the chart data.
     */
    override fun onVisibleChange(isVisible: Boolean) {
        super.onVisibleChange(isVisible)
        if (isVisible) {
            refreshData()
        } else {
            clearDisposables()
        }
    }
}
