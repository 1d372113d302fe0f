/*
 * A bottom-sheet picker that lists order types under section title rows (normal, condition,
 * smart), with a tab bar that follows the list scroll and can also drive it. The caller fills the
 * rows with updateItems before showing the sheet. updateItems only rebuilds the shared items list
 * and redraws nothing; onStart rebuilds one tab per title row and refreshes the adapter. The
 * userTouching flag decides whether a tab selection scrolls the list (the user tapped a tab) or
 * only follows it (the list scrolled). Tapping a row stores the selection, moves the check mark,
 * reports the choice through the select callback and dismisses the sheet.
 */
package com.fentalor.stock.module.trade.views

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.view.allViews
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.fentalor.stock.R
import com.fentalor.stock.databinding.DialogOrderTypeBinding
import com.fentalor.stock.databinding.ItemOrderTypeBottomDialogBinding
import com.fentalor.stock.databinding.ItemOrderTypeTitleBottomDialogBinding
import com.fentalor.stock.utils.BottomSheetHelper
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.views.dialog.BaseBottomSheetDialogFragment
import com.fentalor.stock.views.recycler.SlimAdapter
import com.yx.basic.utils.SkinUtil

/**
 * When useStockMarket is true, updateItems takes its types from StockOrderTypeProvider, which is
 * given only market, useStockInfo and stockCode. tradeType, isMarketOpen and isNightTrade then
 * only affect whether the list is rebuilt.
 */
