/*
 * Builds stock-screening conditions for one market and keeps a live count of matching stocks.
 * `loadPickerData` fetches the parameter definitions and flattens them into `pickerItems`: each
 * group's `LoadingDialog` header is followed by that group's `PickerItem` entries, and
 * `selectedItems` holds the subset the grid shows. Tapping an item opens a bottom dialog (single
 * choice, two wheels, custom range, or industry). Its confirm handler writes the chosen values
 * into the item, adds the item's name to its header and calls `submitQuery`, which rebuilds
 * `queryRequest.groups` from `pickerItems` and asks only for a count. `pickerItems` is the source
 * of truth; `selectedItems`, `selectedSummaries` and `queryRequest.groups` are rebuilt from it, so
 * every value change has to go through it first.
 */
package com.fentalor.stock.module.quote.stockpicker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentStockPickerBinding
import com.fentalor.stock.module.quote.monitor.api.bean.Industry
import com.fentalor.stock.module.quote.stockpicker.adapter.StockPickerItemsAdapter
import com.fentalor.stock.module.quote.stockpicker.dialog.IndustrySelectDialog
import com.fentalor.stock.module.user.LoginActivity
import com.fentalor.stock.module.web.CommonWebViewActivity
import collection.CollectionUtils
import com.fentalor.stock.utils.WeixinOpener
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.views.dialog.YXDialog
import com.fentalor.stock.views.loopview.LoopView
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.http.api.stock.picker.StockPickerLoader
import com.yx.basic.model.http.api.stock.picker.request.StockPickerQueryRequest
import com.yx.basic.model.http.api.stock.picker.response.GroupsBean
import com.yx.basic.model.http.api.stock.picker.response.ItemsBean
import com.yx.basic.model.http.api.stock.picker.response.QueryResponse
import com.yx.basic.model.http.api.stock.picker.response.QueryValueItemBean
import com.yx.basic.model.http.api.stock.picker.response.QueryValueListBean
import com.yx.basic.model.http.api.stock.picker.response.StockPickerParameterResponse
import com.yx.basic.model.http.engine.base.BaseResponse
import feature.FeatureSwitch
import io.reactivex.rxjava3.disposables.Disposable
import me.ContactItem
import me.LoadingDialog
import me.PickerItem

class StockPickerFragment : BaseBindFragment<FragmentStockPickerBinding>() {
    /**
     * Holds the subscription of the latest count query, so `submitQuery` can dispose it before
     * starting a new one and a slower, older response cannot overwrite the summary.
     */
    private var queryDisposable: Disposable? = null

    /**
     * Request codes matched in `onActivityResult`. Only the login code is passed to
     * `startActivityForResult` in this class.
     */
    private val industryRequestCode = 100
    private val loginRequestCode = 200

    /**
     * Flat list mixing `LoadingDialog` headers and `PickerItem` entries. An item belongs to the
     * nearest header before it, and both `submitQuery` and `toggleSelector` depend on that order.
     */
    private val pickerItems: MutableList<Any> = mutableListOf()
    /**
     * The list actually bound to the grid adapter, `PickerDecoration` and the span lookup. It
     * equals `pickerItems` after a load and becomes a filtered copy when a header is toggled.
     */
    private val selectedItems: MutableList<Any> = mutableListOf()
    /**
     * Entries for the selection panel. `toggleSelector` rebuilds them from `pickerItems` each time
     * the panel opens; the delete handlers edit them in place.
     */
    private val selectedSummaries: MutableList<ContactItem> = ArrayList()

    /**
     * Market code from the arguments. It falls back to "hk" when the arguments or the key are
     * missing, and is read once per fragment instance.
     */
    private val marketLazy = lazy {
        arguments?.getString("key_market") ?: "hk"
    }

    /**
     * Grid adapter with two view types: `LoadingDialog` rows use the group title layout and
     * `PickerItem` rows use the item layout. It is created on first access and attached to `sio`,
     * so the view binding must already exist at that point.
     */
    private val itemAdapterLazy: Lazy<SlimAdapter> = lazy {
        SlimAdapter.create()
            .register(R.layout.item_stock_picker_title, LoadingDialog::class.java) { data, injector ->
                bindGroupTitle(injector, data)
            }.register(R.layout.layout_stock_picker_item, PickerItem::class.java) { data, injector ->
                bindItem(injector, data)
            }.attachTo(mViewBinding.sio)
    }
    private val stockPickerLoader = StockPickerLoader()


    /**
     * Adapter for the selection panel's list `tex.zok`, binding one `ContactItem` per selected
     * condition.
     */
    private val summaryAdapterLazy: Lazy<SlimAdapter> = lazy {
        SlimAdapter.create().register(R.layout.item_picker_select, ContactItem::class.java) { data, injector ->
            bindSelectedItem(injector, data)
        }.attachTo(mViewBinding.tex.zok)
    }

    /**
     * Parsed once from a constant: a group keyed "range" with a single item keyed "hsschk", whose
     * one value is marked selected. `submitQuery` injects this group or item into ZHT queries.
     */
    private val defaultGroupLazy: Lazy<GroupsBean?> = lazy {
        // 默认的股票范围分组，只含陆股通条件
        Gson().fromJson(
            "{\"items\":[{\"key\":\"hsschk\",\"name\":\"\u9646\u80a1\u901a\",\"queryType\":0,\"queryValueList\":[{\"list\":[{\"isSelected\":true,\"key\":\"0\",\"name\":\"\u662f\",\"value\":\"1\"}]}],\"unitType\":0}],\"key\":\"range\",\"name\":\"\u80a1\u7968\u8303\u56f4\"}",
            GroupsBean::class.java
        )
    }

    /**
     * True only when the market is "hs", `OPTIONAL_ZHT` is on and `OPTIONAL_CN` is off. It is
     * evaluated lazily once, so switch changes after the first read are not seen.
     */
    private val isZhtOnly: Lazy<Boolean> = lazy {
        market == "hs"
                && FeatureSwitch.isOn(Feature.OPTIONAL_ZHT)
                && !FeatureSwitch.isOn(Feature.OPTIONAL_CN)
    }

