/*
 * Loads the recommended news categories and shows one news list page per category in a tabbed
 * pager. onViewCreated starts the load and wires the status layout's reload action to the same
 * request. A non-empty result builds a pager adapter from titles and child fragments that are
 * paired by index, while an empty result shows the empty view. When the view is destroyed, the
 * held subscription is disposed and the adapter reference is dropped.
 */
package com.fentalor.stock.module.information.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.fentalor.stock.databinding.FragmentNewsRecommendTabsBinding
import com.fentalor.stock.module.information.api.InformationLoader
import com.fentalor.stock.module.information.bean.RecommendCategoryResponse
import com.fentalor.stock.views.adapter.NoStorePageAdapter
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.utils.UIUtil
import io.reactivex.rxjava3.disposables.Disposable
import theme.ThemeManager

class NewsRecommendFragment : BaseBindFragment<FragmentNewsRecommendTabsBinding>() {
    private var categoryAdapter: CategoryPagerAdapter? = null
    private var disposable: Disposable? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reload repeats the whole category request rather than only rebuilding the pages.
        mViewBinding.statusLayout.setOnReloadListener { loadCategories() }
        loadCategories()
    }

    override fun onDestroyView() {
        dispose()
        categoryAdapter = null
        super.onDestroyView()
    }

    /**
     * When the fragment becomes visible, UIUtil is switched to light or dark mode for the activity
     * to match the current theme.
     */
    override fun onVisibleChange(visible: Boolean) {
        super.onVisibleChange(visible)
        if (visible) {
            if (ThemeManager.getInstance().isLightTheme()) {
                UIUtil.lightMode(mActivity)
            } else {
                UIUtil.darkMode(mActivity)
            }
        }
    }

    private fun loadCategories() {
        // bindToLifecycle ties the request to the fragment lifecycle, and the handle is kept so
        // that onDestroyView can also dispose it.
        disposable = InformationLoader().getRecommendCategory()
            .compose(bindToLifecycle())
            .subscribe({ response ->
                val list = (response.data as RecommendCategoryResponse).list
                renderCategories(list)
            }, {
                // A failure keeps tabs that are already shown: with 3 pages from an earlier load,
                // the count is 3 and the success view stays. On a first load the adapter is null,
                // so the count is 0 and the error view appears.
                if ((categoryAdapter?.count ?: 0) > 0) {
                    mViewBinding.statusLayout.showSuccessView()
                } else {
                    mViewBinding.statusLayout.showErrorView()
                }
            })
    }

    private fun renderCategories(categories: List<RecommendCategoryResponse.Category>?) {
        // A null or empty list shows the empty view and leaves any existing adapter in place.
        if (categories.isNullOrEmpty()) {
            mViewBinding.statusLayout.showEmptyView()
            return
        }
        // A missing name becomes an empty title, so titles and fragments keep the same size and
        // index order.
        val titles = categories.map { item ->
            item.categoryNameMultiLang ?: ""
        }
        val fragments = categories.map { item ->
            RecommendNewsListFragment.newInstance(item.id)
        }
        categoryAdapter = CategoryPagerAdapter(childFragmentManager, titles, fragments)
        mViewBinding.viewPager.adapter = categoryAdapter
        // Every category page is kept alive offscreen; with 5 categories the limit is 5.
        mViewBinding.viewPager.offscreenPageLimit = fragments.size
        // The tabs are bound after the adapter is set, so they read their titles from this
        // adapter.
        mViewBinding.tabLayout.setViewPager(mViewBinding.viewPager)
        mViewBinding.statusLayout.showSuccessView()
    }

    private fun dispose() {
        disposable?.dispose()
        disposable = null
    }

    /**
     * Pages and titles are looked up by position, and getCount uses only the fragment list, so
     * both lists must be the same length.
     */
    private class CategoryPagerAdapter(
        fm: FragmentManager,
        private val titles: List<String>,
        private val fragments: List<Fragment>
    ) : NoStorePageAdapter(fm, 1) {
        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }
    }
}
