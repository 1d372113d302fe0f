/*
 * Binds a ranked list of quotes, each with its linked AH data, into RecyclerView rows, where the
 * adapter holds only a window of the full list. updateData stores the window start (offset), the
 * total row count and the display mode, copies the given quotes into dataList and redraws every
 * row. onBindViewHolder maps each adapter position back into that window, and rows outside it show
 * "--" placeholders. A row click goes to clickCallback with the row's index in dataList from
 * toDataPosition.
 */
package com.fentalor.stock.module.quote.market.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.databinding.AhListItemBinding
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.utils.setOnSafeClick
import com.yx.basic.common.callback.OnCommonCallback2
import com.yx.basic.utils.Utils
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import format.QuoteFormatter
import java.util.Locale

class AHRankAdapter(private val mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater
    /**
     * Holds only the loaded window of quotes: index 0 is adapter position offset, and its size may
     * be smaller than itemCount.
     */
    val dataList = ArrayList<QuoteInfo>()
    /**
     * Total number of rows the list should show, including rows not yet loaded into dataList.
     */
    private var itemCount = 0
    /**
     * Stays 3 until updateData runs. Mode 0 shows normalModeView, and mode 1 caps the list with a
     * tip row.
     */
    private var viewMode = 3
    private var offset: Int = 0

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binding by lazy { AhListItemBinding.bind(view) }
        var stock: Stock? = null
            private set

        init {
            // stock is null on placeholder rows, so a tap there reports nothing. For a bound row,
            // offset 10 and adapter position 12 report index 2.
            view.setOnSafeClick({
                if (stock != null) {
                    clickCallback?.onCalled(stock, toDataPosition(adapterPosition))
                }
            })

        }

        @SuppressLint("SetTextI18n")
        fun bind(info: QuoteInfo?) {
            // Set before the null check so that a recycled holder bound to an empty row drops its
            // old stock and stops reporting clicks.
            stock = info?.stock
            info?.let {
                binding.tvName.text = it.stock.getName()
                // Joins the code and the upper-cased market with a dot, e.g. code 123 with market
                // hk shows 123.HK.
                binding.tvCode.text = "${it.stock.code}.${it.stock.market.uppercase(Locale.getDefault())}"
                binding.normalModeView.visibility = if (viewMode == 0) View.VISIBLE else View.GONE
                binding.tvPrice.text = QuoteFormatter.formatNowPrice(info)
                binding.tvPrice.setTextColor(QuoteFormatter.getDayChangeColor(info))
                binding.tvRoc.text = QuoteFormatter.formatRoc(info)
                binding.tvRoc.setTextColor(QuoteFormatter.getDayChangeColor(info))
                val sData = it.quote_data.getaHStockData()
                // Inside this block it is the AH data, not the quote. When that data is missing,
                // only the three AH fields fall back to "--" in the zero-change colour.
                sData?.let {
                    binding.tvAhPrice.text = Utils.reBuildNum(it.price_base, it.now)
                    binding.tvAhPrice.setTextColor(QuoteFormatter.getColorForChange(it.roc))
                    binding.tvAhRoc.text = "${Utils.reBuildNumWidthSign(2, it.roc)}%"
                    binding.tvAhRoc.setTextColor(QuoteFormatter.getColorForChange(it.roc))
                    binding.tvPremium.text = "${Utils.reBuildNumWidthSign(2, it.premium)}%"
                    // The premium always uses the default text colour, whatever its sign, unlike
                    // the AH price and change.
                    binding.tvPremium.setTextColor(ResourceUtil.getColorFromTop(R.color.dark_default_text_color))
                } ?: kotlin.run {
                    val color = QuoteFormatter.getColorForChange(0.0)
                    binding.tvAhPrice.text = "--"
                    binding.tvAhPrice.setTextColor(color)
                    binding.tvAhRoc.text = "--"
                    binding.tvAhRoc.setTextColor(color)
                    binding.tvPremium.text = "--"
                    binding.tvPremium.setTextColor(color)
                }
            } ?: kotlin.run {
                // There is no quote for this position, so every text field shows "--" in the
                // colour for zero change.
                val color = QuoteFormatter.getColorForChange(0.0)
                binding.tvName.text = "--"
                binding.tvCode.text = "--"
                binding.tvPrice.text = "--"
                binding.tvPrice.setTextColor(color)
                binding.tvRoc.text = "--"
                binding.tvRoc.setTextColor(color)
                binding.tvAhPrice.text = "--"
                binding.tvAhPrice.setTextColor(color)
                binding.tvAhRoc.text = "--"
                binding.tvAhRoc.setTextColor(color)
                binding.tvPremium.text = "--"
                binding.tvPremium.setTextColor(color)
            }
        }

    }

    private class AHRankEmptyViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    // In mode 1 the list is cut to 20 rows plus one tip row
    override fun getItemCount(): Int = when {
        viewMode == 1 && itemCount >= 20 -> 21
        else -> itemCount
    }

    override fun getItemViewType(position: Int): Int = when {
        // Only position 20 gets tip type 1. With fewer than 20 rows, getItemCount never reaches
        // that position.
        viewMode == 1 && position == 20 -> 1
        else -> super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when {
            // Tip rows are AHRankEmptyViewHolder and get no binding. With offset 10 and 5 quotes,
            // position 12 binds dataList[2] and position 3 binds null.
            holder is ItemHolder -> {
                holder.bind(
                    if (position >= offset + dataList.size || offset > position) null
                    else dataList[position - offset]
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> AHRankEmptyViewHolder(inflater.inflate(R.layout.item_bmp_tip, parent, false))
            else -> ItemHolder(inflater.inflate(R.layout.ah_list_item, parent, false))
        }
    }

    var clickCallback: OnCommonCallback2? = null
    /**
     * Replaces all state and copies the quotes into the adapter's own list, so later changes to
     * the passed list are not shown. notifyDataSetChanged then rebinds every row.
     */
    fun updateData(offset: Int, itemCount: Int, viewMode: Int, dataList: List<QuoteInfo>) {
        this.offset = offset
        this.itemCount = itemCount
        this.viewMode = viewMode
        this.dataList.clear()
        this.dataList.addAll(dataList)
        notifyDataSetChanged()
    }

    init {
        inflater = LayoutInflater.from(mContext)
    }

    /**
     * Can be negative or past the end for placeholder positions. Here it is only called from
     * clicks on rows bound with a stock.
     */
    fun toDataPosition(position: Int): Int {
        return position - offset
    }

}
