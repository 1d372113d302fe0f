/*
 * Shows one HKEntranceHolder for each entry page in a fixed list. Click listeners are set once
 * when a holder is created and look up the item when the click happens, so a recycled holder acts
 * for whichever page it shows at that moment.
 */
package com.fentalor.stock.module.quote.market.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.bean.market.ModuleEntrancePage

/**
 * 行情模块入口Adapter
 */
class HKMarketEntranceAdapter(
    private val context: Context,
    private val pages: List<ModuleEntrancePage>
) : RecyclerView.Adapter<HKEntranceHolder>() {

    override fun onBindViewHolder(holder: HKEntranceHolder, index: Int) {
        holder.bindPage(pages[index])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HKEntranceHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_market_entrance_new, parent, false)
        val holder = HKEntranceHolder(view)
        // The page is found through the holder's current adapterPosition and the slot index. If
        // there is no position (-1) or the slot is empty, getOrNull gives null and the click does
        // nothing.
        holder.layouts.forEachIndexed { i, entranceLayout ->
            entranceLayout.setOnClickListener { v ->
                val item = pages.getOrNull(holder.adapterPosition)?.entranceItemList?.let {
                    it.getOrNull(i)
                } ?: return@setOnClickListener
                item.clickListener.onClick(v)
            }
        }
        return holder
    }


    override fun getItemCount(): Int {
        return pages.size
    }
}
