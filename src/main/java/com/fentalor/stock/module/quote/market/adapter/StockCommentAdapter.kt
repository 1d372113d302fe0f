/*
 * Shows a card with a title, subtitle, summary and a nested comment list that scrolls itself one
 * step every three seconds. The outer adapter binds CenterUrlEvent items into
 * StockCommentViewHolder, starting the holder's auto-scroll when the row is attached to the window
 * and stopping it when the row is detached. Each holder owns a LinearLayoutManager and a
 * StockCommentItemAdapter for its comments. A self-reposting Runnable on the UI handler drives a
 * one-second ValueAnimator that shifts the list by 30dp. The item adapter appends a copy of the
 * first comment, and after reaching that copy the animation jumps back to position 0, so the
 * scrolling loops.
 */
package com.fentalor.stock.module.quote.market.adapter

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fentalor.stock.R
import com.fentalor.stock.databinding.ItemIpocenterCommentsStockBinding
import com.fentalor.stock.module.quote.market.viewmodel.IPOCenterViewModel
import com.yx.basic.common.SingleManager
import com.yx.basic.utils.UIUtil

import callback.ItemCallback

import collection.CollectionUtils

class StockCommentAdapter : IPOCenterBaseAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_ipocenter_comments_stock, parent, false)
        return StockCommentViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A position with no entry, or whose entry is not a CenterUrlEvent, returns without
        // binding and leaves the holder's previous content.
        val data = (dataList?.let { CollectionUtils.getOrNull(it, position) } as? IPOCenterViewModel.CenterUrlEvent)
            ?: return
        (holder as StockCommentViewHolder).bind(data, listener)
    }

    /**
     * Pairing start on attach with stop on detach keeps the scroll runnable from running for rows
     * that are off screen.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is StockCommentViewHolder) {
            holder.startAutoScroll()
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder is StockCommentViewHolder) {
            holder.stopAutoScroll()
        }
    }

    class StockCommentViewHolder(itemView: View) :
        IPOCenterBaseViewHolder<ItemIpocenterCommentsStockBinding, IPOCenterViewModel.CenterUrlEvent>(itemView) {
        private val layoutManager: LinearLayoutManager
        private val adapter: StockCommentItemAdapter
        /**
         * Converted to pixels once, per holder.
         */
        private val scrollOffsetPx: Int = UIUtil.dip2px(30f) // 30dp
        private val intervalMs: Long = 3000L // 每3秒滚动一次
        private val animDurationMs: Long = 1000L // 滚动动画时长1秒
        /**
         * Each run does one scroll step, then posts itself again after intervalMs. With one item
         * or none it returns without reposting, which ends the loop until startAutoScroll or bind
         * posts it again.
         */
        private val autoScrollRunnable: Runnable = object : Runnable {
            override fun run() {
                if (layoutManager.itemCount <= 1) return
                animateScroll()
                SingleManager.getHandlerTools().postDelayToUi(this, intervalMs)
            }
        }

        init {
            layoutManager = LinearLayoutManager(itemView.context)
            binding?.commentList?.layoutManager = layoutManager

            adapter = StockCommentItemAdapter()
            binding?.commentList?.adapter = adapter
        }

        fun startAutoScroll() {
            // Clearing first means repeated attach calls leave one pending run rather than two.
            SingleManager.getHandlerTools().removeCallbacksFromUi(autoScrollRunnable)
            SingleManager.getHandlerTools().postDelayToUi(autoScrollRunnable, intervalMs)
        }

        fun stopAutoScroll() {
            SingleManager.getHandlerTools().removeCallbacksFromUi(autoScrollRunnable)
        }

        override fun bind(data: IPOCenterViewModel.CenterUrlEvent, listener: ItemCallback?) {
            super.bindClick(data, listener)

            // A recycled holder may still have a run pending for its previous data, so that run is
            // cancelled before the new comments are set.
            SingleManager.getHandlerTools().removeCallbacksFromUi(autoScrollRunnable)

            if (binding == null) return

            binding!!.tvTitle.text = data.title
            binding!!.tvSubtitle.text = data.subtitle
            binding!!.tvSummary.text = data.summary

            adapter.setData(data.comments)
            adapter.setListener(listener)

            // Only posts when already attached; a holder that is not yet attached gets its run
            // from onViewAttachedToWindow instead. A single comment yields one item, which never
            // scrolls.
            if ((data.comments?.size ?: 0) > 1 && itemView.isAttachedToWindow) {
                SingleManager.getHandlerTools().postDelayToUi(autoScrollRunnable, intervalMs)
            }
        }

        private fun animateScroll() {
            val currentPos = layoutManager.findFirstVisibleItemPosition()

            // With comments [A, B, C] the list is [A, B, C, A'] and itemCount is 4. When C at
            // index 2 is first visible, this step reveals A' and then jumps to index 0, which
            // shows the same comment.
            val isLast = currentPos == layoutManager.itemCount - 2 // 最后一个是虚拟的副本
            val animator = ValueAnimator.ofInt(0, scrollOffsetPx).apply {
                addUpdateListener { va ->
                    val dy = va.animatedValue as Int
                    // Each frame places currentPos's top dy pixels above the list top, so over the
                    // animation the list moves scrollOffsetPx from where currentPos started.
                    layoutManager.scrollToPositionWithOffset(
                        currentPos,
                        -dy,
                    )
                    // The final frame reports the end value, so the jump to 0 runs once, at the
                    // end of the step.
                    if (dy == scrollOffsetPx) {
                        if (isLast) {
                            layoutManager.scrollToPosition(0)
                        }
                    }
                }
                duration = animDurationMs
            }
            animator.start()
        }
    }
}
