/*
 * Renders a news flash into a share card whose root view is later captured as a bitmap. The card's
 * views are inflated in createCustomView and filled by updateContent, which setNewsFlash also
 * calls, so the news can arrive before or after inflation; whichever comes second fills the views.
 * A null news flash hides the content layout. getSnapshot reads the lateinit binding, so it needs
 * createCustomView to have run first.
 */
package com.fentalor.stock.module.share.news

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fentalor.stock.R
import com.fentalor.stock.databinding.LayoutShareNewsBinding
import com.fentalor.stock.module.information.api.bean.NewsFlash
import com.fentalor.stock.module.share.base.ShareCustomViewDialogFragment
import com.fentalor.stock.utils.ConfigRepository
import com.yx.basic.common.SingleManager
import com.yx.basic.utils.UIUtil
import share.ShareUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ShareNewsDialogFragment :
    ShareCustomViewDialogFragment() {

    private var newsFlash: NewsFlash? = null

    private var shareFooter: View? = null

    private lateinit var contentViewBinding: LayoutShareNewsBinding

    private fun updateContent() {
        // setNewsFlash can run before the view exists; returning here is enough, because
        // createCustomView calls updateContent again after inflating.
        if (!this::contentViewBinding.isInitialized) {
            return
        }
        val flashNews = newsFlash
        // The visibility is set before the null check, so clearing the news hides any card that
        // was already filled.
        getContentLayout().visibility = if (flashNews != null) View.VISIBLE else View.GONE
        if (flashNews == null) {
            return
        }

        contentViewBinding.tvOrganization.text = ConfigRepository.organizationShortName
        contentViewBinding.tvPublishTime.text = formatTime(flashNews.publishTime)
        contentViewBinding.tvTitle.text = flashNews.title
        contentViewBinding.tvContent.text = flashNews.content
        // Padding is given in dp and converted to pixels, giving 30 on the start and end sides and
        // 28 on the top and bottom.
        getContentLayout().setPaddingRelative(
            UIUtil.dip2px(30f),
            UIUtil.dip2px(28f),
            UIUtil.dip2px(30f),
            UIUtil.dip2px(28f)
        )
        // footer with the share link and tips, added only when a context is available
        val shareLine = context?.let {
            return@let ShareUtils.createShareContentViewWithDefaults(
                it,
                contentViewBinding.shareContainer,
                ShareUtils.shareLinkText(),
                getStringRes(R.string.news_share_tips)
            )
        }

        // The previous footer is removed before the new one is added, so repeated updates keep
        // exactly one footer in shareContainer.
        shareLine?.let {
            shareFooter?.let { old -> contentViewBinding.shareContainer.removeView(old) }
            contentViewBinding.shareContainer.addView(it)
            shareFooter = it
        }
    }

    /**
     * Formats with a pattern from a string resource in the default locale; any Throwable falls
     * back to the raw value, so 1500 gives "millisecond: 1500".
     */
    private fun formatTime(timestamp: Long): String {
        return try {
            SimpleDateFormat(getStringRes(R.string.share_news_time_format), Locale.getDefault()).format(
                Date(timestamp)
            )
        } catch (t: Throwable) {
            "millisecond: $timestamp"
        }
    }

    override fun createCustomView(inflater: LayoutInflater, container: ViewGroup?): View {
        contentViewBinding = LayoutShareNewsBinding.inflate(inflater, container, false)
        updateContent()
        return contentViewBinding.root
    }

    /**
     * Captures the whole card root and also stores the bitmap in the shared snapshot tools before
     * returning it.
     */
    override fun getSnapshot(): Bitmap {
        val contentBitmap = SingleManager.getSnapshotTools().snapshot(contentViewBinding.root)
        SingleManager.getSnapshotTools().setSnapshot(contentBitmap)
        return contentBitmap
    }

    /**
     * Passing null empties the card and hides the content layout, once the view exists.
     */
    fun setNewsFlash(newsFlash: NewsFlash?) {
        this.newsFlash = newsFlash
        updateContent()
    }
}
