/*
 * Shows a stock's tick-by-tick deals in a RecyclerView, fed by a TickDealViewModel shared with the
 * host activity. Loading starts when quoteReady turns true, on the state layout's reload or on a
 * pull to the top. tickList then replaces the adapter data while keeping the visible rows in
 * place, and tickStatus picks the empty, success or error view. Both observers do nothing while
 * the view model's dealCount is non-zero.
 */
package com.fentalor.stock.module.quote.stockquote.tickanddeal

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentTickDetailBinding
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.SingleManager
import com.yx.basic.utils.log.YXLog
import com.yx.quote.domainmodel.model.quote.data.TickData

class TickDetailFragment : BaseBindFragment<FragmentTickDetailBinding>() {

    companion object {
        /**
         * Both values go into the arguments Bundle and are read back in marketStatus and
         * onViewCreated.
         */
        fun newInstance(marketStatus: Int, sessionType: Int): TickDetailFragment {
            val args = Bundle().apply {
                putInt("key_market_status", marketStatus)
                putInt("key_session_type", sessionType)
            }
            return TickDetailFragment().apply {
                arguments = args
            }
        }
    }
    private val marketStatus by lazy { arguments?.getInt("key_market_status", 0) ?: 0 }
    private lateinit var viewModel: TickDealViewModel
    private lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var adapter: TickDetailAdapter

    override fun getLayoutId() = R.layout.fragment_tick_detail

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        YXLog.d(TAG, "onViewCreated")
        super.onViewCreated(view, savedInstanceState)
        // Scoped to mActivity, so every fragment of that activity gets this same view model and
        // its LiveData.
        viewModel = ViewModelProvider(mActivity).get(TickDealViewModel::class.java)
        // Bundle.getInt without a default yields 0 for a missing key; the 1 applies only when
        // arguments itself is null.
        viewModel.tickType = arguments?.getInt("key_session_type") ?: 1
        // Must run before the observers below, since onTickListLoaded uses adapter, a lateinit set
        // here.
        setupRecyclerView()
        mViewBinding.stateLayout.setOnReloadListener {
            viewModel.loadTicks()
        }
        viewModel.tickList.observe(viewLifecycleOwner) { onTickListLoaded(it) }
        viewModel.quoteReady.observe(viewLifecycleOwner) {
            if (it == true) {
                viewModel.loadTicks()
            }
        }
        viewModel.tickStatus.observe(viewLifecycleOwner) { updateViewState(it) }
        mViewBinding.tickTypeHelp.setOnClickListener {
            CommonWebViewActivity.start(mActivity, "",
                HttpDomainPath.buildWebUrl(String.format("/webapp/market/generator.html?key=TICKER_TYPE210923&intel_source=1")))
        }
        mViewBinding.bsItemizedHelp.setOnClickListener {
            CommonWebViewActivity.start(mActivity, "",
                HttpDomainPath.buildWebUrl(String.format("/webapp/market/generator.html?key=BS-Itemized&intel_source=1")))
        }
        mViewBinding.usNationTip.visibility =
            if (viewModel.stock.isUSStock() && SingleManager.getUserInfo().hasUsNationPermission()
                && SingleManager.getUserInfo().isAllUSQuoteAccess()) View.VISIBLE else View.GONE
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun onTickListLoaded(dealHistory: List<TickData>?) {
        // Stops any running animation first, even when the new list is then ignored below.
        mViewBinding.tickAnimView.stop()
        if (dealHistory.isNullOrEmpty()) return
        if (viewModel.dealCount != 0) return
        // canScrollVertically(1) is false once the list sits at its bottom end; that decides both
        // the anchor and the animation.
        val canScrollUp = mViewBinding.recyclerView.canScrollVertically(1)
        // Runs before adapter.ticks is replaced because it compares the old first tick with the
        // new list.
        restoreScrollPosition(dealHistory, canScrollUp)
        adapter.ticks = dealHistory
        adapter.notifyDataSetChanged()
        // Only pushed updates seen at the bottom animate, using the direction of the newest, last
        // tick.
        if (viewModel.pushSource && !canScrollUp) {
            val latestItem = dealHistory.last()
            mViewBinding.tickAnimView.start(TickDetailAdapter.tickAnimType(latestItem.direct))
        }
    }

    private fun updateViewState(it: Int?) {
        if (viewModel.dealCount != 0) return
        // Other values, including 0 and null, leave the state layout unchanged.
        when (it) {
            3 -> {
                mViewBinding.stateLayout.showEmptyView()
            }

            1 -> {
                mViewBinding.stateLayout.showSuccessView()
            }

            2 -> mViewBinding.stateLayout.showErrorView()
        }
    }

    private fun setupRecyclerView() {
        val recycledViewPool = mViewBinding.recyclerView.getRecycledViewPool()
        recycledViewPool.setMaxRecycledViews(0, 30)
        linearLayoutManager = LinearLayoutManager(mActivity)
        mViewBinding.recyclerView.layoutManager = linearLayoutManager
        mViewBinding.recyclerView.addItemDecoration(TickItemDecoration())
        adapter = TickDetailAdapter(mActivity)
        adapter.marketStatus = marketStatus
        mViewBinding.recyclerView.adapter = adapter
        mViewBinding.recyclerView.addOnScrollListener(object : TickViewPullDownListener() {
            override fun onPullDown() {
                // A pull to the top does not trigger loading while tickStatus holds 0.
                if (viewModel.tickStatus.value == 0) {
                    return
                }
                viewModel.loadTicks()
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Forwards each scroll state to the view model; super must run so the pull-down
                // check still happens.
                viewModel.setScrollState(newState)
            }
        })
    }

    // Shifts the saved anchor by how far the old first tick moved, or jumps to the end when already at the bottom.
    private fun restoreScrollPosition(dealHistory: List<TickData>, canScrollUp: Boolean) {
        try {
            var deltaPosition = 0
            if (adapter.ticks.isNotEmpty()) {
                val firstItem = adapter.ticks[0]
                // Where the old first key now sits, e.g. five new ticks placed before it give 5; a
                // key not found gives -1.
                deltaPosition = dealHistory.map { it.key }.indexOf(firstItem.key)
            }
            // Edits LinearLayoutManager's saved anchor through reflection, then restores it; any
            // failure is only logged and the position is left as is.
            val mPendingScrollPositionField = LinearLayoutManager::class.java.getDeclaredField("mPendingScrollPosition")
            mPendingScrollPositionField.setAccessible(true)
            val savedState = linearLayoutManager.onSaveInstanceState() as LinearLayoutManager.SavedState
            val mAnchorPositionField = LinearLayoutManager.SavedState::class.java.getDeclaredField("mAnchorPosition")
            mAnchorPositionField.setAccessible(true)
            val oldPosition = mAnchorPositionField.getInt(savedState)
            YXLog.d("逐笔", "oldPosition=${oldPosition}")
            YXLog.d("逐笔", "deltaPosition=${deltaPosition}")
            if (!canScrollUp) {
                // At the bottom, e.g. 40 ticks, the anchor becomes 39 so the newest row stays in
                // view.
                mAnchorPositionField.set(savedState, (dealHistory.size ?: 0) - 1)
            } else {
                // Otherwise an old anchor of 12 with delta 5 becomes 17, so the same ticks stay at
                // the top.
                mAnchorPositionField.set(savedState, oldPosition + deltaPosition)
            }
            linearLayoutManager.onRestoreInstanceState(savedState)
        } catch (e: Exception) {
            YXLog.e(TAG, e)
        }
    }
}
