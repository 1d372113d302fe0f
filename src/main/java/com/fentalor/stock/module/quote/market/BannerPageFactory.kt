/*
 * Supplies the banner's pages: createView makes a bare ImageView for each position, and bindView
 * later loads that slide's picture into it, cropped, with a placeholder drawable shown while it
 * loads.
 */
package com.fentalor.stock.module.quote.market

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.fentalor.stock.R
import com.fentalor.stock.module.quote.api.bean.BannerData
import com.fentalor.stock.utils.GlideUtil
import com.fentalor.stock.views.banner.CustomBanner

internal class BannerPageFactory : CustomBanner.BannerPageAdapter<BannerData> {
    override fun bindView(
        context: Context?,
        view: View?,
        position: Int,
        data: BannerData?
    ) {
        // The cast requires the view made by createView; a null or non-ImageView view would throw
        // here.
        GlideUtil.loadCropped(
            context,
            data?.pictureUrl,
            R.drawable.banner_placeholder_4_1,
            view as ImageView
        )
    }

    override fun createView(context: Context?, position: Int): View {
        return ImageView(context)
    }
}
