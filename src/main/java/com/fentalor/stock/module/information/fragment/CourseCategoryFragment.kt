/*
 * Shows a horizontal row of course categories, headed by an all entry with id "0", and below it
 * one course list for the selected category. newInstance passes the parent id and the category
 * list as arguments, which setupViews reads to fill the adapter and select the first entry. Each
 * tap calls switchCategory. It hides the visible child fragment and either shows the cached
 * CourseListFragment for that category or adds a new one, then rebinds the row so the highlight
 * follows selectedCategoryId. Child fragments are hidden rather than replaced, so each category's
 * list stays alive between switches.
 */
package com.fentalor.stock.module.information.fragment

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentCourseCategoryBinding
import com.fentalor.stock.module.information.bean.Category
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.views.itemdivider.CommonItemDivider
import com.fentalor.stock.views.recycler.SlimAdapter
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.utils.UIUtil
import java.util.LinkedHashMap

class CourseCategoryFragment : BaseBindFragment<FragmentCourseCategoryBinding>() {

    /**
     * This is the parent category id, handed unchanged to every CourseListFragment as its primary
     * id.
     */
    private val categoryId: String? by lazy {
        arguments?.getString(ARGS_CATEORY_ID)
    }

    /**
     * Starts at "0", so the all entry is highlighted on first bind, matching the entry setupViews
     * selects.
     */
    private var selectedCategoryId: String? = "0"
    private var currentFragment: Fragment? = null
    /**
     * Keyed by the same tag used in the fragment manager, so a category reuses its fragment
     * instead of adding a second one.
     */
    private val fragmentCache: MutableMap<String, Fragment> = LinkedHashMap()

    private val categoryAdapter: SlimAdapter by lazy {
        SlimAdapter.create()
            .register(
                R.layout.item_course_sub_category,
                Category::class.java,
            ) { data, injector ->
                injector.text(R.id.tvName, data.getCategoryName())
                // Only the entry whose id equals selectedCategoryId is drawn selected; rebinding
                // after switchCategory moves the highlight.
                injector.selected(R.id.tvName, data.getCategoryId() == selectedCategoryId)
                injector.itemView()
                    .setOnClickListener { switchCategory(data.getCategoryId(), true) }
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    private fun setupViews() {
        val datas = ArrayList<Category>()
        val categoryList: ArrayList<Category>? = arguments?.getParcelableArrayList(ARGS_CATEORY_LIST)
        val subList: List<Category> = ArrayList()
        // The all entry is built locally with id "0" and empty fields, so it always comes first
        // and the list is never empty.
        datas.add(
            Category(
                "0",
                "0",
                2,
                ResUtils.getStringFromTop(R.string.all),
                0,
                "",
                "",
                subList,
                "",
                "",
                "",
                ""
            )
        )
        categoryList?.let {
            if (it.isNotEmpty()) {
                datas.addAll(it)
            }
        }
        mViewBinding.hye
            .setLayoutManager(LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false))
        val dividerItemDecoration =
            CommonItemDivider(requireContext(), LinearLayoutManager.HORIZONTAL, UIUtil.dip2px(12.0f))
        dividerItemDecoration.setStartOffset(UIUtil.dip2px(12.0f))
        dividerItemDecoration.setEndOffset(UIUtil.dip2px(12.0f))
        mViewBinding.hye.addItemDecoration(dividerItemDecoration)
        mViewBinding.hye.setAdapter(categoryAdapter)
        categoryAdapter.updateData(datas)
        // This is always true because of the all entry, so the first display selects it; false is
        // passed because updateData has just bound the row.
        if (datas.isNotEmpty()) {
            switchCategory(
                datas.first().getCategoryId(),
                false
            )
        }
    }

    private fun switchCategory(categoryId: String?, needUpdateAdapter: Boolean) {
        this.selectedCategoryId = categoryId
        val transaction = childFragmentManager.beginTransaction()
        // With no current fragment, as on the first call or after recreation when the manager has
        // restored fragments, every child fragment is hidden so only the selected one shows.
        currentFragment?.let {
            transaction.hide(it)
        } ?: childFragmentManager.fragments.forEach { transaction.hide(it) }
        // A null category id maps to the tag "default", so all null ids share one fragment.
        val tag = if (categoryId != null) {
            categoryId
        } else {
            "default"
        }
        // The fragment manager lookup finds fragments it restored itself, which the empty cache
        // would not know about.
        var layoutCourseBinding = fragmentCache[tag] ?: childFragmentManager.findFragmentByTag(tag)
        if (layoutCourseBinding == null) {
            // The new list is keyed by the parent id and the tapped id; for example, parent "5"
            // with tapped "12" yields a list for that pair under tag "12".
            layoutCourseBinding = com.fentalor.stock.module.information.fragment.CourseListFragment.newInstance(
                this.categoryId,
                categoryId
            )
            fragmentCache[tag] = layoutCourseBinding
            transaction.add(mViewBinding.tcd.getId(), layoutCourseBinding, tag)
        } else {
            fragmentCache[tag] = layoutCourseBinding
            transaction.show(layoutCourseBinding)
        }

        // commitAllowingStateLoss lets the switch go through even after state has been saved, at
        // the cost that this change may not be restored.
        transaction.commitAllowingStateLoss()
        currentFragment = layoutCourseBinding
        // Taps pass true so the row rebinds and the highlight moves; the initial call skips this
        // step.
        if (needUpdateAdapter) {
            categoryAdapter.notifyDataSetChanged()
        }
    }

    companion object {
        private const val ARGS_CATEORY_LIST = "argsCategoryList"
        private const val ARGS_CATEORY_ID = "argsCategoryId"

        fun newInstance(str: String?, list: List<Category>?): CourseCategoryFragment {
            val fragment = CourseCategoryFragment()
            fragment.arguments = bundleOf(
                ARGS_CATEORY_ID to str,
                ARGS_CATEORY_LIST to list?.let { ArrayList(it) }
            )
            return fragment
        }
    }
}
