/*
 * Hosts the market ranking tabs in a ViewPager. The tab set is chosen from the market and isNorth
 * arguments, and an adapter then serves those pages to the sliding tab layout. titles and
 * fragments are parallel lists filled together in getBundleData. Because the adapter reads both at
 * the same position, they must stay equal in length and in order.
 */
package com.fentalor.stock.module.quote.market

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.fentalor.stock.R
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.views.YxSlidingTabLayout
import com.yx.basic.base.BaseFragment
import com.yx.basic.model.optstock.utils.StockUtils

class RankIndexContainerFragment : BaseFragment() {

    private var tabLayout: YxSlidingTabLayout? = null
    private var viewPager: ViewPager? = null
    val fragments = arrayListOf<RankFragment<*>>()
    val titles = arrayListOf<String>()
    private var market = "hs"
    private var isNorth = true

    companion object {
        fun newInstance(market: String, isNorth: Boolean): RankIndexContainerFragment {
            return RankIndexContainerFragment().apply {
                arguments = Bundle().apply {
                    putString("market", market)
                    putBoolean("isNorth", isNorth)
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_rank_index_container

    /**
     * Tabs are appended in a fixed order: net capital flow, then ETF and upper-limit warning, then
     * gainers and trade amount, which are always present, giving two to five tabs. For example, a
     * market that StockUtils treats as HS, with isNorth false, yields only gainers and trade
     * amount.
     */
    override fun getBundleData() {
        super.getBundleData()
        market = arguments?.getString("market", "hs") ?: "hs"
        isNorth = arguments?.getBoolean("isNorth", true) ?: true
        // Net capital flow tab only for non-HS markets
        if (!StockUtils.isHSMarket(market)
        ) {
            titles.add(ResUtils.getString(mActivity, R.string.net_capital_flow))
            fragments.add(RankByFlowsFragment.createInstance(market, isNorth))
        }
        // ETF and upper limit warning tabs only when isNorth is set
        if (isNorth
        ) {
            titles.add(ResUtils.getStringFromTop(R.string.etf_all))
            fragments.add(CNETFRankFragment.newInstance(market, isNorth))
            titles.add(ResUtils.getString(mActivity, R.string.index_upper_limit_warn))
            fragments.add(UpperLimitWarnFragment.newInstance(market))
        }
        titles.add(ResUtils.getString(mActivity, R.string.top_gainers))
        fragments.add(RankByRocFragment.newInstance(market, isNorth))
        titles.add(ResUtils.getString(mActivity, R.string.top_trade_amount))
        fragments.add(RankByTurnOverFragment.newInstance(market, isNorth))
    }

    override fun initBaseView(view: View) {
        super.initBaseView(view)
        tabLayout = view.findViewById(R.id.tab_layout)
        viewPager = view.findViewById(R.id.view_pager);
        setupViewPager()
    }

    private fun setupViewPager() {
        // childFragmentManager makes the page fragments children of this fragment, so they follow
        // its lifecycle.
        viewPager?.adapter = TypeAdapter(childFragmentManager)
        tabLayout?.setViewPager(viewPager)

    }

    /**
     * Pages are the prebuilt instances held in fragments rather than ones created on demand, and
     * each position maps to the same index in titles.
     */
    inner class TypeAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getCount() = fragments.size

        override fun getItem(position: Int) = fragments[position]

        override fun getPageTitle(position: Int) = titles[position]
    }
}
