/*
 * Feeds a comment list whose data gets its first entry appended again at the end whenever there
 * are two or more entries. This gives the looping scroller in StockCommentAdapter a copy to land
 * on before it jumps back to the start.
 */
package com.fentalor.stock.module.quote.market.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fentalor.stock.R
import com.fentalor.stock.databinding.ItemIpocenterCommentsCommentBinding

import collection.CollectionUtils

class StockCommentItemAdapter : IPOCenterBaseAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_ipocenter_comments_comment, parent, false)
        return CommentViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = dataList?.let { CollectionUtils.getOrNull(it, position) }
        data ?: return
    }

    class CommentViewHolder(itemView: View) :
        IPOCenterBaseViewHolder<ItemIpocenterCommentsCommentBinding, Any>(itemView)

    override fun setData(dataList: List<*>?) {
        val newList = ArrayList<Any?>()
        if (dataList != null) {
            newList.addAll(dataList)
            // [A, B] becomes [A, B, A]; [A] and an empty list stay as they are, and null becomes
            // an empty list.
            if (dataList.size > 1) {
                newList.add(CollectionUtils.first(dataList))
            }
        }
        setDataList(newList)
        notifyDataSetChanged()
    }
}
