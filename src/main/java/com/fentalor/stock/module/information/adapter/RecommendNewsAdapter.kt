/*
 * Binds news items into recommendation list rows that show a title, an optional banner image, the
 * source, a relative publish time and a related-stock block. A full bind lays out the whole row.
 * notifyStockChanged instead triggers a partial bind that refreshes only the stock name and change
 * text through the payload path.
 */
package com.fentalor.stock.module.information.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fentalor.stock.R
import com.fentalor.stock.module.information.bean.NewsItem
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.utils.GlideUtil
import com.fentalor.stock.utils.StockUtils2
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.utils.DateUtil
import com.yx.basic.utils.UIUtil
import binding.ViewClicks
import java.util.concurrent.TimeUnit

/**
 * des:推荐新闻列表
 *
 */
class RecommendNewsAdapter: BaseQuickAdapter<NewsItem, BaseViewHolder>(R.layout.item_news_recommend) {

    companion object {
        const val PAYLOAD_STOCK_CHANGED = 101
    }

    /**
     * Passes PAYLOAD_STOCK_CHANGED so the range is rebound through the payload convert instead of
     * a full convert.
     */
    fun notifyStockChanged(indexStart: Int, indexEnd: Int) {
        notifyItemRangeChanged(indexStart, indexEnd, PAYLOAD_STOCK_CHANGED)
    }

    private fun bindStockInfo(helper: BaseViewHolder, item: NewsItem) {
        val stockNameTv = helper.getView<TextView>(R.id.stock_name_tv)
        val stockChgTv = helper.getView<TextView>(R.id.stock_chg_tv)
        stockNameTv.text = item.stockName
        stockChgTv.text = item.stockChg
        // The text colour follows the numeric stockChgValue through StockUtils2, independent of
        // the stockChg text.
        stockChgTv.setTextColor(StockUtils2.getPriceTextColor(item.stockChgValue))
    }

    override fun convert(holder: BaseViewHolder, item: NewsItem, payloads: List<Any>) {
        // Only PAYLOAD_STOCK_CHANGED is handled, and any other payload leaves the row as it was.
        payloads.forEach {
            when (it) {
                PAYLOAD_STOCK_CHANGED -> {
                    bindStockInfo(holder, item)
                }
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: NewsItem) {
        val lineView = helper.getView<View>(R.id.news_line_view)
        lineView.visibility = View.VISIBLE
        val stockTitleTv = helper.getView<TextView>(R.id.news_title_tv)
        val stockImageIv = helper.getView<ImageView>(R.id.news_small_iv)
        val stockInfoLl = helper.getView<View>(R.id.stock_info_ll)
        val newsSourceTv = helper.getView<TextView>(R.id.news_source_tv)
        val newsTimesTv = helper.getView<TextView>(R.id.news_times_tv)
        // throttleFirst drops further taps within 500 ms of the first, so a quick double tap opens
        // the stock page only once.
        ViewClicks.clicks(stockInfoLl).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(object : NextObserver<Unit>() {
            override fun onNext(unit: Unit) {
                super.onNext(unit)
                // 点击股票
                StockDetailActivity.launcher.startWithSecuId(stockInfoLl.context, item.stock)
            }
        })

        // Title line limits work out as follows: no banner gives 2, a banner with no stock name
        // gives 2, and a banner with a stock name gives 3.
        if (item.bannerUrl.isNullOrEmpty()) {
            stockImageIv.visibility = View.GONE
            stockTitleTv.maxLines = 2
        } else {
            stockImageIv.visibility = View.VISIBLE
            GlideUtil.loadRoundedSafe(stockImageIv.context, item.bannerUrl, UIUtil.dip2px(5f), stockImageIv)
            if (item.stockName.isNullOrEmpty()) {
                stockTitleTv.maxLines = 2
            } else {
                stockTitleTv.maxLines = 3
            }
        }
        // The stock block is visible only when relatedStocksList has entries, although its text
        // comes from stockName and stockChg.
        if (item.relatedStocksList.isNullOrEmpty()) {
            stockInfoLl.visibility = View.GONE
        } else {
            stockInfoLl.visibility = View.VISIBLE
        }
        stockTitleTv.text = item.titleForLang
        if (item.source.isNullOrEmpty()) {
            newsSourceTv.visibility = View.GONE
        } else {
            newsSourceTv.visibility = View.VISIBLE
        }
        newsSourceTv.text = item.source
        
        // createdTime is parsed with the yyyy-MM-dd HH:mm:ss pattern, and its epoch milliseconds
        // are handed to DateUtil for display.
        newsTimesTv.text = DateUtil.getNewsPublishTime(DateUtil.generateDate2(item.createdTime, "yyyy-MM-dd HH:mm:ss").time)

        // The aiView is always hidden in this list.
        helper.setGone(R.id.aiView, true)
        // Fills the stock texts on full binds too, so a row shows current values even without a
        // payload update.
        bindStockInfo(helper, item)
    }
}
