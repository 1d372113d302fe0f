/*
 * Caches the views of one option list row, looked up by id once when the holder is created, so
 * binding code reads fields instead of searching the view tree on each bind.
 */
package com.fentalor.stock.module.option.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R

class OptionHolder(view: View) : RecyclerView.ViewHolder(view) {
    val strikePriceView: TextView
    val caFlagView: View
    val openCountView: TextView
    val volumeView : TextView
    val moreView:TextView
    val topTextView: TextView
    val directionIcon: ImageView
    val bottomLeftView:TextView
    val bottomRightView:TextView
    /**
     * Holds the top, bottom-left and bottom-right text views, in that order, as one array.
     */
    val textViews: Array<TextView>

    init {
        strikePriceView = view.findViewById(R.id.option_strike_price)
        // itemView is the view passed to the constructor, so this lookup searches the same tree as
        // the others.
        this.caFlagView = this.itemView.findViewById(R.id.tv_ca_flag)
        openCountView = view.findViewById(R.id.option_open_count)
        volumeView = view.findViewById(R.id.option_volume)
        moreView = view.findViewById(R.id.option_more)
        topTextView = view.findViewById(R.id.option_top_tv)
        directionIcon = view.findViewById(R.id.direction_iv)
        bottomLeftView = view.findViewById(R.id.option_bottom_left_tv)
        bottomRightView = view.findViewById(R.id.option_bottom_right_tv)
        textViews = arrayOf(topTextView, bottomLeftView, bottomRightView)
    }
}
