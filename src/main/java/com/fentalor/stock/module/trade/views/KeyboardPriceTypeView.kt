/*
 * A bar of three price-type buttons that stays hidden until setData gets a non-empty list. setData
 * fills the labels and stores the list. A tap hands the list entry at that button's position to
 * the callback given at construction, so taps before any setData do nothing.
 */
package com.fentalor.stock.module.trade.views

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.fentalor.stock.R
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.setOnSafeClick
import com.yx.basic.utils.UIUtil

import mod.TradeSettings.PriceTypeItem

class KeyboardPriceTypeView(context: Context, val callback: (PriceTypeItem) -> Unit) :
    ConstraintLayout(context) {
    private var dataSource: List<PriceTypeItem>? = null
    private val bidTv by lazy { findViewById<TextView>(R.id.bid_tv) }
    private val askTv by lazy { findViewById<TextView>(R.id.ask_tv) }
    private val latestTv by lazy { findViewById<TextView>(R.id.latest_tv) }

    init {
        LayoutInflater.from(context).inflate(R.layout.keyboard_price_type, this, true)
        visibility = GONE
        val padding = UIUtil.dip2px(12f)
        setPadding(padding, padding, padding, padding)
        background = ResUtils.getTopDrawable(R.color.colorForeground_light)
        // Items are shown in the order bid, ask, latest
        bidTv.setOnSafeClick {
            // getOrNull makes a tap on a slot the list does not cover do nothing, e.g. the third
            // button with a two-entry list.
            dataSource?.getOrNull(0)?.run { callback.invoke(this) }
        }
        askTv.setOnSafeClick {
            dataSource?.getOrNull(1)?.run { callback.invoke(this) }
        }
        latestTv.setOnSafeClick {
            dataSource?.getOrNull(2)?.run { callback.invoke(this) }
        }
    }

    fun setData(dataSource: List<PriceTypeItem>?) {
        // A null or empty list hides the bar and returns without touching the labels or the stored
        // list.
        if (dataSource.isNullOrEmpty()) {
            visibility = GONE
            return
        }
        visibility = VISIBLE
        // Entries past the third are ignored, and a missing entry leaves that label empty.
        bidTv.text = dataSource.getOrNull(0)?.text
        askTv.text = dataSource.getOrNull(1)?.text
        latestTv.text = dataSource.getOrNull(2)?.text
        this.dataSource = dataSource
        bidTv.setTextColor(context.resources.getColor(R.color.dialogTextColor))
        askTv.setTextColor(context.resources.getColor(R.color.dialogTextColor))
        latestTv.setTextColor(context.resources.getColor(R.color.dialogTextColor))
    }
}
