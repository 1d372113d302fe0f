/*
 * Hosts an order child and a deal child for one market and swaps between them with the tab radio
 * group. Market changes are saved in the field and arguments and forwarded only to the child
 * currently shown; refresh requests follow the same route. A hidden child receives the current
 * market when switchTab next picks it.
 */
package com.fentalor.stock.module.trade.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import com.fentalor.stock.databinding.FragmentTodayOrderContainerBinding
import com.yx.basic.base.BaseFragment
import com.yx.basic.common.feature.Feature
import feature.isEnabled
import market.MarketChangeListener

class TodayOrderContainerFragment : BaseFragment(), MarketChangeListener {

    private lateinit var mBinding: FragmentTodayOrderContainerBinding
    /**
     * This starts as hk and is replaced from arguments in onViewCreated before the first tab
     * switch, so the lazy children are created with that value.
     */
    private var market: String? = "hk"
    private var currentChild: MarketChangeListener? = null

    /**
     * Each child is created once, on first access, with the market at that moment; later switches
     * reuse the same instance and update it through onMarketChanged.
     */
    private val orderFragment by lazy { TodayOrderFragment.newInstance(market) }
    private val dealFragment by lazy { TodayOrderDealFragment.newInstance(market) }

    companion object {
        fun newInstance(market: String?): TodayOrderContainerFragment {
            return TodayOrderContainerFragment().apply {
                arguments = bundleOf("key_market" to market)
            }
        }
    }

    private fun switchTab(checkedId: Int) {
        val target = when (checkedId) {
            mBinding.layoutTab.rbOrder.id -> orderFragment
            mBinding.layoutTab.rbDeal.id -> dealFragment
            else -> return
        }
        currentChild = target
        // The market is pushed before the replace, so a reused child that missed market changes
        // while hidden picks up the current one.
        target.onMarketChanged(market)
        childFragmentManager.beginTransaction()
            .replace(mBinding.fragmentContainer.id, target)
            .commitAllowingStateLoss()
    }

    override fun onMarketChanged(market: String?) {
        this.market = market
        // The market is written back so that onViewCreated reads the latest market, not the one
        // given to newInstance, if the view is recreated.
        arguments?.putString("key_market", market)
        currentChild?.onMarketChanged(market)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = FragmentTodayOrderContainerBinding.inflate(inflater, container, false)
        this.mBinding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            // getString falls back to hk when the key is missing or was stored as null, as with
            // newInstance(null).
            market = it.getString("key_market", "hk")
        }
        switchTab(mBinding.layoutTab.rbOrder.id)
        // The tab bar is only shown when order trading is enabled
        mBinding.layoutTab.rgTab.isVisible = Feature.ORDER_TRADE_TD.isEnabled()
        mBinding.layoutTab.rgTab.setOnCheckedChangeListener { _, checkedId ->
            switchTab(checkedId)
        }
    }

    override fun refreshData() {
        currentChild?.refreshData()
    }
}
