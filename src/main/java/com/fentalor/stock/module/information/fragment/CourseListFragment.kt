/*
 * Loads the courses for one pair of category ids and shows them in a list with pull-to-refresh.
 * newInstance sets the ids as arguments, and setupRecycler stores them, wires the refresh listener
 * and adapter, and starts the first load. A load starts on setup, on a refresh gesture, or when
 * the fragment is shown again after being hidden. Each load first disposes the pending request so
 * only the latest result reaches the adapter, and every outcome ends the refresh indicator. Each
 * row binds its cover, name, learner count and paid label, and a throttled tap on its learn button
 * goes through LoginCheckObserver.
 */
package com.fentalor.stock.module.information.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentCourseListBinding
import com.fentalor.stock.module.information.api.CourseLoader
import com.fentalor.stock.module.information.bean.CourseItem
import com.fentalor.stock.module.information.bean.CourseList
import com.fentalor.stock.module.user.LoginActivity
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.utils.GlideUtil
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.views.recycler.SlimAdapter
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.utils.UIUtil
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Predicate
import binding.ViewClicks
import java.util.concurrent.TimeUnit

class CourseListFragment : BaseBindFragment<FragmentCourseListBinding>() {

    /**
     * Both ids may be null; they are passed to requestCourseList exactly as read from the
     * arguments.
     */
    private var primaryCategoryId: String? = null
    private var secondaryCategoryId: String? = null
    /**
     * Holds the one request in flight; dispose clears it before each new load and when the view is
     * destroyed.
     */
    private var disposable: Disposable? = null
    private val courseAdapter: SlimAdapter by lazy {
        SlimAdapter.create()
            .register(
                R.layout.item_course_list,
                CourseItem::class.java,
            ) { data, injector ->
                val ivCourseImg = injector.findViewById<View>(R.id.ivCourseImg) as ImageView
                // The cover is drawn with 8dp rounded corners, falling back to the default cover
                // shape.
                GlideUtil.loadRounded(ivCourseImg.getContext(),
                    data.getCourseCover(), UIUtil.dip2px(8.0f), R.drawable.shape_bg_course_cover_default, ivCourseImg)
                injector.text(R.id.tvCourseName, data.getCourseName())
                // The learner count is formatted into the learning_count string.
                injector.text(R.id.tvLearnersNum,
                    ResUtils.formatStringFromTop(R.string.learning_count, data.getLearnPerson()))
                injector.text(R.id.tvCoursePaid, data.getCoursePaidName())
                // throttleFirst passes the first tap and drops further taps within 500 ms, so a
                // double tap opens only one screen.
                ViewClicks.clicks(injector.findViewById<View>(R.id.tvLearnNow)!!)
                    .throttleFirst(500L, TimeUnit.MILLISECONDS)
                    .subscribe(LoginCheckObserver(this, data))
            }
            .enableDiff()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecycler()
    }

    private fun setupRecycler() {
        primaryCategoryId = arguments?.getString(ARGS_PRIMARY_CATEGORY_ID)
        secondaryCategoryId = arguments?.getString(ARGS_SECONDARY_CATEGORY_ID)
        // A pull-to-refresh starts a fresh load through the same path as the first one.
        mViewBinding.hye.setOnRefreshListener { loadCourses() }
        mViewBinding.tcd.setLayoutManager(LinearLayoutManager(requireContext()))
        mViewBinding.tcd.setAdapter(courseAdapter)
        loadCourses()
    }

    override fun onDestroyView() {
        // Disposing before the view goes away keeps a late response from reaching the binding
        // after it is released.
        dispose()
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // CourseCategoryFragment hides and shows these fragments when switching categories, so
        // returning to a category reloads its list.
        if (!hidden) {
            loadCourses()
        }
    }

    private fun loadCourses() {
        // Cancelling the previous request means an older response cannot overwrite a newer one.
        dispose()
        // The response data is cast to CourseList on success. The refresh indicator is stopped in
        // the success, error and completion callbacks alike.
        disposable = CourseLoader()
            .requestCourseList(primaryCategoryId, secondaryCategoryId)
            .compose(bindToLifecycle())
            .filter(SuccessPredicate.INSTANCE)
            .subscribe(
                { response ->
                    updateList(response.getData() as CourseList)
                    mViewBinding.hye.finishRefresh()
                },
                {
                    // A failed request only ends the refresh; the list on screen stays as it was.
                    mViewBinding.hye.finishRefresh()
                },
                {
                    mViewBinding.hye.finishRefresh()
                }
            )
    }

    private fun updateList(courseList: CourseList) {
        courseAdapter.updateData(courseList.getList())
    }

    private fun dispose() {
        disposable?.dispose()
        disposable = null
    }

    private class SuccessPredicate private constructor() : Predicate<BaseResponse<*>> {
        @Throws(Throwable::class)
        override fun test(baseResponse: BaseResponse<*>): Boolean {
            return baseResponse.isSuccess()
        }

        companion object {
            /**
             * One shared instance serves every load, since the predicate holds no state.
             */
            val INSTANCE = SuccessPredicate()
        }
    }

    // Opens the course details page, or the login screen when the user is not logged in.
    private class LoginCheckObserver(
        private val fragment: CourseListFragment,
        private val item: CourseItem,
    ) : NextObserver<Any?>() {
        override fun onNext(any: Any?) {
            // Logged-out users are sent to LoginActivity, and the course page is not opened.
            if (!SingleManager.getUserInfo().isLogin()) {
                fragment.startActivity(Intent(fragment.activity, LoginActivity::class.java))
                return
            }
            // The course id is put into the path with %s, so String.format renders a null id as
            // the text null; the page title passed is empty.
            CommonWebViewActivity.start(
                fragment.context,
                "",
                HttpDomainPath.buildWebUrl(
                    String.format("/webapp/course/course-details.html?courseId=%s", item.getCourseId())
                )
            )
        }
    }

    companion object {
        private const val ARGS_PRIMARY_CATEGORY_ID = "argsPrimaryCategoryId"
        private const val ARGS_SECONDARY_CATEGORY_ID = "argsSecondaryCategoryId"

        /**
         * Either id may be null; CourseCategoryFragment passes its parent id and the tapped
         * category id.
         */
        fun newInstance(
            primaryCategoryId: String?,
            secondaryCategoryId: String?,
        ): CourseListFragment {
            val courseListFragment = CourseListFragment()
            courseListFragment.arguments = bundleOf(
                ARGS_PRIMARY_CATEGORY_ID to primaryCategoryId,
                ARGS_SECONDARY_CATEGORY_ID to secondaryCategoryId
            )
            return courseListFragment
        }
    }
}
