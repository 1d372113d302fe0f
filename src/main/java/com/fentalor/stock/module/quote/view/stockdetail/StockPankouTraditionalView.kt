/*
 * Shows a quote panel as a horizontally paged grid, with one indicator dot per page. A QuotePanel
 * strategy chosen from the stock supplies the ordered layout keys. notifyStrategyChanged rebuilds
 * the LinkedHashMap of PankouData in that key order, the strategy's processData works on that map
 * for each QuoteInfo, and notifyDataChanged copies the map values into the adapter. The nested
 * snap helper moves the list in whole pages of pageSize items and reports page changes to a
 * listener that moves the selected dot. updateGrade keeps the grid span count and the page size
 * equal.
 */
package com.fentalor.stock.module.quote.view.stockdetail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ViewStockPankouTraditionalBinding
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel
import com.fentalor.stock.module.quote.stockquote.adapter.TraditionalPankouAdapter
import com.fentalor.stock.utils.DensityUtils
import com.yx.basic.utils.log.YXLog
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import com.yxzq.support.skin.widget.SkinCompatConstraintLayout
import com.yxzq.support.skin.widget.SkinCompatView
import strategy.QuoteStrategyFactory
import pankou.PankouData
import pankou.QuotePanel
import kotlin.math.abs
import kotlin.math.ceil