class OrderTypeBottomDialog(
    private val useStockMarket: Boolean = false,
) : BaseBottomSheetDialogFragment() {

    /**
     * Wraps one order type and maps it to an icon and a tip. Condition orders are keyed by
     * conditionCode and all others by code, so the same string can mean different things in the
     * two branches. Codes in each pair, such as "30" and "40", share one icon and one tip.
     */
    data class OrderTypeItem(val typeBean: OrderTypePopup.OrderType) {
        @DrawableRes
        fun getIconRes(): Int = if (typeBean.isConditionOrder()) {
            // 条件单图标映射
            when (typeBean.conditionCode) {
                "30", "40" -> R.drawable.trade_type_trigger_up
                "31", "41" -> R.drawable.trade_type_trigger_down
                "32", "42" -> R.drawable.trade_type_stop_chase
                "33", "43" -> R.drawable.trade_type_tp_sl
                else -> R.drawable.trade_type_limit
            }
        } else {
            // 普通单 / 智能单图标映射
            when (typeBean.code) {
                "LMT" -> R.drawable.trade_type_limit
                "MKT" -> R.drawable.trade_type_market
                "3" -> R.drawable.trade_type_sell_high
                "4" -> R.drawable.trade_type_buy_low
                "AMO" -> R.drawable.trade_type_market
                "8" -> R.drawable.trade_type_breakdown_sell
                "1" -> R.drawable.trade_type_takeprofit_sell
                "2" -> R.drawable.trade_type_stoploss_sell
                "11" -> R.drawable.trade_type_breakout_buy
                "13" -> R.drawable.trade_type_trailing_stop
                "ODD" -> R.drawable.trade_type_odd_lot
                "ELMT" -> R.drawable.trade_type_limit_enhanced
                "SP" -> R.drawable.trade_type_limit_special
                "AL" -> R.drawable.trade_type_auction_limit
                "AM" -> R.drawable.trade_type_auction
                "NIGHT_LMT" -> R.drawable.trade_type_limit
                else -> R.drawable.trade_type_limit
            }
        }
        /**
         * The fallbacks here differ from getIconRes. A plain code such as "XYZ" gets the limit
         * icon but the enhanced-limit tip, while an unknown condition code gets the
         * rises-to-trigger tip.
         */
        fun getTip(): String {
            return if (typeBean.isConditionOrder()) {
                when (typeBean.conditionCode) {
                    "30", "40" -> ResourceUtil.getStringFromTop(R.string.order_type_tip_rises_to_trigger)
                    "31", "41" -> ResourceUtil.getStringFromTop(R.string.order_type_tip_falls_to_trigger)
                    "32", "42" -> ResourceUtil.getStringFromTop(R.string.order_type_tip_stop_loss_call)
                    "33", "43" -> ResourceUtil.getStringFromTop(R.string.order_type_tip_two_way_limit)
                    else -> ResourceUtil.getStringFromTop(R.string.order_type_tip_rises_to_trigger)
                }
            } else {
                when (typeBean.code) {
                    "LMT" -> ResourceUtil.getStringFromTop(R.string.order_type_tip_limit_price)
                    "MKT" -> ResourceUtil.getStringFromTop(R.string.order_type_tip_market_price)
                    "3" -> ResourceUtil.getStringFromTop(R.string.order_type_tip_high_sell)
                    "4" -> ResourceUtil.getStringFromTop(R.string.order_type_tip_low_buy)
                    "AMO" -> ResourceUtil.getStringFromTop(R.string.order_type_tip_market_price)
                    "8" -> ResourceUtil.getStringFromTop(R.string.order_type_tip_break_sell)
                    "1" -> ResourceUtil.getStringFromTop(R.string.order_type_tip_stop_profit_sell)
                    "2" -> ResourceUtil.getStringFromTop(R.string.order_type_tip_stop_loss_sell)
                    "11" -> ResourceUtil.getStringFromTop(R.string.order_type_tip_break_buy)
                    "13" -> ResourceUtil.getStringFromTop(R.string.order_type_tip_trailing_stop)
                    "ODD" -> ResourceUtil.getStringFromTop(R.string.order_type_tip_odd)
                    "ELMT" -> ResourceUtil.getStringFromTop(R.string.order_type_tip_enhance_limit_price)
                    "SP" -> ResourceUtil.getStringFromTop(R.string.order_type_tip_special_limit_price)
                    "AL" -> ResourceUtil.getStringFromTop(R.string.order_type_tip_compete_limit_price)
                    "AM" -> ResourceUtil.getStringFromTop(R.string.order_type_tip_compete_price)
                    "NIGHT_LMT" -> ResourceUtil.getStringFromTop(R.string.order_type_tip_limit_price)
                    else -> ResourceUtil.getStringFromTop(R.string.order_type_tip_enhance_limit_price)
                }
            }
        }

        override fun toString(): String = "Item(typeBean=$typeBean)"
    }

    /**
     * A section header row. Tab i corresponds to the i-th OrderTypeTitle in items, so tab
     * positions and title order must stay aligned.
     */
    private data class OrderTypeTitle(val title: String) {
        override fun toString(): String = "Title(title=$title)"
    }

    /**
     * Set in onCreateView. The row click handler and all lifecycle methods after onCreateView read
     * it through this property.
     */
    private lateinit var viewBinding: DialogOrderTypeBinding

    /**
     * Holds the title rows and item rows in display order. Only updateItems writes it. The
     * adapter, the tab builder in onStart, and the tab and scroll listeners all read it.
     */
    private val items = mutableListOf<Any>()

    /**
     * Each row class is bound to its own layout. This list is handed to the adapter once, and
     * later changes reach the screen only through notifyDataSetChanged.
     */
    private val adapter = SlimAdapter.create()
        .register(R.layout.item_order_type_bottom_dialog, OrderTypeItem::class.java) { item, injector ->
            injector.apply {
                val viewBinding = ItemOrderTypeBottomDialogBinding.bind(injector.itemView())
                val drawableTop = item.getIconRes()
                val text = item.typeBean.getText2()
                val tip = item.getTip()
                // If the current selection is a condition order, rows are matched by
                // conditionCode. Otherwise rows are matched by code, and condition rows are
                // excluded, so a condition row that shares a plain code is not checked as well.
                val isSelected = if (selectedType.isConditionOrder()) {
                    selectedType.conditionCode == item.typeBean.conditionCode
                } else {
                    selectedType.getCode() == item.typeBean.code && !item.typeBean.isConditionOrder()
                }
                // The selected row's background is tinted with the default text colour and every
                // other row with the divider colour, together with the check-mark visibility
                // below.
                val strokeColor = if (isSelected) ColorStateList.valueOf(
                    ResourceUtil.getColorFromTop(
                        R.color.textColorDefault
                    )
                ) else ColorStateList.valueOf(
                    ResourceUtil.getColorFromTop(R.color.dividerColor)
                )
                viewBinding.itemIvIcon.setImageResource(drawableTop)
                viewBinding.itemTvName.text = text
                viewBinding.itemTvTip.text = tip
                viewBinding.root.backgroundTintList = strokeColor
                viewBinding.itemIvChecked.visibility = if (isSelected) View.VISIBLE else View.GONE

                // The order of steps matters. The selection is updated first so the redraw moves
                // the check mark, and the callback then receives the new value before the sheet
                // closes.
                clicked(R.id.item_root) {
                    selectedType = item.typeBean
                    this@OrderTypeBottomDialog.viewBinding.recyclerView.adapter?.notifyDataSetChanged()
                    selectCallback?.invoke(selectedType)
                    dismiss()
                }
            }
        }
        .register(R.layout.item_order_type_title_bottom_dialog, OrderTypeTitle::class.java) { item, injector ->
            injector.apply {
                val viewBinding = ItemOrderTypeTitleBottomDialogBinding.bind(injector.itemView())
                viewBinding.itemTvTitle.text = item.title
            }
        }
        .updateData(items)

    private var selectCallback: ((OrderTypePopup.OrderType) -> Unit)? = null
    private var cancelCallback: (() -> Unit)? = null
    /**
     * The initial selection is the "LMT" type until setSelectedType replaces it.
     */
    private var selectedType = OrderTypePopup.OrderType.fromCode("LMT")

    // True while the user drives the list by touching a tab, false once the list itself is touched
    private var userTouching: Boolean = false

    /**
     * Assumes the base fragment creates a BottomSheetDialog. SheetSlideCallback makes the sheet
     * snap fully open once the user opens it far enough.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        BottomSheetHelper.setupDialog(dialog, true, true)
        dialog.behavior.addBottomSheetCallback(
            SheetSlideCallback(dialog)
        )
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = DialogOrderTypeBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    private fun onCancelClicked(view: View) {
        cancelCallback?.invoke()
        dismiss()
    }

    /**
     * Returns false so the tab still handles the click and selects itself as usual. Setting the
     * flag on ACTION_DOWN makes the onTabSelected that follows scroll the list.
     */
    private fun onTabTouch(view: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            userTouching = true
        }
        return false
    }

    override fun onStart() {
        super.onStart()

        // Tabs are rebuilt on every start because items may have changed since the last show.
        // Clearing them first prevents duplicate tabs.
        viewBinding.tabLayout.removeAllTabs()
        items.filterIsInstance<OrderTypeTitle>().forEach {
            val tab = viewBinding.tabLayout.newTab()
            tab.view.setOnTouchListener(::onTabTouch)
            // Adding the first tab to an empty TabLayout selects it. This fires the listener set
            // in onViewCreated, so the first tab is bolded, and it does not scroll while
            // userTouching is false.
            viewBinding.tabLayout.addTab(tab.setText(it.title))
        }
        // With a single section, for example only normal orders, there is one tab and the whole
        // tab strip is hidden.
        viewBinding.layoutTabContainer.visibility = if (viewBinding.tabLayout.tabCount <= 1) {
            View.GONE
        } else {
            View.VISIBLE
        }
        if (SkinUtil.isSkinNightMode()) {
            viewBinding.layoutTabContainer.backgroundTintList =
                ColorStateList.valueOf(Color.parseColor("#0DFFFFFF"))
        } else {
            viewBinding.layoutTabContainer.backgroundTintList =
                ColorStateList.valueOf(Color.parseColor("#0D000000"))
        }
        // Shows any rows that updateItems produced since the last start, because updateItems does
        // not notify the adapter itself.
        adapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding.btnCancel.setOnClickListener(::onCancelClicked)
        viewBinding.tabLayout.setTabTextColors(
            ResourceUtil.getColorFromTop(R.color.textColorSecond),
            ResourceUtil.getColorFromTop(R.color.textColorDefault)
        )
        // The indicator colour depends on the skin, like the container tint set in onStart.
        val tabIndicatorColor = if (SkinUtil.isSkinNightMode()) {
            Color.parseColor("#1AFFFFFF")
        } else {
            Color.parseColor("#FFFFFF")
        }
        viewBinding.tabLayout.setSelectedTabIndicatorColor(
            tabIndicatorColor
        )
        // Only a tab touched by the user scrolls the list. Selections made by the scroll listener
        // leave userTouching false, so they do not move the list again.
        viewBinding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (userTouching) {
                    val startItems = items.filterIsInstance<OrderTypeTitle>()
                        .map(items::indexOf)
                    // For items [Title0, A, B, Title1, C], startItems is [0, 3], so tapping tab 1
                    // targets row 3.
                    val itemIndex = startItems[tab.position]
                    viewBinding.recyclerView.scrollToPosition(itemIndex)
                    // scrollToPosition only brings the row into view. scrollToPositionWithOffset
                    // with offset 0 pins the title row to the top.
                    if (viewBinding.recyclerView.layoutManager is LinearLayoutManager) {
                        (viewBinding.recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                            itemIndex,
                            0
                        )
                    }
                }

                // The tab's label is found as the first TextView inside the tab view. It is bolded
                // here and reset to normal in onTabUnselected.
                val tabView =
                    tab.view.allViews.filterIsInstance<TextView>()
                        .firstOrNull()
                tabView?.setTypeface(null, Typeface.BOLD)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val tabView =
                    tab.view.allViews.filterIsInstance<TextView>()
                        .firstOrNull()
                tabView?.setTypeface(null, Typeface.NORMAL)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }

        })
        // The scroll listener below keeps the tab bar in step with the list.
        viewBinding.recyclerView.adapter = adapter
        viewBinding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = viewBinding.recyclerView.layoutManager as? LinearLayoutManager
                if (layoutManager != null) {
                    val firstVisible = layoutManager.findFirstVisibleItemPosition()
                    // Picks the last title row at or before the first visible row. For [Title0, A,
                    // B, Title1, C] with row 1 at the top, this gives tab 0. When no title lies at
                    // or above, the index is -1, getTabAt returns null and no tab is selected.
                    val itemIndex = items.filterIsInstance<OrderTypeTitle>()
                        .map(items::indexOf)
                        .indexOfLast { it <= firstVisible }
                    // Selecting the tab that is already selected reaches onTabReselected, which
                    // does nothing, so repeated scroll events do not trigger extra work.
                    viewBinding.tabLayout.getTabAt(itemIndex)?.select()
                }
            }
        })
        // Touching the list clears the flag, so later tab changes that come from scrolling do not
        // jump the list. Returning the base result of false lets the list handle the touch
        // normally.
        viewBinding.recyclerView.addOnItemTouchListener(object : EmptyItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if (e.action == MotionEvent.ACTION_DOWN) {
                    userTouching = false
                }
                return super.onInterceptTouchEvent(rv, e)
            }
        })
        adapter.notifyDataSetChanged()
    }

    private var lastQuery: String = ""

    /**
     * Starts as null, so the first updateItems call never matches and always rebuilds the list.
     */
    private var lastTradeType: Int? = null

    private fun isQueryChanged(
        market: String, useStockInfo: Boolean, isMarketOpen: Boolean, isNightTrade: Boolean,
        stockCode: String?
    ): Boolean {
        // The key leaves out tradeType; updateItems compares tradeType separately.
        // A null stockCode becomes the text "null" in the key.
        val lastQuery = "$market$useStockInfo$isMarketOpen$isNightTrade$stockCode"
        return !TextUtils.equals(this.lastQuery, lastQuery)
    }

    /**
     * Returns true when it rebuilt items and false when both the query key and tradeType match the
     * previous call. Types are split into normal, condition and smart groups, always in that
     * order, and a group gets a title row only if it is not empty. For example, two plain types
     * and one smart type give [NormalTitle, P1, P2, SmartTitle, S1] and two tabs. A type matching
     * none of the three checks is left out, and one matching two of them appears twice.
     */
    fun updateItems(
        market: String,
        tradeType: Int,
        useStockInfo: Boolean,
        isMarketOpen: Boolean,
        isNightTrade: Boolean,
        stockCode: String? = ""
    ): Boolean {
        if(!isQueryChanged(market, useStockInfo, isMarketOpen, isNightTrade, stockCode) && tradeType == lastTradeType) return false
        this.lastQuery = "$market$useStockInfo$isMarketOpen$isNightTrade$stockCode"
        this.lastTradeType = tradeType
        val newTypes = if(useStockMarket) {
            StockOrderTypeProvider.getDataWithStockMarket(market, useStockInfo, stockCode)
        } else {
            OrderTypePopup.buildOrderTypes(
                market,
                tradeType,
                useStockInfo,
                isMarketOpen,
                isNightTrade
            )
        }.map { OrderTypeItem(it as OrderTypePopup.OrderType) }
        val normalOrders = newTypes.filter { it.typeBean.isPlainOrder() }
        val conditionOrders = newTypes.filter { it.typeBean.isConditionOrder() }
        val smartOrders = newTypes.filter { it.typeBean.isSmartOrder() }
        items.clear()
        if (normalOrders.isNotEmpty()) {
            items.add(OrderTypeTitle(ResourceUtil.getStringFromTop(R.string.order_type_title_normal_order)))
            items.addAll(normalOrders)
        }
        if (conditionOrders.isNotEmpty()) {
            items.add(OrderTypeTitle(ResourceUtil.getStringFromTop(R.string.order_type_title_condition_order)))
            items.addAll(conditionOrders)
        }
        if (smartOrders.isNotEmpty()) {
            items.add(OrderTypeTitle(ResourceUtil.getStringFromTop(R.string.order_type_title_smart_order)))
            items.addAll(smartOrders)
        }
        return true
    }
    /**
     * Counts item rows only, so title rows are not included. It always equals getTypes().size.
     */
    fun getTypeCount(): Int = items.filterIsInstance<OrderTypeItem>().map { it.typeBean }.size

    fun setSelectCallback(selectCallback: (OrderTypePopup.OrderType) -> Unit) {
        this.selectCallback = selectCallback
    }

    fun setCancelCallback(cancelCallback: (() -> Unit)?) {
        this.cancelCallback = cancelCallback
    }

    /**
     * Stored only. Check marks reflect the new value the next time rows are bound.
     */
    fun setSelectedType(selectedType: OrderTypePopup.OrderType?) {
        this.selectedType = selectedType
    }

    fun getTypes(): List<OrderTypePopup.OrderType> {
        return items.filterIsInstance<OrderTypeItem>().map { it.typeBean }
    }

    /**
     * Returns the code of the first type whose getCode() equals type, or otherwise the first
     * type's code. It needs at least one type, because on an empty list types[0] throws
     * IndexOutOfBoundsException.
     */
    fun findTypeValue(type: String): String {
        val types = getTypes()
        return types.firstOrNull { it.getCode() == type }?.code ?: types[0].code
    }

    /**
     * Provides no-op defaults for RecyclerView.OnItemTouchListener, so the list listener above
     * overrides only onInterceptTouchEvent.
     */
    private abstract class EmptyItemTouchListener : RecyclerView.OnItemTouchListener {
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            return false
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        }

    }
}
