/*
 * Hosts margin-stock pages for the HK and US markets in a tabbed ViewPager and preselects the tab
 * from the intent's market, defaulting to "hk". The fragments and titles are built once with the
 * activity and served to the FragmentPagerAdapter by position, so list order, getCount and the
 * market-to-tab mapping must stay aligned.
 */
package com.fentalor.stock.module.quote.market.margin

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityMarginStockBinding
import com.fentalor.stock.utils.ResourceUtil
import com.yx.basic.base.BaseBindActivity

class MarginStockActivity : BaseBindActivity<ActivityMarginStockBinding>() {

    private val marketLazy = lazy {
        intent.getStringExtra("key_market") ?: "hk"
    }

    companion object

    private val pageFragments = listOf<Fragment>(
        MarginStockFragment.newInstance("hk"),
        MarginStockFragment.newInstance("us")
    )
    private val titles = listOf(ResourceUtil.getStringFromTop(R.string.hk_stock), ResourceUtil.getStringFromTop(R.string.us_stock))

    override fun initBaseView() {
        super.initBaseView()

        mViewBinding.run {
            titleBar.setTitle(ResourceUtil.getStringFromTop(R.string.margin_stock))
            viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
                override fun getItem(position: Int): Fragment = pageFragments[position]

                override fun getPageTitle(position: Int): String = titles[position]

                // Fixed at 2 to match the sizes of pageFragments and titles.
                override fun getCount(): Int = 2

            }
            tabLayout.setViewPager(viewPager)
            // Any market other than "hk" selects the second, US tab.
            tabLayout.currentTab = when (getMarket()) {
                "hk" -> 0
                else -> 1
            }
        }

    }

    fun getMarket() = marketLazy.value

    fun getTitles(): List<String> {
        return titles
    }

    fun getFragments(): List<Fragment> {
        return pageFragments
    }
}
