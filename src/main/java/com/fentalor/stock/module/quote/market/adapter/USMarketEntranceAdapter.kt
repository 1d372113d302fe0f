/*
 * Adapts a fixed list of ModuleEntrancePage objects into USEntranceHolder rows, one page per row.
 * A tap on an entrance slot is forwarded to the click listener of the entry at that slot.
 */
package com.fentalor.stock.module.quote.market.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fentalor.stock.R
import com.fentalor.stock.bean.market.ModuleEntrancePage

import collection.CollectionUtils

/**
 * One row per page of module entrances; context inflates the rows.
 */
class USMarketEntranceAdapter(
    private val context: Context,
    private val pages: List<ModuleEntrancePage>
) : RecyclerView.Adapter<USEntranceHolder>() {

    override fun onBindViewHolder(holder: USEntranceHolder, position: Int) {
        holder.bindPage(pages[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): USEntranceHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_market_entrance_new, parent, false)
        val holder = USEntranceHolder(view)
        // Listeners are attached once per holder, each with a fixed slot index. The page is looked
        // up at click time, so a recycled holder still reaches the page it now shows.
        for ((viewIndex, view) in holder.entranceLayouts.withIndex()) {
            view.setOnClickListener { view -> onEntranceClick(holder, viewIndex, view) }
        }
        return holder
    }

    private fun onEntranceClick(holder: USEntranceHolder, itemIndex: Int, view: View?) {
        // When the holder has no current position, adapterPosition is NO_POSITION (-1), and a
        // position with no page ends the click here.
        var position = holder.adapterPosition
        val moduleEntrancePage = CollectionUtils.getOrNull(pages, position)
        if (moduleEntrancePage == null) {
            return
        }

        // 获取被点击的入口按钮
        val entranceList = moduleEntrancePage.entranceItemList
            ?: return
        val entranceItem = CollectionUtils.getOrNull(entranceList, itemIndex)
        if (entranceItem == null) {
            return
        }
        // The tapped view is passed on to the entrance item's own listener.
        entranceItem.clickListener.onClick(view)
    }

    override fun getItemCount(): Int {
        return pages.size
    }
}
