/*
 * Lets a new user pick suggested stocks and strategies, then add the chosen ones and move on to
 * InitSettingActivity. loadHotStock fetches the categories, and bindCategories flattens them into
 * the shared items list: a title, then the entries. The adapter, the grid span lookup and
 * HotStockDecoration all read that same list instance. Clicks toggle isSelected on an entry,
 * redraw that row and refresh the count on the add button. addSelectedAndFinish hands the selected
 * entries to the stock and strategy managers. Every path, whether success, failure, add or skip,
 * ends in openInitSetting, which also finishes this screen.
 */
package com.fentalor.stock.module.quote.optional

import com.yx.basic.model.optstock.OptStockManager
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import collection.CollectionUtils
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.api.HotStockLoader
import com.fentalor.stock.module.quote.api.bean.SelectableItem
import com.fentalor.stock.module.quote.api.bean.StockItem
import com.fentalor.stock.module.quote.api.bean.StrategyItem
import com.fentalor.stock.module.quote.api.bean.TitleItem
import com.fentalor.stock.module.quote.api.response.HotStockDtoResponse
import com.fentalor.stock.module.quote.optional.views.HotStockDecoration
import com.fentalor.stock.module.user.InitSettingActivity
import com.fentalor.stock.utils.GlideUtil
import com.fentalor.stock.utils.RecyclerStyler
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.utils.WeixinOpener
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.fentalor.stock.views.state.StateLayout
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.SingleManager
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.utils.Check
import com.yx.basic.utils.SharedPrefsUtils
import com.yx.basic.utils.Utils
import com.yx.quote.domainmodel.model.Stock
import observer.ResponseObserver
import app.stockui.StrategyManager

/**
 * The items list is filled only by bindCategories and is read directly by the adapter, the
 * decoration and the span lookup, so it must stay in step with the adapter's data.
 */
class HotStockActivity : BaseActivity() {
    var stateLayout: StateLayout? = null
        private set
    private var recyclerView: RecyclerView? = null
    private var adapter: SlimAdapter? = null
    private var addButton: TextView? = null
    private var skipView: TextView? = null
    val items = mutableListOf<SelectableItem>()

    override fun getLayoutId(): Int {
        return R.layout.activity_hot_stock
    }

