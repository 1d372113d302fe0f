/*
 * Fills one row of the deal statistics list for a single price level. The `bind` method writes the
 * row's texts with `DealTextFormatter` and colours them. It then draws a progress bar whose
 * segments and width are set from that level's volumes, relative to the total volume passed in by
 * the caller.
 */
package com.fentalor.stock.module.quote.stockquote.tickanddeal

import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.view.View
import com.fentalor.stock.R
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.StockUtils2
import com.fentalor.stock.views.hvscroll.HVSRecyclerViewHolder
import com.yx.basic.common.SingleManager
import com.yx.quote.domainmodel.model.quote.data.DealStaticsData
import format.DealTextFormatter

class DealVH(itemView: View) : HVSRecyclerViewHolder(itemView) {

    private val tvPrice: TextView = itemView.findViewById(R.id.tv_price)
    private val tvVolume: TextView = itemView.findViewById(R.id.tv_volume)
    private val tvBuy: TextView = itemView.findViewById(R.id.tv_buy)
    private val tvSell: TextView = itemView.findViewById(R.id.tv_sell)
    private val tvNeutral: TextView = itemView.findViewById(R.id.tv_neutral)
    private val tvProportion: TextView = itemView.findViewById(R.id.tv_proportion)
    private val progressBar: ProgressBar = itemView.findViewById(R.id.progress_bar)

    /**
     * The price colour comes from the sign of `tradePrice - prevClose`. Buy text always gets the
     * fall colour and sell text always gets the app price colour, whatever the price.
     */
    fun bind(priceData: DealStaticsData.PriceData, totalVolume: Long, prevClose: Double) {
        tvPrice.text = DealTextFormatter.priceText(priceData)
        tvPrice.setTextColor(StockUtils2.getPriceTextColor(priceData.tradePrice - prevClose))
        tvVolume.text = DealTextFormatter.volumeText(priceData)
        tvBuy.text = DealTextFormatter.buyText(priceData)
        tvBuy.setTextColor(StockUtils2.getFallColor())
        tvSell.text = DealTextFormatter.sellText(priceData)
        tvSell.setTextColor(StockUtils2.getAppPriceColor())
        tvNeutral.text = DealTextFormatter.neutralText(priceData)
        tvProportion.text = DealTextFormatter.proportionText(priceData)

        // A line colour setting of 2 picks the green-red drawable, and any other value picks the
        // red-green one, so the bar colours follow the user's colour scheme.
        val drawable = if (SingleManager.getUserInfo().getLineColorHk() == 2) {
            ResUtils.getDrawable(itemView.context, R.drawable.deal_progress_g_r)
        } else {
            ResUtils.getDrawable(itemView.context, R.drawable.deal_progress_r_g)
        }

        progressBar.progressDrawable = drawable
        // Primary progress covers `bidSize` and secondary progress runs to `bidSize + askSize`,
        // out of this level's volume. For example, volume 1000, bid 600 and ask 300 give segments
        // ending at 600 and 900, leaving 100 unfilled.
        progressBar.max = priceData.volume.toInt()
        progressBar.progress = priceData.bidSize.toInt()
        progressBar.secondaryProgress = priceData.askSize.toInt() + priceData.bidSize.toInt()
        val layoutParams = progressBar.layoutParams as LinearLayout.LayoutParams
        // The weight is this level's share of the total volume, so the bar's width is proportional
        // to it. For example, 500 of 2000 gives a weight of 0.25.
        layoutParams.weight = (priceData.volume.toFloat()) / totalVolume.toFloat()
        progressBar.layoutParams = layoutParams
    }
}
