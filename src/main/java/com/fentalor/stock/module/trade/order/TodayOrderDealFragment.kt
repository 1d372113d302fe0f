/*
 * Shows today's trade deals for one market and switches a state layout between loading, success,
 * empty, timeout and error views. The market comes from the arguments or from onMarketChanged, and
 * refreshData asks the view model to load deals for it. The tradeRecords and orderResult LiveData
 * both end in updateState, which picks the view from the adapter's item count. Loads start when
 * the view is created, on reload taps, when the fragment becomes visible and on asset change
 * events while visible; becoming hidden calls cancelOrders.
 */
package com.fentalor.stock.module.trade.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentTodayOrderDealBinding
import com.fentalor.stock.module.trade.order.adapter.OrderDealListAdapter
import com.fentalor.stock.module.trade.order.model.OrderDealVM
import com.fentalor.stock.utils.RecyclerStyler
import com.fentalor.stock.utils.ResUtils
import com.yx.basic.base.BaseFragment
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.utils.UIUtil
import app.ui.event.AssetChangeEvent
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import java.net.SocketException
import java.net.SocketTimeoutException
import market.MarketChangeListener

class TodayOrderDealFragment : BaseFragment(), MarketChangeListener {

    private lateinit var mBinding: FragmentTodayOrderDealBinding
    /**
     * Holds the market passed to submitOrder; onMarketChanged can set it to null.
     */
    private var mCurrentMarket: String? = "hk"

    private val adapter by lazy { OrderDealListAdapter(mActivity) }

    private val viewModel by lazy { ViewModelProvider(this).get(OrderDealVM::class.java) }

    /**
     * Runs on first view creation and on reload taps; the header stays hidden until updateState
     * sees results.
     */
    private fun showLoading() = mBinding.run {
        stateLayout.showLoadingView()
        layoutHeader.root.visibility = View.GONE
        refreshData()
    }

    private fun initView() {

        if (arguments != null) {
            // Bundle.getString returns the default when the key is missing or maps to null, so
            // newInstance(null) still loads "hk".
            mCurrentMarket = arguments?.getString(
                KEY_MARKET,
                "hk"
            ) ?: "hk"
        }

        mBinding.stateLayout.emptyView.findViewById<TextView>(R.id.tv_empty)
            .apply {
                setText(R.string.not_today_deal)
                ResUtils.setTopDrawableFromRes(
                    mActivity,
                    this,
                    R.drawable.ic_empty_deposit,
                    UIUtil.dip2px(60f),
                    UIUtil.dip2px(60f)
                )
            }

        mBinding.stateLayout.setOnReloadListener { showLoading() }

        setupRecyclerView()
    }

    private fun observeViewModels() {
        viewModel.tradeRecords.observe(viewLifecycleOwner) { list ->
            submitList(list)
            // An empty list counts as "no deals" and shows the empty view, not the error view.
            updateState(isEmptyCase = true, throwable = null)
        }
        viewModel.orderResult.observe(viewLifecycleOwner) { result ->
            // Error code 107005 blocks any further refresh requests
            if (result.first == 107005) {
                mIsMRerror = true
            }
            updateState(isEmptyCase = false, throwable = result.second)
        }

        SingleManager.getRxBus().toAutoLifecycleObservable(this, AssetChangeEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<AssetChangeEvent>() {
                override fun onNext(assetChangeEvent: AssetChangeEvent) {
                    super.onNext(assetChangeEvent)
                    // Hidden fragments skip the reload; onVisibleChange refreshes them when they
                    // are shown again.
                    if (isVisible) {
                        refreshData()
                    }
                }
            })
    }

    private fun submitList(list: MutableList<Any>?) {
        adapter.setDataList(list)
    }

    private fun setupRecyclerView() = mBinding.recyclerView.apply {
        RecyclerStyler.setStyle(this)
        layoutManager = LinearLayoutManager(activity)
        // The qualifier is needed because inside apply, a bare adapter refers to
        // RecyclerView.adapter, not the lazy list adapter.
        this@TodayOrderDealFragment.adapter
            .also { adapter = it }
    }

    private fun updateState(isEmptyCase: Boolean, throwable: Throwable?) = mBinding.run {
        val itemCount = adapter.itemCount
        // With items present, the list always wins over error and empty states. For example, 1
        // item shows the list without the header, and 2 items show both.
        if (itemCount > 0) {
            layoutHeader.root.visibility = (if (itemCount > 1) View.VISIBLE else View.GONE)
            stateLayout.showSuccessView()
        } else {
            layoutHeader.root.visibility = View.GONE
            if (isEmptyCase) {
                stateLayout.showEmptyView()
            } else {
                // SocketTimeoutException and SocketException get the timeout view; any other
                // failure, including a null throwable, gets the generic error view.
                if (throwable is SocketTimeoutException || throwable is SocketException) {
                    stateLayout.showTimeoutView()
                } else {
                    stateLayout.showErrorView()
                }
            }
        }
    }

    override fun onMarketChanged(market: String?) {
        mCurrentMarket = when {
            // "sz" and "sh" both load as "hs", and the arguments below keep the mapped market.
            market == "sz" || market == "sh" -> "hs"
            else -> market
        }
        // Clears stale rows only while resumed; the next refreshData fills the list for the new
        // market.
        if (isResumed) adapter.setDataList(null)
        // Saving the mapped market keeps it when initView reads the arguments again after the view
        // is recreated. Without arguments, nothing is stored.
        arguments?.run { putString(KEY_MARKET, mCurrentMarket) }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = FragmentTodayOrderDealBinding
        .inflate(inflater, container, false)
        .also { mBinding = it }
        .root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        observeViewModels()
        showLoading()
    }

    override fun onVisibleChange(isVisible: Boolean) {
        super.onVisibleChange(isVisible)
        // Hiding cancels the load in flight, so results for an unseen page are not applied.
        if (isVisible) refreshData() else viewModel.cancelOrders()
    }

    override fun refreshData() {
        // Nothing in this class clears mIsMRerror, so after code 107005 the list stays as it was.
        if (mIsMRerror) {
            return
        }
        viewModel.submitOrder(mCurrentMarket)
    }

    companion object {
        private const val KEY_MARKET = "key_market"
        fun newInstance(market: String?): TodayOrderDealFragment =
            TodayOrderDealFragment().apply { arguments = bundleOf(KEY_MARKET to market) }
    }
}
