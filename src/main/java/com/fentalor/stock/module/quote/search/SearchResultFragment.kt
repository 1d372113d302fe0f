/*
 * Builds the result tabs as a pager of SearchListFragment pages with matching titles. With
 * NEWS_CONTROL on there is one page, otherwise three, and AI adds one more at the end. Titles and
 * pages are chosen by the same flags in the same order, so the two lazy lists must stay in step.
 * Every page is kept alive off screen.
 */
package com.fentalor.stock.module.quote.search

import ai.AiViewHelper
import android.view.View
import com.fentalor.stock.R
import com.fentalor.stock.databinding.SearchResultFragmentBinding
import com.fentalor.stock.module.information.adapter.FragmentAdapter
import com.fentalor.stock.utils.ResUtils
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.feature.Feature
import feature.FeatureSwitch

/**
 * 搜索结果
 */

class SearchResultFragment : BaseBindFragment<SearchResultFragmentBinding>() {
    private val tabTitles: Array<String> by lazy {
        val array = if (isNewsControlEnabled()) {
            arrayOf(getString(R.string.search_tab_symbol))
        } else {
            arrayOf(
                getString(R.string.search_tab_comprehensive),
                getString(R.string.search_tab_symbol),
                getString(R.string.search_tab_news)
            )
        }
        if (AiViewHelper.isAiEnabled()) {
            return@lazy array + ResUtils.getStringFromTop(R.string.smart_ai)
        } else {
            return@lazy array
        }
    }

    /**
     * Pages follow the title order. For example, with NEWS_CONTROL off and AI on, the titles
     * comprehensive, symbol, news and AI pair with newInstance arguments 0, 1, 3 and 7.
     */
    private val fragments by lazy {
        val list: MutableList<BaseBindFragment<*>> = if (isNewsControlEnabled()) {
            mutableListOf(SearchListFragment.newInstance(1))
        } else {
            mutableListOf(
                SearchListFragment.newInstance(0),
                SearchListFragment.newInstance(1),
                SearchListFragment.newInstance(3)
            )
        }
        if (AiViewHelper.isAiEnabled()) {
            return@lazy list + SearchListFragment.newInstance(7)
        }
        list
    }

    private fun isNewsControlEnabled(): Boolean = FeatureSwitch.isEnabled(Feature.NEWS_CONTROL)

    override fun initBaseView(view: View) {
        super.initBaseView(view)
        mViewBinding.viewPager.adapter = FragmentAdapter(childFragmentManager, fragments)
        mViewBinding.run {
            tabLayout.setViewPager(viewPager, tabTitles)
        }
        // The limit equals the page count, so switching tabs never destroys a page.
        mViewBinding.viewPager.offscreenPageLimit = fragments.size
    }

}
