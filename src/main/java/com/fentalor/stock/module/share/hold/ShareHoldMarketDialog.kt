/*
 * Shows a share dialog with two swipeable pages, today's profit and holding profit, built from an
 * asset account, and renders the visible page to a bitmap for sharing. createCustomView inflates
 * the pager layout and wires up the adapter, indicator and page transformer. setMarketData, or
 * bindHoldData on its behalf, builds one item per page and clears the bitmap cache. getSnapshot
 * renders the current page once per position and reuses the cached bitmap until the data is
 * replaced. getSnapshot reads contentViewBinding directly, so it must run only after
 * createCustomView.
 */
package com.fentalor.stock.module.share.hold

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.fentalor.stock.R
import com.fentalor.stock.banner.adapter.BasePager2Adapter
import com.fentalor.stock.banner.adapter.BindingViewHolder
import com.fentalor.stock.databinding.LayoutShareHoldPagerBinding
import com.fentalor.stock.databinding.LayoutShareItemMarketBinding
import com.fentalor.stock.module.share.base.ShareCustomViewDialogFragment
import com.fentalor.stock.module.trade.hold.model.AssetAccount
import com.fentalor.stock.tab.ZoomOutPageTransformer
import com.fentalor.stock.utils.ResourceUtil
import com.yx.basic.common.SingleManager

import shareitem.ShareItemBase

import share.ShareUtils

import java.math.BigDecimal

class ShareHoldMarketDialog : ShareCustomViewDialogFragment() {
    private lateinit var contentViewBinding: LayoutShareHoldPagerBinding
    /**
     * Snapshot bitmaps keyed by pager position; this lazy has no synchronization, so the cache is
     * only safe to use from one thread.
     */
    private val bitmapCache by lazy(LazyThreadSafetyMode.NONE) {
        SparseArray<Bitmap>()
    }

    private val backgroundColor by lazy {
        Color.parseColor("#333333")
    }

    private val adapter by lazy {
        MarketPagerAdapter()
    }

    /**
     * Order matters: setMarketData uses index 0 for the today page and index 1 for the holding
     * page.
     */
    private val tabTitles by lazy {
        listOf(
            ResourceUtil.getStringFromTop(R.string.today_profit),
            ResourceUtil.getStringFromTop(R.string.hold_profit),
        )
    }

    private fun initViewPager() {
        // Returns silently if called before createCustomView has stored the binding, because
        // reading a lateinit property before it is set throws.
        if (!::contentViewBinding.isInitialized) return
        contentViewBinding.apply {
            viewPager2.adapter = adapter
            // The indicator is attached after the adapter is set on the pager.
            indicator.attachTo(viewPager2)
            viewPager2.setPageTransformer(ZoomOutPageTransformer())
        }
    }

    override fun createCustomView(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): View {
        val binding = LayoutShareHoldPagerBinding.inflate(
            inflater, container, false
        )
        contentViewBinding = binding
        initViewPager()
        return binding.root
    }

    fun setMarketData(
        currentData: String?,
        todayData: String?,
        holdData: String?,
    ) {
        // Both items fill title, current data and profit, call initItem, then set the link text,
        // in that order.
        val todayPlData = MarketItem().apply {
            this.setTitle(tabTitles[0])
            this.setCurrentData(currentData)
            this.setProfit(todayData)
            ShareItemBase.initItem(this, isPm = false)
            this.setLinkText(ShareUtils.shareLinkText())
        }

        val holdPlData = MarketItem().apply {
            this.setTitle(tabTitles[1])
            this.setCurrentData(currentData)
            this.setProfit(holdData)
            ShareItemBase.initItem(this, isPm = false)
            this.setLinkText(ShareUtils.shareLinkText())
        }

        // Without this, a snapshot of position 0 or 1 would return the bitmap of the previous
        // data.
        bitmapCache.clear()
        adapter.setDataList(
            mutableListOf(
                todayPlData,
                holdPlData,
            )
        )
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // Full dimming together with the dark background hides the screen behind the dialog.
            setDimAmount(1f)
            setBackgroundDrawable(ColorDrawable(backgroundColor))
        }
    }

    fun bindHoldData(assetAccount: AssetAccount?) {
        // A null account passes three nulls; a null profit is then shown as zero by the adapter.
        setMarketData(
            assetAccount?.getCurrentData(),
            assetAccount?.getHoldAssetItem()?.totalTodayProfitLocal,
            assetAccount?.getHoldAssetItem()?.totalHoldingBalanceLocal,
        )
    }

    override fun getSnapshot(): Bitmap? {
        // For example, the first call on page 1 renders the page and caches it at key 1. Later
        // calls on page 1 return that bitmap without rendering again or calling setSnapshot.
        val position = contentViewBinding.viewPager2.currentItem
        bitmapCache.get(position)?.let {
            return it
        }
        val bm = ShareUtils.pageSnapshot(
            contentViewBinding.viewPager2,
            R.id.shareViewContainer
        )
        bitmapCache.put(position, bm)
        // Reached only for a freshly rendered bitmap; cached results skip this step.
        SingleManager.getSnapshotTools().setSnapshot(bm)
        return bm
    }

    class MarketPagerAdapter : BasePager2Adapter<MarketItem, LayoutShareItemMarketBinding>() {
        override fun createBinding(parent: ViewGroup): LayoutShareItemMarketBinding {
            return LayoutShareItemMarketBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        }

        override fun onBindViewHolder(holder: BindingViewHolder<LayoutShareItemMarketBinding>, position: Int) {
            val indicesMarketItem = dataList[position]
            holder.getBinding().tvAppName.visibility = View.GONE
            holder.getBinding().tvNickname.text = SingleManager.getUserInfo().nickname
            // Shows the time at which the page is bound, not a time taken from the data.
            holder.getBinding().tvTime.text = ShareUtils.formatTimeWithDefault(System.currentTimeMillis())
            holder.getBinding().tvHeadline.text = indicesMarketItem.getHeadline()
            // A null or empty profit selects the background and text for zero. Any other profit
            // value must parse as a decimal string.
            if (indicesMarketItem.getProfitValue().isNullOrEmpty()) {
                holder.getBinding().ivHoldBackground
                    .setImageResource(ShareUtils.getHoldBackground(BigDecimal.ZERO))

                holder.getBinding().tvProfit.text = ShareUtils.randomHoldText(BigDecimal.ZERO)
            } else {
                holder.getBinding().ivHoldBackground.setImageResource(
                    ShareUtils.getHoldBackground(
                        BigDecimal(indicesMarketItem.getProfitValue())
                    )
                )

                holder.getBinding().tvProfit.text = ShareUtils.randomHoldText(

                    BigDecimal(
                        indicesMarketItem.getProfitValue()
                    )

                )
            }

            holder.getBinding().tvSubtitle.text = indicesMarketItem.getSubtitle()
            holder.getBinding().tvDescription.text = indicesMarketItem.getDescription()
            // Clearing the container first keeps a rebound holder from stacking a second share
            // view.
            holder.getBinding().contentContainer.removeAllViews()
            ShareUtils.createPlShareView(
                holder.getBinding().root.context,
                holder.getBinding().contentContainer,
                itemsList = indicesMarketItem.getShareItems(),
                warning = ResourceUtil.getString(R.string.share_hold_tips),
            ).apply {
                holder.getBinding().contentContainer.addView(this)
            }
        }
    }

    /**
     * Adds nothing to ShareItemBase; all of its state and accessors come from the base class.
     */
    class MarketItem : ShareItemBase()


}