    /**
     * Reused request object. `groups` is null after a reset and a fresh list after each
     * `submitQuery`; `updateSubmitEnabled` reads it to enable the submit button.
     */
    val queryRequest = StockPickerQueryRequest()

    companion object {
        // Packs the arguments under the keys read by the lazy properties below. Passing null
        // groups means no conditions are restored after loading.
        fun newInstance(
            market: String? = "hk",
            groups: ArrayList<GroupsBean>? = null,
            pickerId: Int = 0,
            pickerName: String? = null,
        ): StockPickerFragment {
            val fragment = StockPickerFragment()
            val bundle = Bundle()
            bundle.putString("key_market", market)
            bundle.putParcelableArrayList("KEY_GROUPS", groups)
            bundle.putInt("KEY_PICKER_ID", pickerId)
            bundle.putString("KEY_PICKER_NAME", pickerName)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Conditions to restore once the parameter list has loaded. `loadPickerData` applies them
     * after every successful load.
     */
    private val groupsLazy: Lazy<ArrayList<GroupsBean>?> = lazy {
        arguments?.getParcelableArrayList("KEY_GROUPS")
    }

    /**
     * `getInt` already returns 0 for a missing key, so the elvis only covers missing arguments.
     */
    private val pickerIdLazy = lazy {
        arguments?.getInt("KEY_PICKER_ID") ?: 0
    }

    private val pickerNameLazy = lazy {
        arguments?.getString("KEY_PICKER_NAME") ?: ""
    }

    private val pickerId: Int
        get() = pickerIdLazy.value

    private val pickerName: String
        get() = pickerNameLazy.value

    private val market: String
        get() = marketLazy.value

    private val defaultRangeGroup: GroupsBean?
        get() = defaultGroupLazy.value

    val groupsArgument: ArrayList<GroupsBean>?
        get() = groupsLazy.value

    private val itemAdapter: SlimAdapter
        get() = itemAdapterLazy.value

    private val summaryAdapter: SlimAdapter
        get() = summaryAdapterLazy.value

    /**
     * 更新已选条件数和匹配的股票数
     */
    private fun updateSummary(count: Int, total: Int) {
        // The formatted resource string is parsed as HTML, so markup in it is rendered. `count` is
        // the number of conditions and `total` the matching stock count.
        mViewBinding.szo.text = Html.fromHtml(
            ResourceUtil.formatStringFromTop(
                R.string.stock_picker_select_summary,
                count,
                total
            )
        )
    }

    /**
     * Shows the panel's header count, taken from `selectedSummaries`, so call it after that list
     * changes.
     */
    private fun updateSelectedCount() {
        mViewBinding.tex.szo.text =
            ResourceUtil.formatStringFromTop(R.string.selected_item_d, selectedSummaries.size)
    }

    /**
     * Starts the summary at zero matches. `szo` toggles the selection panel, `zok`'s reload
     * retries loading the parameters, and `hye` starts the login and permission check before
     * opening results.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateSummary(0, 0)

        mViewBinding.szo.setOnClickListener {
            toggleSelector()
        }

        mViewBinding.zok.setOnReloadListener {
            loadPickerData()
        }
        mViewBinding.hye.setOnClickListener {
            checkPermissionAndPick()
        }

        initRecyclerView()
    }

    /**
     * 参数列表为空时加载参数列表
     */
    override fun onResume() {
        super.onResume()
        // Also retries when an earlier load failed or returned nothing, because `pickerItems`
        // stays empty in those cases.
        if (pickerItems.isEmpty()) {
            loadPickerData()
        }
    }

    /**
     * 初始化参数设置列表
     */
    private fun initRecyclerView() {
        // The decoration gets the same list instance the adapter shows, so it sees header toggles
        // without being recreated.
        mViewBinding.sio.addItemDecoration(PickerDecoration(selectedItems))
        val layoutManager = GridLayoutManager(mActivity, 3)
        // On a 3-column grid, items take one cell each and every other row spans the full width.
        // For example, display list [header, item, item, item, item, header] lays out as header /
        // 3 items / 1 item / header.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (selectedItems.getOrNull(position) is PickerItem) 1 else 3
            }

        }
        mViewBinding.sio.layoutManager = layoutManager
    }

    /**
     * Opens the editor that fits the item's `queryType`. `target` is the header sharing the item's
     * group key, and each confirm handler adds the item's name to that header. Types matching none
     * of the branches open nothing.
     */
    private fun onItemClick(data: PickerItem) {
        // Non-null cast: the item must have a header with the same key in `pickerItems`, otherwise
        // this throws.
        val target = pickerItems.findLast {
            it is LoadingDialog && it.key() == data.key()
        } as LoadingDialog
        val key = data.name()
        // The industry item opens its own dialog whose result goes through `applyIndustryResult`,
        // not through the confirm handlers below.
        if (key == "industry") {
            // 行业选择单独处理
            val industryPopup = IndustrySelectDialog()
            industryPopup.setOnSelectedListener {
                applyIndustryResult(it)
            }
            val pickItem = pickerItems.findLast {
                it is PickerItem && "industry" == it.name()
            } as? PickerItem
            // Turns the industry item's current first value list into `Industry` objects (code
            // from value, name from name) so the dialog can preselect them. It stays null when
            // nothing is chosen yet.
            val industries = pickItem?.values()?.getOrNull(0)?.list?.map {
                Industry().also { value: Industry ->
                    value.code = it.value
                    value.name = it.name
                    value.pinyin = ""
                }
            }
            industryPopup.arguments = bundleOf(
                "KEY_MARKET" to market,
                "KEY_INDUSTRY_CODE" to industries
            )
            industryPopup.show(childFragmentManager, "IndustrySelectDialog")
            return
        }
        // Both single-choice cases read only the first value list. The multi case reads the first
        // two lists as the two wheel stages.
        if (data.queryType() == ItemsBean.QUERY_TYPE_EXACT || data.queryType() == ItemsBean.UNIT_TYPE_RANGE) {
            showSingleSelectDialog(data.title(), data.queryValueList()?.getOrNull(0)?.list, data, target)
        } else if (data.queryType() == ItemsBean.UNIT_TYPE_MULTI) {
            showMultiStageDialog(data.title(), data.queryValueList()?.getOrNull(0)?.list,
                data.queryValueList()?.getOrNull(1)?.list, data, target)
        }
    }

