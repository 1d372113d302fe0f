/*
 * A bubble popup listing two order types, with the selected one drawn in the primary text colour.
 * Tapping a row records its type, passes the position and item to mCallback and redraws.
 * selectType and getSelectedItem share selectedIndex, which holds a type value. showAsDropDown
 * puts the bubble below the anchor when it fits, otherwise above it with the arrow flipped.
 */
package com.fentalor.stock.module.trade.views

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View

import com.fentalor.stock.R
import com.fentalor.stock.module.quote.stockquote.views.BasePopup
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.views.bubble.ArrowDirection
import com.fentalor.stock.views.recycler.SlimAdapter
import com.yx.basic.utils.UIUtil

class TradeOrderTypePopup(context: Context) : BasePopup(context) {
    private val items = mutableListOf<TradeOrderType>()
    /**
     * The adapter is built on the first read of slimAdapter, which init makes after both items are
     * added, so updateData sees the full list.
     */
    private val adapterLazy = lazy {
        SlimAdapter.create().register(R.layout.item_trade_order_type, TradeOrderType::class.java) { item, injector ->
            val isDividerLine = item != items.last()
            val textColor = if (item.type == selectedIndex) ResUtils.getColorFromTop(R.color.textColorPrimary) else ResUtils.getColorFromTop(R.color.dark_second_text_color)
            val background = if (isDividerLine) ResUtils.getTopDrawable(R.drawable.shape_bottom_divider_line_1px) else ColorDrawable(Color.TRANSPARENT)
            injector.background(R.id.tv_name, background)
                .text(R.id.tv_name, item.title)
                .textColor(R.id.tv_name,textColor)
                .clicked(R.id.tv_name){
                    selectedIndex = item.type
                    mCallback?.onItemSelect(injector.getItemPosition(), items[injector.getItemPosition()])
                    mRecyclerView.adapter?.notifyDataSetChanged()
                }

        }.updateData(items)
    }
    /**
     * Holds a type, not a position; the default 1 selects the second entry.
     */
    private var selectedIndex = 1
    private val slimAdapter: SlimAdapter
        get() = adapterLazy.value

    init {
        items.add(TradeOrderType(0, ResUtils.getStringFromTop(R.string.trade_lite)))
        items.add(TradeOrderType(1, ResUtils.getStringFromTop(R.string.trade_pro)))
        mRecyclerView.adapter = slimAdapter
        mBubbleLayout.arrowDirection = ArrowDirection.TOP_CENTER
    }

    fun selectType(type: Int){
        // The stored position matches the type only because types 0 and 1 sit at positions 0 and
        // 1. An unknown type gives -1, so no row is highlighted and getSelectedItem throws at its
        // !!.
        val index = items.indexOfFirst { it.type == type }
        selectedIndex = index
        slimAdapter.notifyDataSetChanged()
    }

    override fun getItemHeight(context: Context): Int {
        return UIUtil.dip2px(40f)
    }

    override fun getItemWidth(context: Context): Int {
        return UIUtil.dip2px(56f)
    }

    fun getSelectedItem(): TradeOrderType {
        return items.firstOrNull { it.type == selectedIndex }!!
    }

    override fun showAsDropDown(anchor: View) {
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        val y = location[1]
        val screenHeight = UIUtil.getWindowScreenHeight(anchor.context)
        val navHeight = UIUtil.getNavigationBarHeight(anchor.context as Activity)
        // This is the space between the anchor's bottom and the navigation bar: screen 2000 px,
        // bar 100, anchor top 1700 and height 100 leave 100 px.
        val remainingSpace = screenHeight - navHeight - anchor.height - y
        // Show below the anchor when there is room, otherwise above it
        if (remainingSpace > getRealHeight(anchor.context)) {
            mBubbleLayout.arrowDirection = ArrowDirection.TOP_CENTER
            // The offset centres the bubble (item width plus shadow on both sides) on the anchor:
            // a 200 px anchor, 150 px item and 9 px shadow give (200 - 168) / 2 = 16.
            super.showAsDropDown(anchor, (anchor.width - (getItemWidth(anchor.context) + mBubbleLayout.shadowSize * 2)) / 2, 0)
        } else {
            mBubbleLayout.arrowDirection = ArrowDirection.BOTTOM_CENTER
            super.showAtLocation(anchor, Gravity.NO_GRAVITY,
                location[0] + (anchor.width - (getItemWidth(anchor.context) + mBubbleLayout.shadowSize * 2)) / 2,
                location[1] + UIUtil.dip2px(5f) - getRealHeight(anchor.context)
            )
        }
        mBubbleLayout.bubbleColor = ResUtils.getColorFromTop(R.color.backgroundSecond)
        mBubbleLayout.shadowSize = UIUtil.dip2px(3f)
        mBubbleLayout.shadowColor = Color.parseColor("#3B000000")
    }

    data class TradeOrderType(val type: Int, val title: String)
}
