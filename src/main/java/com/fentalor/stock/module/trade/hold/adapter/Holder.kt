/*
 * Holds a row's name and description text views, looked up once when the holder is created. Either
 * getter returns null if the layout lacks that id.
 */
package com.fentalor.stock.module.trade.hold.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fentalor.stock.R

class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val descTv = itemView.findViewById<TextView>(R.id.desc_tv)
    private val nameTv = itemView.findViewById<TextView>(R.id.name_tv)

    fun getNameText(): TextView? {
        return nameTv
    }

    fun getDescText(): TextView? {
        return descTv
    }

}
