/*
 * Hosts the news section's title bar and swaps one child page into its container for each selected
 * title: news, recommend or course. Feature switches show or hide the recommend and course titles
 * before the first selection, because selection reads their visibility to set the highlights.
 * currentTab prevents reselecting the page already shown, and currentFragment lets
 * scrollToWeekNews reach the news page directly. The message button's badge is registered when the
 * view is set up and unregistered in onDestroy.
 */
package com.fentalor.stock.module.information.fragment

import android.view.View
import app.fcm.MessageBadgeManager
import com.fentalor.stock.databinding.FragmentNewsInformationBinding
import com.fentalor.stock.module.quote.search.SearchAllActivity
import com.fentalor.stock.module.user.MessageCenterActivity
import com.yx.basic.base.BaseActivity
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.base.BaseFragment
import com.yx.basic.common.feature.Feature
import com.yx.basic.utils.UIUtil
import feature.FeatureSwitch
import page.PageVisibilityNotifier
import theme.ThemeManager

class NewsInformationFragment : BaseBindFragment<FragmentNewsInformationBinding>() {

    private var currentFragment: BaseFragment? = null

    private var currentTab: String? = null

    private fun selectTab(tabType: String) {
        // Tapping the active title does nothing, so its page keeps its state instead of being
        // rebuilt.
        if (currentTab == tabType) {
            return
        }
        currentTab = tabType
        val beginTransaction = childFragmentManager.beginTransaction()
        // Every type except the two named ones, including "news", gets a NewsMainFragment, and
        // each switch creates a new page instance.
        val baseBindFragment: BaseBindFragment<*> = when (tabType) {
            "recommend" -> NewsRecommendFragment()
            "course" -> NewsCourseFragment()
            else -> NewsMainFragment()
        }
        beginTransaction.replace(mViewBinding.fragmentContainer.id, baseBindFragment)
        // Commits even if the host state has already been saved, at the risk of the switch being
        // lost on restore.
        beginTransaction.commitAllowingStateLoss()
        currentFragment = baseBindFragment
        val titleBar = mViewBinding.titleBar
        // The news title is only highlighted while the course title is shown
        titleBar.titleNews.isSelected = tabType == "news" && titleBar.titleCourse.visibility == View.VISIBLE
        titleBar.titleRecommend.isSelected = tabType == "recommend" && titleBar.titleRecommend.visibility == View.VISIBLE
        titleBar.titleCourse.isSelected = tabType == "course"
    }

    override fun initBaseView(view: View) {
        super.initBaseView(view)
        val statusBarHeight = UIUtil.getStatusBarHeight(mActivity)
        val titleBar = mViewBinding.titleBar
        val container = titleBar.container
        UIUtil.setStatusBarColor(mActivity, android.R.color.transparent)
        // Adds the status bar height to the top padding so the title bar content sits below the
        // now transparent status bar.
        container.setPadding(container.paddingLeft, container.paddingTop + statusBarHeight, container.paddingRight, container.paddingBottom)
        titleBar.searchButton.setOnClickListener { SearchAllActivity.start(mActivity) }
        titleBar.messageButton.setOnClickListener { MessageCenterActivity.openMessageCenter(mActivity as BaseActivity) }
        MessageBadgeManager.getInstance().register(titleBar.messageButton, 0, 2)
        // These visibilities must be set before the selectTab call below, which uses them to
        // decide the highlights.
        titleBar.titleRecommend.visibility = if (FeatureSwitch.isEnabled(Feature.NEWS_RECOMMENDATION)) View.VISIBLE else View.GONE
        titleBar.titleCourse.visibility = if (FeatureSwitch.isEnabled(Feature.COURSE_MAIN)) View.VISIBLE else View.GONE
        titleBar.titleNews.setOnClickListener { selectTab("news") }
        titleBar.titleRecommend.setOnClickListener { selectTab("recommend") }
        titleBar.titleCourse.setOnClickListener { selectTab("course") }
        selectTab("news")
    }

    override fun onDestroy() {
        super.onDestroy()
        MessageBadgeManager.getInstance().unregister(mViewBinding.titleBar.messageButton)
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
        val baseFragment = currentFragment
        if (baseFragment is NewsMainFragment) {
            baseFragment.scrollToWeekNews()
            return
        }
        // Otherwise the news tab is selected, which creates a NewsMainFragment on its default page
        // without scrolling it.
        selectTab("news")
    }

    companion object
}