    override fun initBaseView() {
        super.initBaseView()
        skipView = findViewById(R.id.tv_skip)
        skipView?.setOnClickListener { openInitSetting() }
        stateLayout = findViewById(R.id.layout_state)
        stateLayout?.setOnReloadListener { loadHotStock()
            stateLayout?.showLoadingView() }
        recyclerView = findViewById(R.id.list_view)
        RecyclerStyler.setup(recyclerView)
        recyclerView?.addItemDecoration(HotStockDecoration(items))
        val layoutManager = GridLayoutManager(this, 4)
        // The grid has four spans, and each row's width comes from the item's own spanSize, looked
        // up by adapter position in items.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return items[position].spanSize
            }
        }
        recyclerView?.layoutManager = layoutManager

        // Each item class is mapped to its own row layout and binder; the stock and strategy
        // binders also attach the click handlers that toggle selection.
        adapter = SlimAdapter.create()
            .register(R.layout.item_hot_stock_title , TitleItem::class.java) { data , injector -> bindTitle(data , injector) }
            .register(R.layout.item_hot_stock_stock , StockItem::class.java) { data , injector -> bindStockItem(this , data , injector) }
            .register(R.layout.item_hot_stock_strategy , StrategyItem::class.java) { data , injector -> bindStrategyItem(this , data , injector) }
            .attachTo(recyclerView)

        addButton = findViewById(R.id.tv_add)
        // The button starts with the count from the current items, which is zero before any data
        // has been bound.
        addButton?.text = getString(R.string.select_ok_count , getSelectedCount())
        addButton?.setOnClickListener { addSelectedAndFinish() }
    }

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        // The first-entry flag is cleared as soon as the screen is created, before the load result
        // is known, so it stays false even if the user leaves through the error path.
        SharedPrefsUtils.getTools().saveBoolean("first_in" , false)
        loadHotStock()
    }

    @SuppressLint("CheckResult")
    fun loadHotStock() {
        // The subscription is tied to the DESTROY event, so a reply that arrives after the
        // activity is destroyed does not touch its views.
        HotStockLoader().queryHotStock().compose(bindUntilEvent(com.trello.rxlifecycle4.android.ActivityEvent.DESTROY)).subscribe(object : ResponseObserver<BaseResponse<HotStockDtoResponse>>() {
            override fun onNext(response: BaseResponse<HotStockDtoResponse>) {
                super.onNext(response)
                // Data is bound only when the call succeeded, data is non-null and the category
                // list is non-empty; every other case falls through to the error view and leaves
                // for InitSettingActivity.
                if (response.isSuccess && response.data != null) {
                    val categories = response.data?.self_stock_category_list
                    if (categories != null && !categories.isEmpty()) {
                        bindCategories(categories)
                        stateLayout?.showSuccessView()
                        return
                    }
                }
                stateLayout?.showErrorView()
                openInitSetting()
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                stateLayout?.showErrorView()
                openInitSetting()
            }
        })
    }

    fun bindCategories(categories: List<HotStockDtoResponse.SelfStockCategoryListBean>) {
        // The list is cleared first, so a reload replaces the old entries rather than appending to
        // them.
        items.clear()
        for (category in categories) {
            // A category with no content gets no title row either, so empty sections never appear.
            if (Check.isEmpty(category.content_list)) {
                continue
            }
            val title = category.category_title
            val subtitle = category.category_subtitle
            items.add(TitleItem(title, subtitle))
            for (content in category.content_list) {
                // Only category_type 1 yields stock items; any other type is treated as
                // strategies. A selected value of exactly 1 marks an entry as preselected.
                if (category.category_type == 1) {
                    items.add(StockItem(content.code, content.name, content.selected == 1, 1))
                } else {
                    // The strategy's last argument depends on the category size: 2 when the
                    // category holds several entries, 4 when it holds just one.
                    if (category.content_list.size > 1) {
                        items.add(StrategyItem(content.code, content.name, content.version, content.logo_url, content.annual_return, content.selected == 1, 2))

                    } else {
                        items.add(StrategyItem(content.code, content.name, content.version, content.logo_url, content.annual_return, content.selected == 1, 4))
                    }
                }
            }
            adapter?.updateData(items)
        }
        // The button text is refreshed after binding, so any entries the server marked as selected
        // are counted.
        addButton?.text = getString(R.string.select_ok_count, getSelectedCount())
    }

    /**
     * Counts every entry in items whose isSelected is true, scanning the whole list on each call.
     */
    fun getSelectedCount(): Int {
        var selectedCount = 0
        for (item in items) {
            selectedCount += if (item.isSelected) 1 else 0
        }
        return selectedCount
    }

    private fun bindTitle(item: TitleItem, injector: IViewInjector) {
        injector.text(R.id.tv_title, item.title)
        injector.text(R.id.tv_sub_title, item.subTitle)
    }

    private fun bindStockItem(activity: HotStockActivity, item: StockItem, injector: IViewInjector) {
        injector.selected(R.id.content, item.isSelected)
        // A selected row uses the light text colour, and an unselected row uses the dark fourth
        // colour; the same rule is applied to the name.
        injector.textColor(R.id.tv_code, ResourceUtil.getColor(activity, if (item.isSelected) R.color.default_text_color_light else R.color.dark_fourth_text_color))
        injector.textColor(R.id.tv_name, ResourceUtil.getColor(activity, if (item.isSelected) R.color.default_text_color_light else R.color.dark_fourth_text_color))
        injector.text(R.id.tv_code, item.displayCode)
        injector.text(R.id.tv_name, item.name)
        injector.clicked(R.id.content) { v -> onStockClick(item, activity, injector, v) }
    }

    private fun bindStrategyItem(activity: HotStockActivity, item: StrategyItem, injector: IViewInjector) {
        injector.selected(R.id.content, item.isSelected)
        GlideUtil.loadImage(activity, item.logoUrl, injector.findViewById(R.id.iv_type) as ImageView?)
        injector.textColor(R.id.tv_yearly_profit, ResourceUtil.getColor(activity, if (item.isSelected) R.color.default_text_color_light else R.color.dark_fourth_text_color))
        injector.textColor(R.id.tv_name, ResourceUtil.getColor(activity, if (item.isSelected) R.color.default_text_color_light else R.color.dark_fourth_text_color))
        // A non-numeric annualReturn falls back to 0.0, which is only used to choose the rate
        // colour.
        val value = if (Utils.isDouble(item.annualReturn)) item.annualReturn.toDouble() else 0.0
        val textView: TextView = injector.findViewById(R.id.tv_rate) as TextView
        textView.setTextColor(WeixinOpener.getPriceTextColor(value))
        // The rate shows "--" unless annualReturn parses. A value of "0.1234" is multiplied to
        // 12.34, formatted with two decimals by reBuildNumWidthSign, and then has "%" appended.
        var returnRate = "--"
        if (Utils.isDouble(item.annualReturn)) {
            returnRate = Utils.reBuildNumWidthSign(2, item.annualReturn.toDouble() * 100) + "%"
        }
        injector.text(R.id.tv_rate, returnRate)
        injector.text(R.id.tv_name, item.name)
        injector.clicked(R.id.content) { v -> onStrategyClick(item, activity, injector, v) }
    }

    private fun onStrategyClick(item: StrategyItem, activity: HotStockActivity, injector: IViewInjector, v: View) {
        // The flag is changed on the item object in items itself, so getSelectedCount and
        // addSelectedAndFinish see the new state. notifyItemChanged rebinds the row to update its
        // colours.
        item.isSelected = !item.isSelected
        adapter?.notifyItemChanged(injector.getItemPosition())
        addButton?.text = activity.getString(R.string.select_ok_count, activity.getSelectedCount())
    }

    private fun onStockClick(item: StockItem, activity: HotStockActivity, injector: IViewInjector, v: View) {
        item.isSelected = !item.isSelected
        adapter?.notifyItemChanged(injector.getItemPosition())
        addButton?.text = activity.getString(R.string.select_ok_count, activity.getSelectedCount())
    }

    /**
     * The next screen is started before this one finishes, so this activity is not left on the
     * back stack.
     */
    private fun openInitSetting() {
        startActivity(Intent(this, InitSettingActivity::class.java))
        finish()
    }

    fun addSelectedAndFinish() {
        var hasSelect = false
        // The loop works on a copy of items that has been passed through
        // CollectionUtils.normalize, so items itself is not handed to that call.
        val list = mutableListOf<SelectableItem>()
        list.addAll(items)
        CollectionUtils.normalize(list)
        var item: SelectableItem? = null
        for (i in list) {
            item = i
            // Selected strategies are registered by code and version, and selected stocks are
            // added to the GROUP_ALL group. Unselected entries and other item types hit continue,
            // so they do not set hasSelect.
            if (item is StrategyItem && item!!.isSelected) {
                StrategyManager.getInstance().addStrategyId(item!!.code, item!!.version)
            } else if (item !is StockItem || !item!!.isSelected) {
                continue
            } else {
                val stock: Stock = Stock.newStock(item!!.code)
                stock.name = item!!.name
                SingleManager.getOptStockManager().addStock(OptStockManager.GROUP_ALL, stock)
            }
            hasSelect = true
        }
        // Strategies are saved and subscribed whether or not anything was selected.
        StrategyManager.getInstance().saveStrategy()
        StrategyManager.getInstance().subscribeStrategy()
        // Both branches open InitSettingActivity; a selection only adds the success toast first.
        if (hasSelect) {
            Tip.showToastRes(R.string.tip_add_success)
            openInitSetting()
        } else {
            openInitSetting()
        }
    }


}
