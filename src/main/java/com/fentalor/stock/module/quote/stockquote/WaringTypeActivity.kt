/*
 * Shows a list of stock alert types grouped under titles and lets the user pick one. initBaseData
 * builds one flat list of title items and condition items from the enabled feature switches and
 * fills in each condition's name and icon. initBaseView hands that same list to both the adapter
 * and a decoration that draws thin dividers only between adjacent conditions. A click either
 * returns the chosen id to the caller as a result or opens the alert setup screen, and both paths
 * close this screen.
 */
package com.fentalor.stock.module.quote.stockquote

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fentalor.stock.R
import com.fentalor.stock.base.BaseRecyclerActivity
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.common.feature.Feature
import com.yx.basic.utils.UIUtil
import com.yx.quote.domainmodel.model.Stock

import feature.FeatureSwitch

import quote.actions.ExpiryDateType
import quote.actions.WarningCondition
import quote.actions.WarningTypeHelper

class WaringTypeActivity : BaseRecyclerActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_recycler_view
    }

    /**
     * Falls back to a fixed default stock when the intent carries none, so the screen can still
     * build its list.
     */
    private val stock: Stock by lazy {
        intent.getParcelableExtra<Stock>(StockWarningActivity.EXTRA_STOCK) ?: Stock.newStock("hk00700")
    }

    /**
     * Passed to WarningTypeHelper.getName with each condition id, so it affects the names shown;
     * launch stores 0 when the caller gives nothing.
     */
    private val conditionType: Int by lazy { intent.getIntExtra("key_condition_type", 0) }

    private val filterWarnIds: IntArray by lazy { intent.getIntArrayExtra("key_condition_filter") ?: IntArray(0) }

    /**
     * launch never sets this extra, so screens started through it see -1 and a click opens
     * WarningSetActivity instead of returning a result.
     */
    private val conditionMode: Int by lazy { intent.getIntExtra("key_condition_mode", -1) }

    /**
     * Holds ExpiryDateType titles and WarningCondition rows in display order; adapter positions
     * index straight into it, which TypeItemDecoration relies on.
     */
    private val warningItems = ArrayList<Any?>()
    private lateinit var adapter: SlimAdapter
    /**
     * Each enabled feature adds one title followed by its conditions, so a group whose switch is
     * off leaves neither its title nor its rows.
     */
    override fun initBaseData() {
        super.initBaseData()
        if (FeatureSwitch.isEnabled(Feature.STOCK_REMINDER_PRICE)) { // 股价提醒分组
            warningItems.add(ExpiryDateType(ResourceUtil.getStringFromTop(R.string.stock_price_remind)))
            warningItems.add(WarningCondition(1))
            warningItems.add(WarningCondition(2))
            warningItems.add(WarningCondition(3))
            warningItems.add(WarningCondition(4))
            warningItems.add(WarningCondition(5))
            warningItems.add(WarningCondition(6))
        }
        if (FeatureSwitch.isEnabled(Feature.STOCK_REMINDER_HANDICAP)) { // 盘口提醒分组
            warningItems.add(ExpiryDateType(ResourceUtil.getStringFromTop(R.string.stock_handicap_remind)))
            warningItems.add(WarningCondition(50))
            warningItems.add(WarningCondition(51))
            warningItems.add(WarningCondition(52))
            // The ids are added in the listed order rather than numerically, and list order is
            // display order.
            warningItems.add(WarningCondition(55))
            warningItems.add(WarningCondition(53))
            warningItems.add(WarningCondition(56))
            warningItems.add(WarningCondition(54))
        }
        if (FeatureSwitch.isEnabled(Feature.STOCK_REMINDER_EVENT)) { // 事件提醒
            warningItems.add(ExpiryDateType(ResourceUtil.getStringFromTop(R.string.stock_event_remind)))
            val eventWarningPrice = WarningCondition(15)
            // Conditions with enabled set to false are still listed, but bindWarningItem renders
            // them as disabled rows.
            eventWarningPrice.enabled = false
            warningItems.add(eventWarningPrice)
            // Condition 18 is added only when both checks pass: a HK stock whose type1 is 1.
            if (stock.isHKStock) {
                if (stock.type1 == 1) {
                    val warningPrice = WarningCondition(18)
                    warningPrice.enabled = false
                    warningItems.add(warningPrice)
                }
            }
        }
        if (FeatureSwitch.isEnabled(Feature.STOCK_REMINDER_SIGNAL)) { // 交易信号提醒
            warningItems.add(ExpiryDateType(ResourceUtil.getStringFromTop(R.string.stock_signal_remind)))
            val satisfiedWarningPrice = WarningCondition(16)
            satisfiedWarningPrice.enabled = false
            warningItems.add(satisfiedWarningPrice)
            val testWarningPrice = WarningCondition(17)
            testWarningPrice.enabled = false
            warningItems.add(testWarningPrice)
        }
        if (FeatureSwitch.isEnabled(Feature.STOCK_REMINDER_OTHER)) { // 市场洞察分组
            warningItems.add(ExpiryDateType(ResourceUtil.getStringFromTop(R.string.stock_insight_remind)))
            val hkShortWarningPrice = WarningCondition(11)
            hkShortWarningPrice.enabled = false
            warningItems.add(hkShortWarningPrice)
            val usShortWarningPrice = WarningCondition(12)
            usShortWarningPrice.enabled = false
            warningItems.add(usShortWarningPrice)
            val fundamentalWarningPrice = WarningCondition(13)
            fundamentalWarningPrice.enabled = false
            warningItems.add(fundamentalWarningPrice)
            val volumeWarningPrice = WarningCondition(14)
            volumeWarningPrice.enabled = false
            warningItems.add(volumeWarningPrice)
        }
        // Titles are skipped here; only WarningCondition items get a name and an icon.
        val validConditions: MutableList<WarningCondition> = ArrayList()
        for (item in warningItems) {
            if (item is WarningCondition) {
                validConditions.add(item)
            }
        }
        for (condition in validConditions) {
            condition.name = WarningTypeHelper.getName(conditionType, condition.id)
            // The filter ids from the intent are passed to the icon lookup for every condition.
            condition.icon = WarningTypeHelper.getIcon(condition.id, filterWarnIds)
        }
    }

    override fun initBaseView() {
        super.initBaseView()
        setTitleRes(R.string.warning_type)
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        // The decoration gets the same list object as the adapter, so its position checks match
        // the rows on screen.
        recyclerView.addItemDecoration(TypeItemDecoration(warningItems))
        // Each item class maps to its own layout, so a title and a condition never share a view
        // holder.
        adapter = SlimAdapter.create()
            .register(R.layout.item_warning_title, ExpiryDateType::class.java) { data, injector -> bindTitleItem(data, injector) }
            .register(R.layout.item_warning_type, WarningCondition::class.java) { data, injector -> bindWarningItem(this, data, injector) }
            .attachTo(recyclerView)
            .updateData(warningItems)
    }

    private fun bindTitleItem(data: ExpiryDateType, injector: IViewInjector) {
        injector.text(R.id.tv_name, data.title)
    }

    private fun bindWarningItem(context: WaringTypeActivity, data: WarningCondition, injector: IViewInjector) {
        injector.text(R.id.tv_name, data.name)
        // A null isSelected counts as not selected.
        val selected = data.isSelected == true
        // INVISIBLE rather than GONE keeps the check mark's space, so the row layout does not
        // shift.
        val selectVisibility = if (selected) View.VISIBLE else View.INVISIBLE
        injector.visibility(R.id.iv_select, selectVisibility)
        val icon = injector.findViewById<View>(R.id.iv_logo) as ImageView
        icon.setImageDrawable(data.icon)
        // A null enabled counts as enabled; a disabled row keeps its listener, but Android does
        // not deliver clicks to a disabled view.
        injector.itemView().setEnabled(data.enabled ?: true)
        injector.itemView().setOnClickListener { context.onWarningItemClick(data) }
        // The name's enabled state copies the row's, so disabled rows also show a disabled label.
        injector.enable(R.id.tv_name, injector.itemView().isEnabled)
    }

    /**
     * 条件单类型布局选择事件
     */
    private fun onWarningItemClick(data: WarningCondition) {
        // When a mode above 0 was passed in, the chosen id goes back to the caller in the starting
        // intent, overwriting key_condition_type while the other extras stay in it.
        if (conditionMode > 0) {
            val intent = intent
            intent.putExtra("key_condition_type", data.id)
            setResult(RESULT_OK, intent)
        } else WarningSetActivity.launchSimple(this, stock, data.id, *filterWarnIds)
        // Runs on both paths, so this screen is never left on the back stack.
        finish() //直接退出
    }

    /**
     * Adds a 1dp gap below a condition only when the next item is also a condition, then paints
     * that gap as an inset line. Example: for [title, c1, c2, title, c3], c1 gets a gap, c2 does
     * not because a title follows, and c3 does not because nothing follows.
     */
    class TypeItemDecoration(mList: List<*>) : RecyclerView.ItemDecoration() {
        private val items: List<*>
        private val paint: Paint
        private val dividerHeight: Int
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildAdapterPosition(view)
            if (position < items.size && items[position] is WarningCondition
                && position + 1 < items.size && items[position + 1] is WarningCondition
            ) {
                outRect.set(0, 0, 0, UIUtil.dip2px(1f))
            }
        }

        /**
         * Paints a rectangle in the bottom offset of every visible child that has one, from the
         * child's bottom down through the offset height, inset 12dp on the left and right.
         */
        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(c, parent, state)
            val linearLayoutManager: LinearLayoutManager =
                parent.getLayoutManager() as LinearLayoutManager? ?: return
            val childCount = parent.getChildCount()
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                val decorationHeight = linearLayoutManager.getBottomDecorationHeight(child)
                if (decorationHeight > 0) {
                    val rect = Rect(
                        child.left + dividerHeight,
                        child.bottom,
                        child.right - dividerHeight,
                        child.bottom + decorationHeight
                    )
                    c.drawRect(rect, paint)
                }
            }
        }

        /**
         * dividerHeight is 12dp in pixels and is used only as the left and right inset of each
         * line, not as its thickness.
         */
        init {
            items = mList
            paint = Paint(Paint.ANTI_ALIAS_FLAG)
            dividerHeight = UIUtil.dip2px(12f)
            paint.setColor(ResourceUtil.getColorFromTop(R.color.dividerColor))
        }
    }

    companion object {
        /**
         * Puts the stock, the condition type and the filter ids into the intent but no mode, so
         * the picked item opens WarningSetActivity.
         */
        fun launch(context: Context, stock: Stock, validCondition: Int = 0, vararg filter: Int) {
            val intent = Intent(context, WaringTypeActivity::class.java)
            intent.putExtra(StockWarningActivity.EXTRA_STOCK, stock as android.os.Parcelable)
            intent.putExtra("key_condition_type", validCondition)
            intent.putExtra("key_condition_filter", filter)
            context.startActivity(intent)
        }

        @JvmStatic
        fun launchWithFilter(context: Context, stock: Stock, vararg filter: Int) {
            // Named-argument spread keeps validCondition at its default 0 while forwarding the
            // filter ids.
            launch(context, stock, filter = *filter)
        }
    }
}
