/*
 * Loads course categories and shows one tab per category in a pager, using the state layout for
 * the loading, empty, error and content states. A request starts when the view is created and
 * again on each reload tap. Any earlier request is disposed first, and the current one is disposed
 * in onDestroyView. Unsuccessful responses are filtered out, so they end the stream without data
 * and surface as a failure.
 */
package com.fentalor.stock.module.information.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.fentalor.stock.databinding.FragmentCourseTabsBinding
import com.fentalor.stock.module.information.api.CourseLoader
import com.fentalor.stock.module.information.bean.CourseCategory
import com.fentalor.stock.views.adapter.NoStorePageAdapter
import com.yx.basic.base.BaseBindFragment
import io.reactivex.rxjava3.disposables.Disposable

class NewsCourseFragment : BaseBindFragment<FragmentCourseTabsBinding>() {

    /**
     * Set only once categories arrive; showLoadFailure reads its page count to decide whether
     * earlier tabs can stay on screen.
     */
    private var adapter: CourseTabAdapter? = null

    private var disposable: Disposable? = null

    private class CourseTabAdapter(
        manager: FragmentManager,
        private val nameList: List<String?>,
        private val fragments: List<Fragment>
    ) : NoStorePageAdapter(manager, 1) {

        override fun getCount(): Int = fragments.size

        override fun getItem(i: Int): Fragment = fragments[i]

        override fun getPageTitle(i: Int): CharSequence? = nameList[i]
    }

    private fun dispose() {
        disposable?.dispose()
        disposable = null
    }

    private fun requestCourses() {
        // Cancels any request still in flight so a slower earlier response cannot replace the tabs
        // or state that this request sets.
        dispose()
        mViewBinding.stateLayout.showLoadingView()
        // Local to this request: records whether a successful response reached applyCategories,
        // for the completion handler to check.
        var delivered = false
        disposable = CourseLoader().requestCourseCategory()
            .compose(bindToLifecycle())
            .filter(ResponseSuccessFilter)
            .subscribe({ delivered = true; applyCategories(it.data) }, { showLoadFailure() }, {
                // Completing with nothing delivered means the response was filtered out as
                // unsuccessful, which is treated the same as an error.
                if (!delivered) showLoadFailure()
            })
    }

    private fun showLoadFailure() {
        // Tabs that were already loaded stay visible when a reload fails
        if ((adapter?.count ?: 0) > 0) {
            mViewBinding.stateLayout.showSuccessView()
        } else {
            mViewBinding.stateLayout.showErrorView()
        }
    }

    private fun applyCategories(courseCategory: CourseCategory?) {
        val list = courseCategory?.list
        // A null body, a null list or zero categories shows the empty view and leaves the pager
        // untouched.
        if (list.isNullOrEmpty()) {
            mViewBinding.stateLayout.showEmptyView()
            return
        }
        val nameList = list.map { it.categoryName }
        val fragments = list.map { CourseCategoryFragment.newInstance(it.categoryId, it.list) }
        val courseTabAdapter = CourseTabAdapter(childFragmentManager, nameList, fragments)
        adapter = courseTabAdapter
        mViewBinding.viewPager.adapter = courseTabAdapter
        // A limit equal to the tab count keeps every category page alive instead of recreating
        // pages while swiping.
        mViewBinding.viewPager.offscreenPageLimit = fragments.size
        mViewBinding.tabLayout.setViewPager(mViewBinding.viewPager)
        mViewBinding.stateLayout.showSuccessView()
    }

    private fun setupView() {
        mViewBinding.stateLayout.setOnReloadListener { requestCourses() }
        requestCourses()
    }

    override fun onDestroyView() {
        dispose()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        setupView()
    }
}