class StockPankouTraditionalView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet
) : SkinCompatConstraintLayout(context, attr) {

    private val binding = ViewStockPankouTraditionalBinding.inflate(LayoutInflater.from(context), this)
    private var pankouStrategy: QuotePanel? = null

    var viewModel: StockDetailViewModel? = null
        set(value) {
            field = value
            // Order matters here: the strategy must exist before notifyStrategyChanged builds the
            // key map, and that map must be built before notifyDataChanged hands its values to the
            // adapter. A null view model passes a null stock to the factory.
            pankouStrategy = QuoteStrategyFactory.createStrategyWithFallback(field?.stock)
            notifyStrategyChanged()
            notifyDataChanged()
        }

    /**
     * Passed to layoutModel to choose the key layout. updateGrade handles 5 and 10, and 5 matches
     * the initial span count of 7.
     */
    var grade: Int = 5

    /**
     * Holds the keys last returned by layoutModel; their order fixes the order of items in the
     * adapter.
     */
    private var keyArray: IntArray = IntArray(0)
    /**
     * Insertion-ordered, so map.values follows the keyArray order.
     */
    private val map = LinkedHashMap<Int, PankouData>()
    private val pankouAdapter: TraditionalPankouAdapter by lazy {
        TraditionalPankouAdapter(context!!)
    }
    private val pagerSnapHelper: PankouPagerSnapHelper by lazy {
        PankouPagerSnapHelper()
    }

    private val gridLayoutManager: GridLayoutManager by lazy {
        // Horizontal grid: spanCount is the number of rows, so positions fill column by column,
        // and a page of pageSize items starts at a multiple of pageSize.
        GridLayoutManager(context, 7, RecyclerView.HORIZONTAL, false)
    }

    init {
        binding.hye.layoutManager = gridLayoutManager
        binding.hye.adapter = pankouAdapter
        // The page size must equal the span count set on gridLayoutManager; updateGrade changes
        // both together.
        pagerSnapHelper.pageSize = 7
        pagerSnapHelper.attachToRecyclerView(binding.hye)
        // Deselects the dot at the old page index and selects the one at the new index. getChildAt
        // returns null for indexes with no dot, so those are skipped.
        pagerSnapHelper.pageChangeListener = { prev, position ->
            binding.tcd.getChildAt(prev)?.isSelected = false
            binding.tcd.getChildAt(position)?.isSelected = true
        }
    }

    /**
     * Exposed so an owner can observe QuoteInfo updates; each update goes through handleQuoteInfo.
     */
    val quoteInfoObserver = Observer<QuoteInfo> {
        handleQuoteInfo(it)
    }

    private fun handleQuoteInfo(info: QuoteInfo) {
        info.stock?.let { stock ->
            val newStrategy = QuoteStrategyFactory.createStrategyWithFallback(stock)
            // Strategies are compared by class. A new instance of the same class is dropped and
            // the current key layout stays; only a change of class rebuilds the map.
            if (newStrategy::class.java != pankouStrategy?.let { it::class.java }) {
                pankouStrategy = newStrategy
                notifyStrategyChanged()
            }
        }
        // The strategy gets the shared map whose keys were set by notifyStrategyChanged, and the
        // adapter is refreshed from its values afterwards.
        pankouStrategy?.processData(info, map)
        notifyDataChanged(info)
    }

    private fun initIndicator() {
        // Resets to the first page. Setting currentPage to 0 fires the page listener if the helper
        // was on another page.
        binding.hye.scrollToPosition(0)
        pagerSnapHelper.currentPage = 0
        // One dot per page, rounded up. For example, 20 items with a span count of 7 give ceil(20
        // / 7.0) = 3 dots, while a single page hides the dots.
        val count = ceil(pankouAdapter.getDataList().size * 1.0 / gridLayoutManager.spanCount).toInt()
        binding.tcd.visibility = if (count > 1) VISIBLE else GONE
        // Dots are rebuilt only when their count changes; among the new dots, the one at index 0
        // is selected.
        if (binding.tcd.childCount != count) {
            binding.tcd.removeAllViews()
            repeat(count) {
                val view = SkinCompatView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(DensityUtils.dp(6f), DensityUtils.dp(6f))
                        .apply {
                            marginEnd = DensityUtils.dp(6f)
                        }
                    setBackgroundResource(R.drawable.indicator_pankou)
                    isSelected = it == pagerSnapHelper.currentPage
                }
                binding.tcd.addView(view)
            }
        }
    }

    private fun notifyDataChanged(quoteInfo: QuoteInfo? = null) {
        val list: MutableList<PankouData> = map.values.toMutableList()
        // The indicator is reset only when the number of items changes, since nothing else here
        // alters the page count.
        val changed = pankouAdapter.getDataList().size != list.size
        pankouAdapter.setDataList(list)
        if (changed) {
            initIndicator()
        }
    }

    fun updateGrade(grade: Int) {
        this.grade = grade
        // Grade 5 uses 7 rows. Grade 10 uses 10 rows for HK warrants or fund stocks and 11
        // otherwise. Any other grade keeps the current span count but still relayouts with the new
        // grade.
        if (grade == 5) {
            gridLayoutManager.spanCount = 7
            pagerSnapHelper.pageSize = 7
        } else if (grade == 10) {
            val stock = viewModel?.stock
            val spanCount = if (stock?.isHKWarrant == true || stock?.isFundStock == true) {
                10
            } else {
                11
            }
            gridLayoutManager.spanCount = spanCount
            pagerSnapHelper.pageSize = spanCount
        }
        notifyStrategyChanged()
        notifyDataChanged()
        // Called unconditionally because a new span count changes the page count even when
        // notifyDataChanged saw the same item count.
        initIndicator()
    }

    private fun notifyStrategyChanged() {
        pankouStrategy?.let { strategy ->
            val result = strategy.layoutModel(3, grade, false)
            keyArray = result
            // Rebuilds the map in the new key order. It keeps the existing PankouData for keys
            // still in the layout, creates PankouData(key) for new keys and drops keys no longer
            // returned.
            val initMap = LinkedHashMap<Int, PankouData>()
            keyArray.forEach {
                initMap[it] = map.get(it) ?: PankouData(it)
            }
            map.clear()
            map.putAll(initMap)
        }
    }

    /**
     * Snaps a RecyclerView to pages of pageSize positions, horizontally only. pageSize must be
     * above zero before snapping, since findTargetSnapPosition and findClosestChild divide by it.
     */
    class PankouPagerSnapHelper : SnapHelper() {
        var pageSize = 0

        private var mHorizontalHelper: OrientationHelper? = null

        var pageChangeListener: ((Int, Int) -> Unit)? = null

        /**
         * The setter calls the listener with the old and new page before storing the new value,
         * and only when the page actually changes.
         */
        var currentPage = 0
            set(value) {
                if (field != value) {
                    pageChangeListener?.invoke(field, value)
                }
                field = value
            }

        override fun calculateDistanceToFinalSnap(
            layoutManager: RecyclerView.LayoutManager,
            targetView: View,
        ): IntArray? {
            YXLog.d("PankouPagerSnapHelper", "calculateDistanceToFinalSnap")
            // Only the x distance is computed; y stays 0, so vertical layouts are never moved.
            val out = intArrayOf(0, 0)
            if (layoutManager.canScrollHorizontally()) {
                out[0] = distanceToStart(
                    layoutManager,
                    targetView,
                    getHorizontalHelper(layoutManager)
                )
            }
            return out
        }

        override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
            YXLog.d("PankouPagerSnapHelper", "findSnapView")
            // Vertical layout managers get no snap view, so no snap happens for them.
            return if (layoutManager.canScrollHorizontally()) {
                findClosestChild(
                    layoutManager,
                    getHorizontalHelper(layoutManager)
                )
            } else null
        }

        override fun findTargetSnapPosition(
            layoutManager: RecyclerView.LayoutManager,
            velocityX: Int,
            velocityY: Int,
        ): Int {
            YXLog.d("PankouPagerSnapHelper", "findTargetSnapPosition")
            val itemCount = layoutManager.itemCount
            if (itemCount == 0) return RecyclerView.NO_POSITION

            //获取当前最前面的View
            val mStartMostChildView = if (layoutManager.canScrollHorizontally()) {
                findFirstChild(
                    layoutManager,
                    getHorizontalHelper(layoutManager)
                )
            } else null
            if (mStartMostChildView == null) return RecyclerView.NO_POSITION
            // Gives the page of the child nearest the start edge; for example, position 9 with
            // pageSize 7 is page 1.
            val currentPosition = layoutManager.getPosition(mStartMostChildView)
            if (currentPosition == RecyclerView.NO_POSITION) {
                return RecyclerView.NO_POSITION
            }
            var currentPage = currentPosition / pageSize
            //是否需要往前一页滚动
            val forwardDirection = if (layoutManager.canScrollHorizontally())
                velocityX > 0
            else
                velocityY > 0

            // 是否是反向的排序
            var rvSnappingToStart = false
            // If the scroll vector toward the last item is negative, the list is laid out in
            // reverse, and a forward fling then goes to the lower page.
            if (layoutManager is RecyclerView.SmoothScroller.ScrollVectorProvider) {
                val vectorForEnd = (layoutManager as RecyclerView.SmoothScroller.ScrollVectorProvider)
                    .computeScrollVectorForPosition(itemCount - 1)
                rvSnappingToStart = vectorForEnd != null && (vectorForEnd.x < 0 || vectorForEnd.y < 0)
            }
            currentPage = if (rvSnappingToStart) {
                if (forwardDirection) currentPage - 1 else currentPage
            } else {
                if (forwardDirection) currentPage + 1 else currentPage
            }
            // Clamps the page to the last one and turns it back into that page's first position.
            // For example, page 1 plus a forward fling with 16 items gives page 2; the max page is
            // (16 - 1) / 7 = 2, so the target is 14.
            val targetPosition = currentPage.coerceIn(0, (itemCount - 1) / pageSize) * pageSize
            // Updating currentPage fires the dot listener as soon as the target is chosen.
            this.currentPage = targetPosition / pageSize
            return targetPosition
        }

        private fun getHorizontalHelper(
            layoutManager: RecyclerView.LayoutManager
        ): OrientationHelper {
            // The cached helper is recreated when a different layout manager is passed.
            if (mHorizontalHelper == null || mHorizontalHelper?.layoutManager != layoutManager) {
                mHorizontalHelper = OrientationHelper.createHorizontalHelper(
                    layoutManager
                )
            }
            return mHorizontalHelper!!
        }

        private fun distanceToStart(
            layoutManager: RecyclerView.LayoutManager,
            targetView: View,
            helper: OrientationHelper,
        ): Int {
            // Returns the offset of the view's decorated start from the padded start edge, or from
            // 0 when clipToPadding is off. A positive result scrolls the view back to the start.
            return helper.getDecoratedStart(targetView) - if (layoutManager.clipToPadding) helper.startAfterPadding else 0
        }

        private fun findFirstChild(
            layoutManager: RecyclerView.LayoutManager,
            helper: OrientationHelper
        ): View? {
            val childCount = layoutManager.childCount
            if (childCount == 0) return null
            var closestChild: View? = null
            // Keeps the attached child with the smallest decorated start.
            var primaryStart = Int.MAX_VALUE
            for (i in 0 until childCount) {
                val child = layoutManager.getChildAt(i)
                val childStart = helper.getDecoratedStart(child)
                if (childStart < primaryStart) {
                    primaryStart = childStart
                    closestChild = child
                }
            }
            return closestChild
        }

        private fun findClosestChild(
            layoutManager: RecyclerView.LayoutManager,
            helper: OrientationHelper
        ): View? {
            val childCount = layoutManager.childCount
            if (childCount == 0) return null
            var closestChild: View? = null
            // Despite its name, center is the start edge: the child whose start is nearest to it
            // wins.
            val center: Int = if (layoutManager.clipToPadding) {
                helper.startAfterPadding
            } else {
                0
            }
            var absClosest = Int.MAX_VALUE
            for (i in 0 until childCount) {
                val child = layoutManager.getChildAt(i)
                val childStart = helper.getDecoratedStart(child)
                val absDistance: Int = abs(childStart - center)
                if (absDistance < absClosest) {
                    absClosest = absDistance
                    closestChild = child
                }
            }
            // Side effect: finding the snap view also updates currentPage, and with it the
            // selected dot.
            closestChild?.let { child ->
                val position = layoutManager.getPosition(child)
                if (position != RecyclerView.NO_POSITION) {
                    currentPage = position / pageSize
                }
            }
            return closestChild
        }
    }

}
