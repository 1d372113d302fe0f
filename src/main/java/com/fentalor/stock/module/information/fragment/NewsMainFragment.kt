/*
 * Builds the news section's pager once at view setup, adding a page for each news category the
 * feature strategy supports. Titles and fragments are two lists filled in step, so index i in one
 * matches index i in the other, and the inner adapter reads both. Fast news comes first when any
 * of its three market flags is on. The headline and optional pages are always added, and every
 * page is kept alive off screen. scrollToWeekNews finds the fast news page by its type in that
 * list.
 */
package com.fentalor.stock.module.information.fragment

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentNewsBinding
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.views.adapter.NoStorePageAdapter
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.utils.UIUtil
import page.PageVisibilityNotifier
import theme.ThemeManager

class NewsMainFragment : BaseBindFragment<FragmentNewsBinding>() {

    /**
     * Must stay the same length and order as fragments, because getPageTitle indexes it with the
     * page position.
     */
    private val titles = ArrayList<String>()

    private val fragments = ArrayList<Fragment>()

    /**
     * Created on first access, in initBaseView or scrollToWeekNews, from the child fragment
     * manager.
     */
    private val adapter: NoStorePageAdapter by lazy { MainPagerAdapter(childFragmentManager) }

    private inner class MainPagerAdapter(manager: FragmentManager) : NoStorePageAdapter(manager, 1) {

        override fun getCount(): Int = fragments.size

        override fun getItem(i: Int): Fragment = fragments[i]

        override fun getPageTitle(i: Int): CharSequence? = titles[i]
    }

    override fun initBaseView(view: View) {
        super.initBaseView(view)
        val featureStrategy = SingleManager.getFeatureStrategy()
        // Example: with only NEWS_FAST_US supported, fast news is page 0 and headlines is page 1;
        // with none of the three supported, headlines is page 0.
        if (featureStrategy.isSupportFeaturesOr(Feature.NEWS_FAST_HK, Feature.NEWS_FAST_US, Feature.NEWS_FAST_CN)) {
            titles.add(ResUtils.getStringFromTop(R.string.fast_news))
            fragments.add(WeekNewsFragment())
        }
        titles.add(ResUtils.getStringFromTop(R.string.tab_news_title))
        fragments.add(RecommendMainFragment())
        if (featureStrategy.isSupportFeature(Feature.NEWS_US)) {
            titles.add(ResUtils.getStringFromTop(R.string.tab_news_us))
            fragments.add(RecommendNewsFlash.newInstance(1002))
        }
        if (featureStrategy.isSupportFeature(Feature.NEWS_CN)) {
            titles.add(ResUtils.getStringFromTop(R.string.tab_news_cn))
            fragments.add(RecommendNewsFlash.newInstance(1003))
        }
        if (featureStrategy.isSupportFeaturesOr(Feature.NEWS_CALENDAR_HK, Feature.NEWS_CALENDAR_US, Feature.NEWS_CALENDAR_CN)) {
            titles.add(ResUtils.getStringFromTop(R.string.information_calendar))
            fragments.add(EcoCalendarFragment())
        }
        titles.add(ResUtils.getStringFromTop(R.string.optional_stock))
        fragments.add(OptionalNewsFragment())
        mViewBinding.viewPager.adapter = adapter
        mViewBinding.viewPager.offscreenPageLimit = fragments.size
        mViewBinding.tabLayout.setViewPager(mViewBinding.viewPager)
    }

    override fun onVisibleChange(isVisibleToUser: Boolean) {
        super.onVisibleChange(isVisibleToUser)
        if (isVisibleToUser) {
            if (ThemeManager.getInstance().isLightTheme()) {
                UIUtil.lightMode(mActivity)
            } else {
                UIUtil.darkMode(mActivity)
            }
            PageVisibilityNotifier.onPageVisible(this, 3)
        }
    }

    fun scrollToWeekNews() {
        val count = adapter.count
        if (count == 0) {
            return
        }
        // When no fast news page was added, the loop finds no match and the current page is left
        // as it is.
        for (i in 0 until count) {
            if (adapter.getItem(i) is WeekNewsFragment) {
                mViewBinding.viewPager.currentItem = i
                break
            }
        }
    }
}