    /**
     * Single-choice bottom sheet. `selectedIndex` tracks the highlighted row and is handed to
     * `onDialogConfirm`. Picking the "custom" row, or tapping a row's edit view, hands over to
     * `showCustomInputDialog`.
     */
    private fun showSingleSelectDialog(
        title: String,
        dataFromServer: List<QueryValueItemBean>?,
        data: PickerItem,
        target: LoadingDialog,
    ): YXDialog {
        val dialog = YXDialog.newBuilder(mActivity).setCustomLayout(R.layout.bottom_picker_single)
            .setCancelable(true)
            .build()
        // With no server options, an empty dialog is shown and nothing is wired up.
        if (dataFromServer.isNullOrEmpty()) {
            dialog.show()
            return dialog
        }
        val window = dialog.window
        window?.attributes?.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            windowAnimations = R.style.bottom_picker_anim_style
        }
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.findViewById<TextView>(R.id.title_tv).run {
            text = title
        }
        val recyclerView = dialog.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@StockPickerFragment.mActivity)
        }
        // Stays -1 when no row ends up selected, and `onDialogConfirm` then just dismisses.
        var selectedIndex = -1
        val cloneData: QueryValueItemBean? = data.values()?.getOrNull(0)?.list?.getOrNull(0)
        // Marks the row whose key matches the stored value, or row 0 when nothing is stored. For
        // example, stored key "b" over rows [a, b, c] selects index 1; no stored value selects
        // index 0.
        dataFromServer.onEachIndexed { index, item ->
            item.isSelected = item.key == cloneData?.key
                    || (cloneData == null && index == 0)
            if (item.isSelected) {
                selectedIndex = index
            }
        }
        val popupAdapter = StockPickerItemsAdapter(dataFromServer.toMutableList())
        popupAdapter.setPickerItem(data)
        popupAdapter.setOnItemClickListener { _, _, position ->
            selectedIndex = position
            val clicked = popupAdapter.data[position] as QueryValueItemBean
            // Opens the custom range editor only when the current stored value is not already
            // custom. Otherwise the custom row is simply highlighted, and confirming keeps the
            // range entered earlier.
            if (cloneData?.key != "custom" && clicked.key == "custom") {
                dialog.dismiss()
                showCustomInputDialog(title, clicked, data, target)
            } else {
                // Makes the clicked key the only selected row, then refreshes every row so the old
                // highlight clears.
                for (item in popupAdapter.data) {
                    item.isSelected = item.key == clicked.key
                    popupAdapter.notifyItemRangeChanged(0, popupAdapter.data.size)
                }
            }
        }
        // Registers `tvEdit` for child clicks; `onEditItemClick` opens the custom editor for that
        // row.
        popupAdapter.addChildClickViewIds(R.id.tvEdit)
        popupAdapter.setOnItemChildClickListener { adapter1, view, position ->
            onEditItemClick(position, dialog, popupAdapter,
                this, title, data, target, adapter1, view)
        }
        // Removing the animator makes the full-range refresh redraw rows without change
        // animations.
        recyclerView.itemAnimator = null
        recyclerView.adapter = popupAdapter
        // Passes the current `selectedIndex` at click time, not the value captured when the dialog
        // was built.
        dialog.findViewById<View>(R.id.action_btn).setOnClickListener {
            onDialogConfirm(selectedIndex, popupAdapter, dialog,
                target, data, this, it)
        }
        dialog.show()
        return dialog
    }

    /**
     * Two-wheel bottom sheet: wheel 1 lists the first value list's names and wheel 2 the second's.
     * Confirm stores one value from each wheel.
     */
    private fun showMultiStageDialog(
        title: String,
        dataFromServer1: List<QueryValueItemBean>?,
        dataFromServer2: List<QueryValueItemBean>?,
        data: PickerItem,
        target: LoadingDialog,
    ): YXDialog {
        val dialog = YXDialog.newBuilder(mActivity)
            .setCustomLayout(R.layout.bottom_picker_multistage)
            .setCancelable(true)
            .build()
        // If either stage is missing, the dialog is returned without being shown.
        if (dataFromServer1 == null || dataFromServer2 == null) {
            return dialog
        }
        val window = dialog.window!!
        val params = window.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.windowAnimations = R.style.bottom_picker_anim_style
        dialog.window!!.setGravity(Gravity.BOTTOM)
        dialog.findViewById<TextView>(R.id.title_tv).run {
            text = title
        }
        val loopView1 = dialog.findViewById<LoopView>(R.id.loop_view_1).apply {
            setCenterTextColor(ResourceUtil.getColorFromTop(R.color.textColorDefault))
        }
        // Wheel labels follow the server list order, so a wheel index maps straight back to
        // `dataFromServer1` or `dataFromServer2` in `onMultiConfirm`.
        val stageOne = mutableListOf<String>()
        for (item in dataFromServer1) {
            stageOne.add(item.name)
        }
        loopView1.setItems(stageOne)
        // 定位到已选项
        data.values()?.getOrNull(0)?.list?.getOrNull(0)?.let {
            // Moves the wheel to the stored key's index; `indexOfFirst` yields -1 when that key is
            // no longer offered.
            loopView1.setCurrentPosition(dataFromServer1.indexOfFirst { item -> item.key == it.key })
        }
        val loopView2 = dialog.findViewById<LoopView>(R.id.loop_view_2).apply {
            setCenterTextColor(ResourceUtil.getColorFromTop(R.color.textColorDefault))
        }
        val secondStage = mutableListOf<String>()
        for (item in dataFromServer2) {
            secondStage.add(item.name)
        }
        loopView2.setItems(secondStage)
        // 定位到已选项
        data.values()?.getOrNull(1)?.list?.getOrNull(0)?.let {
            loopView2.setCurrentPosition(dataFromServer2.indexOfFirst { item -> item.key == it.key })
        }
        // Reads the wheel positions only when confirm is pressed.
        dialog.findViewById<View>(R.id.action_btn).setOnClickListener {
            onMultiConfirm(dataFromServer1, loopView1,
                dataFromServer2, loopView2, target, data, dialog, this, it)
        }
        dialog.show()
        return dialog
    }

    /**
     * Clears one item's value from the grid's delete icon, removes its summary entry, then either
     * resets the query or re-submits it with the remaining conditions.
     */
    private fun removeSelection(data: PickerItem) {
        // 恢复原始状态
        for (item in pickerItems) {
            if (item is PickerItem) {
                if (item.key() == data.key() && item.name() == data.name()) {
                    item.setValues(null)
                    itemAdapter.notifyDataSetChanged()
                    break
                }
            }
            if (item is LoadingDialog) {
                item.values().remove(data.name())
            }
        }
        // 清除已选择项
        for (selectedItem in selectedSummaries) {
            if (selectedItem.key() == data.key() && selectedItem.name() == data.name()) {
                selectedSummaries.remove(selectedItem)
                summaryAdapter.updateData(selectedSummaries)
                break
            }
        }
        // Counts items that still hold values, because `selectedSummaries` is only filled while
        // the panel has been opened and may be empty here.
        var selectedParamCount = 0
        pickerItems.filterIsInstance<PickerItem>().forEach {
            if (it.values() != null) {
                selectedParamCount += 1
            }
        }
        // With nothing left, the request is cleared without querying, which disables submit and
        // zeroes the summary.
        if (selectedSummaries.isEmpty() && selectedParamCount == 0) {
            updateSummary(0, 0)
            queryRequest.groups = null
            updateSubmitEnabled()
        } else {
            submitQuery()
        }
    }

    /**
     * Submit is enabled only while the request holds at least one group. Under ZHT that is true
     * after any `submitQuery`, because the range group is always injected.
     */
    private fun updateSubmitEnabled() {
        mViewBinding.hye.isEnabled = !queryRequest.groups.isNullOrEmpty()
    }

    /**
     * Header row: its count text appears only when the header's value collection is non-empty, and
     * the arrow icon follows `isOpen()`.
     */
    private fun bindGroupTitle(injector: IViewInjector, data: LoadingDialog) {
        injector.text(R.id.group_title, data.title())
        injector.text(R.id.count_tv, if (data.values().isNotEmpty()) {
            String.format(getString(R.string.stock_picker_select_count),
                data.values().size)
        } else {
            ""
        })
        injector.findViewById<TextView>(R.id.count_tv).setCompoundDrawablesWithIntrinsicBounds(
            0, 0, if(data.isOpen()) R.drawable.ic_market_arrow_down else R.drawable.ic_market_arrow_up, 0)
        // Flips this header's flag and rebuilds the display list. Headers are always kept; the
        // items after a header are kept only when that header's `isOpen()` is false. For example,
        // with A's flag true and B's false, the list becomes [A, B, B's items].
        injector.findViewById<TextView>(R.id.count_tv).setOnClickListener {
            data.setOpen(!data.isOpen())
            selectedItems.clear()
            var isOpen = true
            pickerItems.forEach {
                if (it is LoadingDialog) {
                    selectedItems.add(it)
                    isOpen = it.isOpen()
                } else if (it is PickerItem) {
                    if (!isOpen) {
                        selectedItems.add(it)
                    }
                }
            }
            itemAdapter.updateData(selectedItems)
        }
    }

    /**
     * 清除已有选项
     */
    private fun resetSelection() {
        // Clears every header's names and every item's values in place, so both adapters only need
        // a refresh.
        pickerItems.forEach { it ->
            if (it is LoadingDialog) {
                it.values().clear()
            } else if (it is PickerItem) {
                it.setValues(null)
            }
        }
        selectedSummaries.clear()
        summaryAdapter.notifyDataSetChanged()
        itemAdapter.notifyDataSetChanged()
        updateSummary(0, 0)
        queryRequest.groups = null
        // Hides the panel directly; the `szo` arrow icon is not reset here, unlike
        // `hideSelectionPanel`.
        mViewBinding.tex.root.visibility = View.INVISIBLE
        updateSubmitEnabled()
    }

    /**
     * 打开选股结果页
     */
    private fun openResultPage() {
        // Passes a copy of the current groups. `ArrayList(null)` would throw, but the submit
        // button that leads here is enabled only when groups are non-empty.
        StockPickResultActivity.start(mActivity,
                ArrayList(queryRequest.groups),
                pickerId,
                pickerName,
                market, true)
    }

    private fun hideSelectionPanel() {
        mViewBinding.tex.root.visibility = View.INVISIBLE
        mViewBinding.szo.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, R.drawable.arrow_up, 0)
    }

    /**
     * Custom range editor. The unit hint and the prefilled values depend on the server maximum and
     * the item's `unitType`, and the inputs are validated in `onDiyConfirm`.
     */
    private fun showCustomInputDialog(
        title: String,
        dataFromServer: QueryValueItemBean,
        data: PickerItem,
        target: LoadingDialog,
    ): YXDialog {
        val dialog = YXDialog.newBuilder(mActivity).setCustomLayout(R.layout.bottom_picker_custom)
            .setCancelable(true)
            .build()
        val window = dialog.window
        window?.attributes?.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            windowAnimations = R.style.bottom_picker_anim_style
        }
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.findViewById<TextView>(R.id.title_tv).run {
            text = title
        }
        val placeFrom = dialog.findViewById<EditText>(R.id.place_from)
        val placeTo = dialog.findViewById<EditText>(R.id.place_to)
        // Both inputs show the same unit hint, derived from the server maximum and the item's unit
        // type.
        val unitHint = StockUtils2Helper.getMarketTitle(dataFromServer.max.toDouble(), data.unitType())
        placeFrom.background = PickerEditBgDrawable(placeFrom, unitHint)
        placeTo.background = PickerEditBgDrawable(placeTo, unitHint)
        val item = data.values()?.getOrNull(0)?.list?.getOrNull(0)
        // Prefills only when the stored value is already a custom range; otherwise both fields
        // start empty.
        if (item != null && "custom" == item.key) {
            placeFrom.setText(
                StockUtils2Helper.getTextOrDefault(
                    item.min.toDouble(),
                    dataFromServer.max.toDouble(),
                    data.unitType()
                )
            )
            placeTo.setText(
                StockUtils2Helper.getTextOrDefault(
                    item.max.toDouble(),
                    dataFromServer.max.toDouble(),
                    data.unitType()
                )
            )
        }
        // Validation and storage happen in `onDiyConfirm`, which keeps the dialog open on bad
        // input.
        dialog.findViewById<View>(R.id.picker_confirm).setOnClickListener {
            onDiyConfirm(placeFrom,
                placeTo,
                dialog,
                dataFromServer,
                data,
                target,
                it)
        }
        dialog.show()
        return dialog
    }

    /**
     * 提交查询
     */
    private fun submitQuery() {
        // `justCount` asks only for the number of matches; the full result list comes from
        // `StockPickResultActivity`.
        queryRequest.market = market
        queryRequest.justCount = true
        // Each header starts a new group, items with values are appended to the current group, and
        // a group is kept only if it received items. For example, [H range, P a(set), P b(null), H
        // tech, P c(null)] yields one group, range with item a.
        val overallGroups = ArrayList<GroupsBean>()
        var group: GroupsBean? = null
        pickerItems.forEach {
            if (it is LoadingDialog) {
                if (group?.items != null && group!!.items.isNotEmpty()) {
                    overallGroups.add(group!!)
                }
                group = GroupsBean().apply {
                    this.key = it.key()
                    this.name = it.title()
                    this.items = ArrayList()
                }
            } else if (it is PickerItem && it.values() != null) {
                group?.items?.add(ItemsBean().apply {
                    this.key = it.name()
                    this.name = it.title()
                    this.queryType = it.queryType()
                    this.queryValueList = ArrayList()
                    this.queryValueList = it.values()
                    this.unitType = it.unitType()
                })
            }
        }
        // Flushes the last group, which the loop never adds because no header follows it.
        if (group?.items != null && group!!.items.isNotEmpty()) {
            overallGroups.add(group!!)
        }
        queryRequest.groups = overallGroups

        // ZHT 下查询条件里始终带上陆股通条件
        if (isZhtEnabled()) {
            // Under ZHT the "hsschk" condition is always sent even though it is hidden in the
            // grid. The whole default range group is added when no range group exists, and only
            // its item is added when the range group lacks it.
            val range = queryRequest.groups.firstOrNull { it.key == "range" }
            if (range == null) {
                queryRequest.groups.add(defaultRangeGroup)
            } else {
                val hsschk = range.items.firstOrNull { it.key == "hsschk" }
                if (hsschk == null) {
                    range.items
                        ?.add(defaultRangeGroup?.items?.firstOrNull { it.key == "hsschk" })
                }
            }
        }

        updateSubmitEnabled()

        // Disposing the previous query before subscribing keeps only the newest count in flight.
        queryDisposable?.dispose()
        stockPickerLoader.query(queryRequest)
            .compose(bindToLifecycle())
            .filter { it.isSuccess }
            .subscribe(object : NextObserver<BaseResponse<QueryResponse>>() {
                override fun onNext(t: BaseResponse<QueryResponse>) {
                    super.onNext(t)
                    t.data?.let { data ->
                        val filteredQueryCount = queryRequest.groups?.sumOf {
                            // Total number of items across groups. If the groups hold no items,
                            // the summary is left unchanged.
                            it.items.size
                        } ?: 0

                        if (filteredQueryCount == 0) {
                            return
                        }
                        // The injected "hsschk" item is not counted as a user condition. For
                        // example, 2 chosen items plus the injected one give 3 items, and the
                        // summary shows 2.
                        if (this@StockPickerFragment.isZhtEnabled() &&
                            queryRequest.groups.flatMap { it.items }
                                .find { it.key == "hsschk" }
                            != null
                        ) {
                            updateSummary(
                                filteredQueryCount - 1,
                                data.count,
                            )
                        } else {
                            updateSummary(
                                filteredQueryCount,
                                data.count,
                            )
                        }
                    }
                }

                // Stores the handle so the next `submitQuery` can cancel this one.
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    queryDisposable = d
                }
            })
    }

    /**
     * Results need login and quote permission for the market. Level 0 and level 1 each show an
     * upgrade dialog with a different target; any other level opens results.
     */
    private fun checkPermissionAndPick() {
        // A successful login returns through `onActivityResult`, which runs this check again.
        if (!SingleManager.getUserInfo().isLogin()) {
            startActivityForResult(Intent(mActivity, LoginActivity::class.java), loginRequestCode)
        } else if (SingleManager.getUserInfo().getQuotePermission(market) == 0) {
            // Level 0: the positive button opens the marketing quotes page built from the web
            // domain.
            YXDialog.newBuilder(mActivity).setTitle("").setMessage(ResourceUtil.getStringFromTop(R.string.stock_picker_level)).setPositiveText(
                    ResourceUtil.getStringFromTop(R.string.upgrade_now_1)).setOnPositiveClickListener {
                    CommonWebViewActivity.start(context, "",
                        HttpDomainPath.buildWebUrl("/transaction/marketing/quotes.html#/index"))
                }.setNegativeText(ResourceUtil.getStringFromTop(R.string.cancel)).setMessageGravity(Gravity.START).build().show()
        } else if (SingleManager.getUserInfo().getQuotePermission(market) == 1) {
            // Level 1: the positive button opens marketing quotes through `WeixinOpener` instead
            // of the web page.
            YXDialog.newBuilder(mActivity).setTitle("").setMessage(ResourceUtil.getStringFromTop(R.string.stock_picker_level_bmp)).setPositiveText(
                    ResourceUtil.getStringFromTop(R.string.upgrade_now_1)).setOnPositiveClickListener {
                    WeixinOpener.openMarketingQuotes(mActivity)
                }.setNegativeText(ResourceUtil.getStringFromTop(R.string.cancel)).setMessageGravity(Gravity.START).build().show()
        } else {
            openResultPage()
        }
    }

    /**
     * Kept as a function so the anonymous observers inside `submitQuery` can read the lazy flag.
     */
    private fun isZhtEnabled(): Boolean {
        return isZhtOnly.value
    }

    /**
     * Loads the parameter definitions, rebuilds `pickerItems` and the display list, then reapplies
     * any conditions passed in the arguments.
     */
    private fun loadPickerData() {
        stockPickerLoader.queryItems(market)
            .compose(bindToLifecycle())
            .subscribe(object : NextObserver<BaseResponse<StockPickerParameterResponse>>() {
                // Network errors and unsuccessful responses both show `zok`'s error view, whose
                // reload calls this method again.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    mViewBinding.zok.showErrorView()
                }

                override fun onNext(t: BaseResponse<StockPickerParameterResponse>) {
                    super.onNext(t)
                    if (!t.isSuccess) {
                        mViewBinding.zok.showErrorView()
                        return
                    }

                    // Clearing here means a reload replaces all headers and items, which drops any
                    // values set before.
                    pickerItems.clear()
                    // 去掉 margin 条件
                    t.data.groups.forEach { group ->
                        CollectionUtils.removeIf(group.items) { it.key == "margin" }
                    }
                    // ZHT 下去掉 board 和 hsschk 条件
                    if (isZhtEnabled()) {
                        // ZHT hides "board" and "hsschk" from the grid; `submitQuery` adds
                        // "hsschk" back into the request.
                        t.data.groups.forEach { group ->
                            CollectionUtils.removeIf(group.items) { it.key == "board" || it.key == "hsschk" }
                        }
                    }

                    // 已经获取到定义的数据，产生可以选择的项目
                    t.data.groups.forEach { group ->
                        pickerItems.add(LoadingDialog(group.key, group.name))
                        // `PickerItem` keeps the group key as `key()` and the item key as
                        // `name()`; every lookup in this class matches on that pair.
                        pickerItems.addAll(group.items.map {
                            PickerItem(group.key, it.key, it.name, it.queryType, it.unitType,
                                queryValueList = it.queryValueList)
                        })
                    }

                    // An empty result shows the empty view and leaves the adapter as it was.
                    if (pickerItems.isEmpty()) {
                        mViewBinding.zok.showEmptyView()
                    } else {
                        mViewBinding.zok.showSuccessView()

                        // The display list starts as a full copy, so every header and item is
                        // visible.
                        selectedItems.clear()
                        selectedItems.addAll(pickerItems)
                        itemAdapter.updateData(selectedItems)
                    }

                    // 还原传入的筛选条件并提交查询
                    groupsArgument?.let { groups ->
                        groups.forEach { group ->
                            val groupItem = pickerItems.findLast {
                                // Restores each passed group: the header gets the item keys as
                                // names, and each matching item gets its value lists. Groups or
                                // items not found in the loaded definitions are skipped.
                                it is LoadingDialog && it.key() == group.key
                            } as? LoadingDialog
                            groupItem?.values()?.addAll(group.items.map { it.key })
                            group.items?.forEach { item ->
                                val pickerItem = pickerItems.findLast {
                                    it is PickerItem && it.key() == group.key && it.name() == item.key
                                } as? PickerItem
                                pickerItem?.setValues(item.queryValueList)
                            }
                        }
                        // The count query runs only when arguments carried groups; otherwise the
                        // summary stays at zero.
                        updateSubmitEnabled()
                        submitQuery()
                    }
                }
            })
    }

    /**
     * Stores the chosen industries as the industry item's single value list (code as value) and
     * adds "industry" to the range header. An empty or null choice changes nothing.
     */
    private fun applyIndustryResult(data: List<Industry>?) {
        if (data.isNullOrEmpty()) {
            return
        }
        pickerItems.forEach {
            if (it is LoadingDialog) {
                if (it.key() == "range") {
                    it.values().add("industry")
                }
            } else if (it is PickerItem) {
                if (it.key() == "range"
                    && it.name() == "industry"
                ) {
                    // Replaces any earlier industry choice instead of merging with it.
                    it.setValues(listOf(QueryValueListBean().apply {
                        this.list = ArrayList<QueryValueItemBean>().also {
                            data.forEach { industry ->
                                val item = QueryValueItemBean()
                                item.value = industry.code
                                item.name = industry.name
                                it.add(item)
                            }
                        }
                    }))
                }
            }
        }
        // Refreshes the grid and recounts matches right away.
        itemAdapter.notifyDataSetChanged()
        submitQuery()
    }

    /**
     * Industry results arrive with the same extra key used when opening the industry dialog; a
     * successful login resumes the permission check.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == industryRequestCode && resultCode == Activity.RESULT_OK) {
            data?.getParcelableArrayListExtra<Industry>("KEY_INDUSTRY_CODE")?.let {
                applyIndustryResult(it)
            }
        } else if (requestCode == loginRequestCode && resultCode == Activity.RESULT_OK) {
            checkPermissionAndPick()
        }
    }

    /**
     * An item counts as selected when it holds at least one value list. Selected items get
     * smaller, single-line, auto-sized text, a summary line from `StockUtils2Helper`, and a delete
     * icon.
     */
    private fun bindItem(injector: IViewInjector, data: PickerItem) {
        val selected = data.values()?.isNotEmpty() == true
        injector.selected(R.id.vItemContent, selected)
        injector.findViewById<TextView>(R.id.tv_parameter_name).run {
            this.text = data.title()
            textSize = if (selected) 12f else 14f
            // Auto-size steps 1 sp from 10 sp up to the current base size, so long titles shrink
            // instead of wrapping past the line limit.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this,
                10, if (selected) 12 else 14, 1, TypedValue.COMPLEX_UNIT_SP)
            isSelected = selected
            maxLines = if (selected) 1 else 2
        }
        injector.visibility(R.id.tvSelectedContent, if (selected) View.VISIBLE else View.GONE)
        injector.text(R.id.tvSelectedContent, if (selected) {
            StockUtils2Helper.summary(data)
        } else {
            ""
        })
        injector.selected(R.id.tvSelectedContent, selected)
        injector.visibility(R.id.ivDelete, if (selected) View.VISIBLE else View.GONE)

        // Listeners are set on every bind, so each recycled view acts on the item bound to it at
        // that moment.
        injector.findViewById<View>(R.id.vItemContent).setOnClickListener {
            onItemClick(data)
        }
        injector.findViewById<View>(R.id.ivDelete).setOnClickListener {
            removeSelection(data)
        }
    }

    /**
     * Validates the custom range and stores it. Inputs are multiplied by the unit scale before
     * being compared with the server bounds, and an empty side falls back to that bound for the
     * check.
     */
    private fun onDiyConfirm(
        from: EditText,
        to: EditText,
        dialog: YXDialog,
        dataFromServer: QueryValueItemBean,
        data: PickerItem,
        target: LoadingDialog,
        view: View,
    ) {
        // Both fields empty shows the allowed range as a hint and keeps the dialog open.
        if (from.text?.isEmpty() == true && to.text?.isEmpty() == true) {
            val hintTextView = dialog.findViewById<TextView>(R.id.diy_hint)
            hintTextView.text =
                ResourceUtil.getStringFromTop(R.string.stock_picker_input_empty) + StockUtils2Helper.rangeText(
                    dataFromServer.min.toDouble(),
                    dataFromServer.max.toDouble(),
                    data.unitType(),
                    true) + "~" + StockUtils2Helper.rangeText(dataFromServer.max.toDouble(),
                    dataFromServer.max.toDouble(), data.unitType(), true)
            hintTextView.visibility = View.VISIBLE
            return
        }
        // The scale comes from the server maximum and the unit type; the inputs are multiplied by
        // it, so typed values are in display units.
        val scale =
            StockUtils2Helper.scale(dataFromServer.max.toDouble(), data.unitType())
        // Unparseable text is treated like an empty field and falls back to the server bound.
        val min = from.text.toString().toDoubleOrNull()?.times(scale) ?: dataFromServer.min.toDouble()
        val max = to.text.toString().toDoubleOrNull()?.times(scale) ?: dataFromServer.max.toDouble()

        // Rejects values outside the server range or with min above max. For example, with server
        // range 0..1000 and scale 1, inputs "" and "500" check as 0..500 and pass, while "600" and
        // "500" fail on min > max.
        if (min < dataFromServer.min.toDouble() || max > dataFromServer.max.toDouble() || min > max) {
            val hintTextView = dialog.findViewById<TextView>(R.id.diy_hint)
            hintTextView.text =
                ResourceUtil.getStringFromTop(R.string.stock_picker_input_empty) + "," + StockUtils2Helper.rangeText(
                    dataFromServer.min.toDouble(),
                    dataFromServer.max.toDouble(),
                    data.unitType(),
                    true) + "~" + StockUtils2Helper.rangeText(dataFromServer.max.toDouble(),
                    dataFromServer.max.toDouble(), data.unitType(), true)
            hintTextView.visibility = View.VISIBLE
            return
        }
        // The header gets the name before the value is stored; both are needed for the grid and
        // the query to show the selection.
        target.values().add(data.name())
        dataFromServer.run {
            val item1 = QueryValueItemBean().also {
                // An empty side is stored as the fixed value -1e16 or 1e16, not the server bound
                // used for validation. In the example above the stored pair is -1e16..500.
                it.setMin(if (from.text.isEmpty()) -1e16 else min)
                it.setMax(if (to.text.isEmpty()) 1e16 else max)
                it.key = dataFromServer.key
            }
            val item = QueryValueListBean().apply {
                this.list = listOf(item1)
            }
            data.setValues(listOf(item))
        }
        // Refresh, close, then recount with the new range.
        itemAdapter.notifyDataSetChanged()
        dialog.dismiss()
        submitQuery()
    }

    /**
     * Binds a panel entry; tapping it reopens that condition's editor and the delete icon removes
     * it.
     */
    private fun bindSelectedItem(injector: IViewInjector, data: ContactItem) {
        injector.text(R.id.tvName, data.title())
        injector.text(R.id.tvSelectedContent, data.summary())
        injector.findViewById<View>(R.id.ivDelete).setOnClickListener {
            removeSelectedItem(data)
        }
        injector.findViewById<View>(R.id.vItemContent).setOnClickListener {
            onSelectedItemClick(data)
        }
    }

    /**
     * Opens the same editor as the grid for the matching item, then hides the panel. If the item
     * is no longer in `pickerItems`, only the panel closes.
     */
    private fun onSelectedItemClick(data: ContactItem) {
        val target = pickerItems.findLast {
            it is PickerItem && it.key() == data.key() && it.name() == data.name()
        } as? PickerItem
        // 弹出对应菜单
        target?.let {
            onItemClick(it)
        }
        hideSelectionPanel()
    }

    /**
     * Removes one condition from the panel. Unlike `removeSelection`, it only drops the name from
     * headers with the same group key, and the reset decision depends on `selectedSummaries`
     * alone.
     */
    private fun removeSelectedItem(data: ContactItem) {
        selectedSummaries.remove(data)
        summaryAdapter.updateData(selectedSummaries)
        // Clears the matching item's values and removes its name from headers of the same group.
        pickerItems.forEach {
            if (it is LoadingDialog) {
                if (it.key() == data.key()) {
                    it.values().remove(data.name())
                }
            } else if (it is PickerItem) {
                if (it.key() == data.key() && it.name() == data.name()) {
                    it.setValues(null)
                }
            }
        }
        itemAdapter.notifyDataSetChanged()
        updateSelectedCount()
        // 选择项为0时，重置查询数据
        if (selectedSummaries.isEmpty()) {
            // With no entries left, the request is cleared instead of queried.
            updateSummary(0, 0)
            queryRequest.groups = null
            updateSubmitEnabled()
        } else {
            submitQuery()
        }
    }

    /**
     * Shows or hides the selection panel `tex`. Opening it rebinds the panel's buttons and
     * rebuilds the entries from the current item values.
     */
    private fun toggleSelector() {
        if (mViewBinding.tex.root.visibility == View.VISIBLE) {
            hideSelectionPanel()
        } else {
            mViewBinding.szo.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.arrow_down, 0)
            mViewBinding.tex.root.visibility = View.VISIBLE

            // These listeners are reassigned each time the panel opens; the last assignment wins.
            mViewBinding.tex.hye.setOnClickListener {
                hideSelectionPanel()
            }
            mViewBinding.tex.sio.setOnClickListener {
                // 清除已有选项
                resetSelection()
            }

            // 获取已选择项
            selectedSummaries.clear()
            // Tracks the header most recently passed, so each selected item is tagged with its own
            // group key. Items before any header get an empty key.
            var selectedGroup: LoadingDialog? = null
            pickerItems.forEach {
                if (it is LoadingDialog) {
                    selectedGroup = it
                } else if (it is PickerItem) {
                    if (it.values() != null) {
                        val summary = StockUtils2Helper.summary(it)
                        selectedSummaries.add(ContactItem(selectedGroup?.key() ?: "",
                            it.name(), it.title(), summary))
                    }
                }
            }
            updateSelectedCount()
            // Matches the panel list width to the grid as it is currently laid out.
            mViewBinding.tex.zok.layoutParams.width = mViewBinding.sio.width
            // A new 3-column grid manager is set each time the panel opens.
            val layoutManager = GridLayoutManager(mActivity, 3)
            mViewBinding.tex.zok.layoutManager = layoutManager
            summaryAdapter.updateData(selectedSummaries)
        }
    }

    /**
     * Child-click handler for single-choice rows. Only the `tvEdit` view reacts: it closes the
     * single-choice dialog and opens the custom editor for that row's option.
     */
    private fun onEditItemClick(
        position: Int,
        dialog: YXDialog,
        popupAdapter: StockPickerItemsAdapter,
        fragment: StockPickerFragment,
        title: String,
        data: PickerItem,
        target: LoadingDialog,
        adapter: BaseQuickAdapter<*, *>,
        view: View,
    ) {
        if (view.id == R.id.tvEdit) {
            dialog.dismiss()
            showCustomInputDialog(title,
                popupAdapter.data[position] as QueryValueItemBean,
                data,
                target)
        }
    }

    /**
     * Builds the stored value from the two wheels, one list per stage in wheel order. A stage
     * whose position is out of range is left out.
     */
    private fun onMultiConfirm(
        dataFromServer1: List<QueryValueItemBean>,
        loopView1: LoopView,
        dataFromServer2: List<QueryValueItemBean>,
        loopView2: LoopView,
        target: LoadingDialog,
        data: PickerItem,
        dialog: YXDialog,
        fragment: StockPickerFragment,
        view: View,
    ) {
        val items1 = ArrayList<QueryValueListBean>()
        // `getOrNull` means a wheel index outside the server list adds nothing for that stage.
        dataFromServer1.getOrNull(loopView1.selectedItem)?.let {
            val categoryItem = QueryValueListBean().also { bean ->
                bean.list = listOf(it)
            }
            items1.add(categoryItem)
        }
        dataFromServer2.getOrNull(loopView2.selectedItem)?.let {
            val categoryItem = QueryValueListBean().also { bean ->
                bean.list = listOf(it)
            }
            items1.add(categoryItem)
        }
        // The value is replaced even when fewer than two stages produced a value.
        target.values().add(data.name())
        dialog.dismiss()
        data.setValues(items1)
        fragment.itemAdapter.notifyDataSetChanged()
        fragment.submitQuery()
    }

    /**
     * Stores the highlighted single choice and re-queries. An index outside the adapter data only
     * closes the dialog.
     */
    private fun onDialogConfirm(
        selected: Int,
        popupAdapter: StockPickerItemsAdapter,
        dialog: YXDialog,
        target: LoadingDialog,
        data: PickerItem,
        fragment: StockPickerFragment,
        view: View,
    ) {
        // Guards against -1 when nothing was highlighted, and against data changes while the
        // dialog is open.
        if (selected < 0
            || selected >= popupAdapter.data.size) {
            dialog.dismiss()
            return
        }
        val item = popupAdapter.data[selected] as QueryValueItemBean
        // Confirming on "custom" keeps the range already stored by `onDiyConfirm` and only
        // re-marks the header and re-queries.
        if (item.key == "custom") {
            target.values().add(data.name())
            dialog.dismiss()
            fragment.submitQuery()
            return
        }
        // Any earlier value is replaced by a single list holding the chosen option.
        val item2 = QueryValueListBean().apply {
            this.list = listOf(item)
        }
        data.setValues(listOf(item2))

        target.values().add(data.name())
        dialog.dismiss()
        fragment.itemAdapter.notifyDataSetChanged()
        fragment.submitQuery()
    }
}
