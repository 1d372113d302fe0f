/*
 * Hosts a tabbed pager whose first page is always today's orders. A second page, today's deals, is
 * added only when the ORDER_TRADE_TD feature switch is on and no ancestor fragment is a
 * CryptoAssetFragment. The tab strip's visibility is decided first and then doubles as the flag
 * for which pages and titles exist. Both child fragments are created lazily, so the deal fragment
 * is never instantiated when its tab is hidden.
 */
package com.fentalor.stock.module.trade.hold

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentTodayOrderContainerTabBinding
import com.fentalor.stock.module.information.adapter.FragmentAdapter
import com.fentalor.stock.utils.ResUtils
import com.yx.basic.base.BaseFragment
import com.yx.basic.common.feature.Feature
import feature.FeatureSwitch

class AccountListTodayOrderContainerFragment : BaseFragment() {

    private lateinit var mBinding: FragmentTodayOrderContainerTabBinding

    private val orderFragmentLazy = lazy {
        AccountListTodayOrderFragment()
    }

    private val dealFragmentLazy = lazy {
        AccountListTodayDealFragment()
    }

    private val orderFragment: AccountListTodayOrderFragment
        get() {
            return orderFragmentLazy.value
        }

    private fun hasCryptoAssetParent(): Boolean {
        // Walks up the parentFragment chain to the root fragment, so a CryptoAssetFragment at any
        // nesting depth hides the deal tab.
        var parent = parentFragment
        while (parent != null) {
            if (parent is CryptoAssetFragment) {
                return true
            }
            parent = parent.parentFragment
        }

        return false
    }

    private val dealFragment: AccountListTodayDealFragment
        get() {
            return dealFragmentLazy.value
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = FragmentTodayOrderContainerTabBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The container's own background is made transparent.
        mBinding.root.setBackgroundColor(Color.TRANSPARENT)
        mBinding.tabLayout.visibility =
            if (FeatureSwitch.isEnabled(Feature.ORDER_TRADE_TD) && !hasCryptoAssetParent()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        val fragments =
            mutableListOf<Fragment>(orderFragment)
        val titles = mutableListOf(ResUtils.getStringFromTop(R.string.today_entrust))
        // fragments and titles are filled in the same order, so the position passed to
        // getPageTitle indexes both lists consistently.
        if (mBinding.tabLayout.visibility == View.VISIBLE) {
            fragments.add(dealFragment)
            titles.add(ResUtils.getStringFromTop(R.string.today_deal))
        }
        val pagerAdapter = object : FragmentAdapter(childFragmentManager, fragments) {
            override fun getPageTitle(position: Int): String {
                return titles[position]
            }
        }
        mBinding.tabLayout.setSnapOnTabClick(true)
        mBinding.viewPager.adapter = pagerAdapter
        mBinding.viewPager.setScroll(false)
        // The limit equals the page count (1 or 2), so every page stays alive while switching
        // tabs.
        mBinding.viewPager.offscreenPageLimit = fragments.size
        mBinding.tabLayout.setViewPager(mBinding.viewPager)
    }
}
