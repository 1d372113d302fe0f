/*
 * Binds a list of quotes with linked ADR data into rows built on HVSRecyclerAdapter, passing
 * adr_list_item as the row layout and scroll_layout as an id to the base class. As with the AH
 * rank list, the data covers only a window of the rows. updateData stores the window start, the
 * total row count and the mode, then hands the list to setDataList. The overridden getItem maps
 * each adapter position into that window or to null. ContentViewHolder.bind reads rows through
 * getItem and shows "--" where a quote or its ADR data is missing, and tapping the code of a bound
 * row opens the stock detail screen.
 */
package com.fentalor.stock.module.quote.market.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.fentalor.stock.R
import com.fentalor.stock.bean.market.QuoteTagBean
import com.fentalor.stock.databinding.AdrListItemBinding
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.utils.setOnSafeClick
import com.fentalor.stock.views.hvscroll.HVSRecyclerAdapter
import com.fentalor.stock.views.hvscroll.HVSRecyclerViewHolder
import com.yx.basic.utils.Utils
import com.yx.quote.domainmodel.model.Stock
import format.QuoteFormatter
import java.util.Locale

class AdrAdapter(context: Context) :
    HVSRecyclerAdapter<QuoteTagBean>(context, null, R.layout.adr_list_item, R.id.scroll_layout) {
    /**
     * Total rows to show, which may exceed the number of loaded items.
     */
    private var itemCount = 0
    /**
     * Stays 3 until updateData runs. Mode 0 shows normalModeView, and mode 1 adds the tip row.
     */
    private var viewMode = 3
    /**
     * Adapter position of the first loaded item.
     */
    private var offset: Int = 0

    /**
     * Turns an adapter position into a list index, e.g. offset 10 and position 12 give 2.
     */
    fun toDataPosition(position: Int): Int {
        return position - offset
    }

    private class AdrEmptyViewHolder(itemView: View) :
        HVSRecyclerViewHolder(itemView)


    inner class ContentViewHolder(itemView: View) :
        HVSRecyclerViewHolder(itemView) {
        var stock: Stock? = null
            private set
        val binding: AdrListItemBinding by lazy { AdrListItemBinding.bind(itemView) }

        init {
            // Only the code text takes taps. stock is cleared on empty rows, so a tap there
            // launches nothing.
            binding.tvCode.setOnSafeClick({
                stock?.let {
                    StockDetailActivity.launcher.startWithSecuId(mContext, it)
                }
            })
        }


        @SuppressLint("SetTextI18n")
        override fun bind(position: Int, data: Any?) {
            super.bind(position, data)
            // getItem gives null outside the loaded window or when no list is set, which leads to
            // the all-placeholder branch below.
            getItem(position)?.quoteInfo?.let { info ->
                stock = info.stock
                binding.tvPrice.text = QuoteFormatter.formatNowPrice(info)
                binding.tvPrice.setTextColor(QuoteFormatter.getRocColor(info))
                binding.tvRoc.text = QuoteFormatter.formatRoc(info)
                binding.tvRoc.setTextColor(QuoteFormatter.getRocColor(info))
                binding.normalModeView.visibility =
                    if (viewMode == 0) View.VISIBLE else View.GONE
                // A null market leaves the code with a trailing dot, e.g. code 123 with no market
                // shows "123.".
                binding.tvCode.text = "${info.stock.code}.${info.stock.market?.uppercase(Locale.getDefault()) ?: ""}"

                // Missing ADR data blanks only the ADR columns; the price and change set above
                // stay visible.
                info.quote_data.getaDRHStockData()?.let {
                    binding.tvAdrName.text = it.display_name
                    binding.tvAdrCode.text = "${it.stock.code}.${it.stock.market?.uppercase(Locale.getDefault()) ?: ""}"
                    binding.tvConvPrice.text = Utils.reBuildNum(it.price_base, it.conv_price)
                    binding.tvAdrRoc.text = "${Utils.reBuildNumWidthSign(2, it.roc)}%"
                    // The converted price takes its colour from the ADR change rate, not from its
                    // own value.
                    binding.tvConvPrice.setTextColor(QuoteFormatter.getColorForChange(it.roc))
                    binding.tvAdrRoc.setTextColor(QuoteFormatter.getColorForChange(it.roc))

                    binding.tvRelaChange.text = Utils.reBuildNumWidthSign(it.price_base, it.rela_netchng)
                    binding.tvRelaChangePct.text = "${Utils.reBuildNumWidthSign(2, it.rela_pctchng)}%"
                    // Both relative fields take their colour from the net change, so the
                    // percentage always matches the amount's colour.
                    binding.tvRelaChange.setTextColor(QuoteFormatter.getColorForChange(it.rela_netchng))
                    binding.tvRelaChangePct.setTextColor(QuoteFormatter.getColorForChange(it.rela_netchng))
                } ?: kotlin.run {
                    binding.tvAdrName.text = "--"
                    binding.tvAdrCode.text = "--"
                    binding.tvConvPrice.setTextColor(ContextCompat.getColor(mContext, R.color.flat))
                    binding.tvConvPrice.text = "--"
                    binding.tvRelaChange.setTextColor(ContextCompat.getColor(mContext, R.color.flat))
                    binding.tvRelaChange.text = "--"
                    binding.tvAdrRoc.setTextColor(ContextCompat.getColor(mContext, R.color.flat))
                    binding.tvAdrRoc.text = "--"
                    binding.tvRelaChangePct.setTextColor(ContextCompat.getColor(mContext, R.color.flat))
                    binding.tvRelaChangePct.text = "--"
                }
            } ?: kotlin.run {
                // Clearing stock stops tvCode taps on a recycled row, and normalModeView is hidden
                // below whatever the mode.
                stock = null
                binding.tvAdrName.text = "--"
                binding.tvAdrCode.text = "--"
                binding.tvPrice.setTextColor(ContextCompat.getColor(mContext, R.color.flat))
                binding.tvPrice.text = "--"
                binding.tvRoc.setTextColor(ContextCompat.getColor(mContext, R.color.flat))
                binding.tvRoc.text = "--"
                binding.tvConvPrice.setTextColor(ContextCompat.getColor(mContext, R.color.flat))
                binding.tvConvPrice.text = "--"
                binding.tvRelaChange.setTextColor(ContextCompat.getColor(mContext, R.color.flat))
                binding.tvRelaChange.text = "--"
                binding.tvAdrRoc.setTextColor(ContextCompat.getColor(mContext, R.color.flat))
                binding.tvAdrRoc.text = "--"
                binding.tvRelaChangePct.setTextColor(ContextCompat.getColor(mContext, R.color.flat))
                binding.tvRelaChangePct.text = "--"
                binding.normalModeView.visibility = View.GONE
                binding.tvCode.text = "--"
            }
        }
    }


    /**
     * Every view type that reaches this method gets a ContentViewHolder.
     */
    override fun createViewHolder(itemView: View, viewType: Int): HVSRecyclerViewHolder {
        return ContentViewHolder(itemView)
    }

    // In mode 1 one extra row shows the tip layout
    override fun getItemCount(): Int = when {
        // Here the count is capped. In mode 1 with itemCount 30 the count is 21.
        viewMode == 1 && itemCount >= 20 -> 21
        else -> itemCount
    }

    override fun getItemViewType(position: Int): Int = when {
        // Every position from 20 on uses the tip type, so only positions 0–19 show data in mode 1.
        // With the count capped at 21, only position 20 is a tip row.
        viewMode == 1 && position >= 20 -> 1
        else -> super.getItemViewType(position)
    }


    /**
     * Tip rows inflate item_bmp_tip into AdrEmptyViewHolder, and every other type goes to the base
     * class.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HVSRecyclerViewHolder {
        return when (viewType) {
            1 -> AdrEmptyViewHolder(inflater.inflate(R.layout.item_bmp_tip, parent, false))
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * Offset, count and mode are stored before setDataList, so they are already in place when the
     * new list reaches the base class.
     */
    fun updateData(offset: Int, itemCount: Int, viewMode: Int, dataList: List<QuoteTagBean>) {
        this.offset = offset
        this.itemCount = itemCount
        this.viewMode = viewMode
        this.setDataList(dataList)
    }

    /**
     * A null list, or a position outside [offset, offset + size), gives null. For example, offset
     * 10 with 5 items maps position 14 to item 4 and position 15 to null.
     */
    override fun getItem(position: Int): QuoteTagBean? = dataList?.run {
        if (position >= offset + size || offset > position) null
        else get(position - offset)
    }

}
