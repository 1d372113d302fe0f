/*
 * Shows a pager of market tabs, where each tab pairs a title with a child list fragment, and lets
 * the tab strip drive that pager. newInstance stores the market and the search flag in the
 * arguments, and the lazily built tab list passes the search flag to each child page. initBaseView
 * then builds the adapter over that list, hides the strip when there is only one page, and moves
 * to the tab chosen from the stored market. Arguments must be set before the view is set up,
 * because isSearch and marketTabs read them on first use.
 */
package com.fentalor.stock.module.quote.optional

import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import android.view.View
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentOptIntradayStockBinding
import com.fentalor.stock.utils.ResUtils
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.base.BaseFragment

class OptIntradayStockFragment : BaseBindFragment<FragmentOptIntradayStockBinding>() {

    companion object {
        private const val ARGS_IS_SEARCH = "ARGS_IS_SEARCH"
        private const val ARG_MARKET = "argMarket"

        fun newInstance(
            market: String = "hk",
            isSearch: Boolean = false,
        ): OptIntradayStockFragment {
            return OptIntradayStockFragment().apply {
                arguments = bundleOf(
                    ARG_MARKET to market,
                    ARGS_IS_SEARCH to isSearch,
                )
            }
        }
    }

    /**
     * Read once on first access, and a missing arguments bundle counts as false.
     */
    private val isSearch by lazy {
        arguments?.getBoolean(ARGS_IS_SEARCH, false) ?: false
    }

    /**
     * Built once per fragment instance, and the adapter hands back these same fragment instances,
     * so each tab keeps one page object for the fragment's lifetime.
     */
    val marketTabs by lazy {
        arrayListOf(
            ResUtils.getStringFromTop(R.string.hk_market) to
                OptIntradayStockMarketFragment.newInstance("hk", isSearch),
        )
    }

    /**
     * Recomputed on each read: "us" maps to index 1, and any other value, or no argument at all,
     * maps to 0.
     */
    private val marketIndex: Int
        get() = if (arguments?.getString(ARG_MARKET) == "us") 1 else 0

    private fun setupViewPager() {
        val adapter = MarketTabPagerAdapter(childFragmentManager, marketTabs)
        mViewBinding.viewPager.adapter = adapter
        // Keeping as many pages off screen as there are tabs means no page is torn down when the
        // user switches tabs.
        mViewBinding.viewPager.offscreenPageLimit = adapter.count
        mViewBinding.tabLayout.setViewPager(mViewBinding.viewPager)
        mViewBinding.tabLayout.isVisible = adapter.count > 1
        val index = marketIndex
        if (mViewBinding.viewPager.currentItem != index) {
            mViewBinding.tabLayout.setCurrentTab(index, false)
        }
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen is moved to the resumed
     * state, and the others stay started.
     */
    private class MarketTabPagerAdapter(
        fm: FragmentManager,
        private val pairs: List<Pair<String, BaseFragment>>,
    ) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int = pairs.size

        override fun getPageTitle(position: Int): CharSequence = pairs[position].first

        /**
         * Returns the fragment already held in the list rather than creating a new one for each
         * call.
         */
        override fun getItem(position: Int): BaseFragment = pairs[position].second
    }

    override fun initBaseView(view: View) {
        setupViewPager()
    }
}
