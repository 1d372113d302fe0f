/*
 * Shows a list of BannerData as a turning image banner with a close button, built on an inflated
 * CustomBanner. initBanner must run first: it stores the close callback and gives the banner a
 * page factory, a click listener and the mBannerDataList that setData later clears, refills and
 * announces through notifyDataSetChanged. Page count decides the mode: one page stops turning,
 * scrolling and the indicator, two or more turn them on, and zero hides the whole layout. Clicking
 * a page opens it through StockUtils2.showAdBanner.
 */
package com.fentalor.stock.module.trade.hold.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.fentalor.stock.R
import com.fentalor.stock.databinding.LayoutActivityBannerBinding
import com.fentalor.stock.module.quote.api.bean.BannerData
import com.fentalor.stock.utils.GlideUtil
import com.fentalor.stock.utils.StockUtils2
import com.fentalor.stock.utils.setOnClickDebounced
import com.fentalor.stock.views.banner.CustomBanner
import com.yx.basic.utils.UIUtil

class ActivityBannerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Inflating with this as parent puts the banner layout inside this view; the init block reads
     * binding, so inflation happens during construction.
     */
    private val binding by lazy {
        LayoutActivityBannerBinding.inflate(LayoutInflater.from(context), this)
    }

    private val mBanner: CustomBanner<BannerData>

    private var mCallback: Runnable? = null
    private val mBannerDataList = ArrayList<BannerData>()

    init {
        this.mBanner = binding.banner as CustomBanner<BannerData>
        // Closing only stops turning and runs the stored callback; visibility is left to that
        // callback.
        binding.closeIv.setOnClickDebounced {
            binding.banner.stopTurning()
            mCallback?.run()
        }
    }


    fun initBanner(callback: Runnable?) {
        mCallback = callback
        mBanner.setPages(BannerPageViewFactory(mBanner), mBannerDataList)
        mBanner.setOnPageStateChangeListener(BannerPageListener(mBanner))
        binding.banner.startTurning(PollInterval.getPollIntervalMs())
    }


    fun setData(list: List<BannerData>?) {
        // A null list keeps the current pages and visibility, while an empty list clears the pages
        // and hides the layout.
        list ?: return
        mBannerDataList.clear()
        mBannerDataList.addAll(list)
        if (mBannerDataList.isNotEmpty()) {
            visibility = View.VISIBLE
            // For example, one item stops turning with no indicator, and three items turn every
            // poll interval with the ordinary indicator.
            if (mBannerDataList.size == 1) {
                mBanner.stopTurning()
                mBanner.setScroll(false)
                mBanner.setIndicatorStyle(CustomBanner.IndicatorStyle.NONE)
            } else {
                mBanner.startTurning(PollInterval.getPollIntervalMs())
                mBanner.setScroll(true)
                mBanner.setIndicatorStyle(CustomBanner.IndicatorStyle.ORDINARY)
            }
            mBanner.notifyDataSetChanged()
        } else {
            mBanner.notifyDataSetChanged()
            visibility = View.GONE
        }
    }


    private class BannerPageViewFactory(val banner: CustomBanner<BannerData>) :
        CustomBanner.BannerPageAdapter<BannerData> {

        override fun createView(context: Context?, viewType: Int): View {
            return LayoutInflater.from(context).inflate(R.layout.item_info_banner, null)
        }

        override fun bindView(context: Context?, itemView: View, position: Int, itemData: BannerData?) {
            // The description area stays invisible on every page, so only the image shows.
            itemView.findViewById<View>(R.id.mBannerDesLayout).visibility = View.INVISIBLE
            itemData?.run {
                // The check is case-sensitive, so a URL ending in ".GIF" takes the rounded path
                // below.
                if (pictureUrl?.endsWith(".gif") == true) {
                    GlideUtil.loadGif(
                        context, pictureUrl, R.drawable.ic_banner_place_holder_5_1,
                        itemView.findViewById(R.id.banner_image_iv)
                    )
                } else {
                    // Non-GIF images get 4dp corners converted to pixels, with the same
                    // placeholder as GIFs.
                    GlideUtil.loadRounded(
                        banner.context,
                        pictureUrl,
                        UIUtil.dip2px(4F),
                        R.drawable.ic_banner_place_holder_5_1,
                        itemView.findViewById(R.id.banner_image_iv)
                    )
                }

            }
        }
    }

    private class BannerPageListener(val banner: CustomBanner<BannerData>) :
        CustomBanner.BannerPageStateListener<BannerData> {

        override fun onPageSelected(position: Int, itemData: BannerData) {
        }

        /**
         * The page's jump type, step URL and news id are passed through unchanged.
         */
        override fun onPageClick(position: Int, itemData: BannerData) {
            StockUtils2.showAdBanner(
                banner.context,
                itemData.newsJumpType,
                itemData.stepUrl,
                itemData.newsId
            )
        }
    }
}
