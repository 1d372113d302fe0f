/*
 * Lists the user's saved stock-picking strategies for one market and lets the user open, re-edit,
 * rename or delete each one. loadStockPicks fetches the strategies and lets only successful
 * responses through. When hsZhtEnabled is set, it strips "hsschk" conditions and then refills
 * stockGroups for mAdapter; updateLoadingState then picks the success or empty view. bindItem
 * builds each row, and the row's more-button popup routes through handleMoreAction to the picker
 * screen, a rename dialog or a delete confirmation, the last two ending in submitEdit.
 * loadStockPicks and submitEdit share the single disposable field, and every finished edit
 * triggers a fresh load.
 */
package com.fentalor.stock.module.quote.stockpicker

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.base.BaseRecyclerFragment
import com.fentalor.stock.module.quote.stockpicker.view.StrategyFunctionPop
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.utils.WeixinOpener
import com.fentalor.stock.utils.removeIfMatches
import com.fentalor.stock.utils.setOnClickDebounced
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.views.dialog.YXDialog
import com.fentalor.stock.views.recycler.CommenDecoration
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.stock.picker.StockPickerLoader
import com.yx.basic.model.http.api.stock.picker.request.EditStockPickRequest
import com.yx.basic.model.http.api.stock.picker.response.GroupsBean
import com.yx.basic.model.http.api.stock.picker.response.UserStockPickResponse
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.utils.UIUtil
import com.yx.basic.utils.log.YXLog
import feature.FeatureSwitch
import io.reactivex.rxjava3.disposables.Disposable
import observer.ResponseObserver
import java.util.ArrayList

class MyStockPickFragment : BaseRecyclerFragment() {

    companion object Factory {
        /**
         * Stores the market under "key_market"; marketParam reads it back lazily, so it is null
         * when no arguments were set.
         */
        fun newInstance(market: String?): MyStockPickFragment = MyStockPickFragment().apply {
            arguments = Bundle().apply {
                putString("key_market", market)
            }
        }
    }

    val marketParam: String? by lazy { arguments?.getString("key_market", null) }
    /**
     * Evaluated once per fragment instance: true only for market "hs" with OPTIONAL_ZHT on and
     * OPTIONAL_CN off, and it gates the hsschk stripping in onNext.
     */
    private val hsZhtEnabled: Boolean by lazy {
        "hs" == marketParam && FeatureSwitch.isEnabled(Feature.OPTIONAL_ZHT) && !FeatureSwitch.isEnabled(Feature.OPTIONAL_CN)
    }
    /**
     * Backing rows for mAdapter; onNext replaces its contents wholesale, and updateLoadingState
     * treats an empty list as the empty state.
     */
    val stockGroups = ArrayList<UserStockPickResponse.ListBeanX>()
    /**
     * Registers one row layout for strategy entries, binds it through bindItem and hands it
     * stockGroups as its data.
     */
    val mAdapter: SlimAdapter by lazy {
        SlimAdapter.create()
            .register(
                R.layout.layout_pick_strategy,
                UserStockPickResponse.ListBeanX::class.java
            ) { data, injector -> bindItem(data, injector) }
            .updateData(stockGroups)
    }
    /**
     * Holds whichever request is current, either the list load or an edit; each new request
     * disposes the previous one first.
     */
    var disposable: Disposable? = null

    /**
     * Sets the row's edge margins, title and one text line per condition group, then wires the
     * more button and the debounced row click.
     */
    private fun bindItem(data: UserStockPickResponse.ListBeanX, injector: IViewInjector) {
        val itemView = injector.itemView()
        val layoutParams = itemView.layoutParams as? RecyclerView.LayoutParams
        layoutParams?.let { params ->
            val position = injector.itemPosition
            // Only the first row gets a 14dp top margin and only the last a 14dp bottom margin;
            // with a single row the first branch wins, so it gets only the top margin.
            when (position) {
                0 -> params.setMargins(
                    0,
                    UIUtil.dip2px(14f),
                    0,
                    0
                )

                stockGroups.size - 1 -> params.setMargins(
                    0,
                    0,
                    0,
                    UIUtil.dip2px(14f)
                )

                else -> params.setMargins(0, 0, 0, 0)
            }
            // Reassigning the params makes the view pick up the changed margins.
            itemView.layoutParams = params
        }

        injector.text(R.id.tv_title, data.name)
        val container = injector.findViewById<LinearLayout>(R.id.layout_options)
        // Rows are recycled, so old option lines must be cleared or they would pile up on each
        // rebind.
        container.removeAllViews()
        val groups = data.group
        // A null group list leaves the options area empty.
        if (groups != null) {
            for (item in groups) {
                val textView = TextView(mActivity).apply {
                    setPadding(0, UIUtil.dip2px(4f), 0, UIUtil.dip2px(4f))
                    ellipsize = android.text.TextUtils.TruncateAt.END
                    maxLines = 1
                    textSize = 14f
                    setTextColor(ResourceUtil.getColorFromTop(R.color.dark_second_text_color))
                    text = formatGroupText(item)
                }
                container.addView(textView)
            }
        }
        // The more button opens the action popup, while a tap on the row itself goes through the
        // quote-permission check.
        injector.clicked(R.id.iv_more) { view -> showStrategyMenu(data, view) }
        itemView.setOnClickDebounced { _ -> checkPermissionAndOpen(data) }
    }

    private fun showStrategyMenu(data: UserStockPickResponse.ListBeanX, view: View) {
        val popup =
            StrategyFunctionPop(mActivity) { functionCode, obj -> handleMoreAction(data, functionCode, obj) }
        popup.showAsDropDown(view)
    }

    /**
     * Function code 0 opens the picker screen with a copy of the strategy's groups, 1 shows the
     * rename dialog and any other code asks to confirm deletion.
     */
    private fun handleMoreAction(data: UserStockPickResponse.ListBeanX, functionCode: Int, obj: Any?) {
        when (functionCode) {
            0 -> {
                val source = ArrayList<GroupsBean>()
                source.addAll(data.group)
                StockPickerActivity.start(
                    mActivity,
                    data.market,
                    source,
                    data.Id,
                    data.name
                )
            }

            // The text entered in the dialog goes to renameStockPick, and the dialog's confirm
            // button is relabelled with the save string after the dialog is built.
            1 -> {
                (Tip.showFullStyledDialog(mActivity, getString(R.string.rename), data.name, getString(R.string.hint_input_name), ResourceUtil.getStringFromTop(R.string.stock_pick_record_tips), 12,
                    { renameStockPick(data, it) }, null, null, false, ResourceUtil.getStringFromTop(R.string.name_can_not_be_empty)
                ).getView(R.id.tv_confirm) as TextView).text = ResourceUtil.getStringFromTop(R.string.save)
            }

            else -> Tip.showBasicDialog(
                mActivity,
                "",
                getString(R.string.stock_picker_delete),
                getString(R.string.confirm),
                { confirmDelete(data) },
                getString(R.string.cancel),
                null,
                false
            )
        }
    }

    /**
     * Action 1 sends the new name; SaveResultConsumer toasts only for this action.
     */
    private fun renameStockPick(data: UserStockPickResponse.ListBeanX, name: String) {
        submitEdit(1, data.market, data.Id, name)
    }

    /**
     * Action 2 sends the current name unchanged along with the id and market.
     */
    private fun confirmDelete(data: UserStockPickResponse.ListBeanX) {
        submitEdit(2, data.market, data.Id, data.name)
    }

    /**
     * Permission level 0 offers the upgrade web page, level 1 offers openUpgradePage, and any
     * other value opens the strategy's results with a copy of its groups.
     */
    private fun checkPermissionAndOpen(data: UserStockPickResponse.ListBeanX) {
        val userInfo = SingleManager.getUserInfo()
        val market = data.market
        if (userInfo.getQuotePermission(market) == 0) {
            YXDialog.newBuilder(mActivity)
                .setTitle("")
                .setMessage(ResourceUtil.getStringFromTop(R.string.stock_picker_level))
                .setPositiveText(ResourceUtil.getStringFromTop(R.string.upgrade_now_1))
                .setPositiveListener { openUpgradeWeb() }
                .setNegativeText(ResourceUtil.getStringFromTop(R.string.stock_picker_level_cancel))
                .setMessageGravity(Gravity.START)
                .build()
                .show()
        } else if (SingleManager.getUserInfo()
                .getQuotePermission(data.market) == 1
        ) {
            YXDialog.newBuilder(mActivity)
                .setTitle("")
                .setMessage(ResourceUtil.getStringFromTop(R.string.stock_picker_level_bmp))
                .setPositiveText(ResourceUtil.getStringFromTop(R.string.upgrade_now_1))
                .setPositiveListener { openUpgradePage() }
                .setNegativeText(ResourceUtil.getStringFromTop(R.string.cancel))
                .setMessageGravity(Gravity.START)
                .build()
                .show()
        } else {
            val groups = ArrayList<GroupsBean>()
            groups.addAll(data.group)
            StockPickResultActivity.start(
                mActivity,
                groups,
                data.Id,
                data.name,
                data.market,
                false
            )
        }
    }

    /**
     * Builds one line per group, e.g. group "A" with item x (values v1, v2) and item y (two query
     * lists, v3 and v4) gives "【A】x:v1、v2 | y:v3,v4": items are joined with " | ", query lists
     * with "," and values with "、".
     */
    private fun formatGroupText(groupsBean: GroupsBean): String {
        val headerName = groupsBean.name
        val header = StringBuilder().apply {
            append("【")
            append(headerName)
            append("】")
        }
        groupsBean.items.forEachIndexed { itemIndex, itemsBean ->
            val itemPrefix = if (itemIndex == 0) "" else " | "
            val conditionName = itemsBean.name
            val line = StringBuilder().apply {
                append(itemPrefix)
                append(conditionName)
                append(":")
            }
            itemsBean.getQueryValueList().forEachIndexed { queryIndex, queryValueListBean ->
                val querySeparator = if (queryIndex == 0) "" else ","
                val values = StringBuilder().apply { append(querySeparator) }
                queryValueListBean.list.forEachIndexed { valueIndex, queryValueItemBean ->
                    val separator = if (valueIndex == 0) "" else "、"
                    // Custom values are rendered from the value bean together with the item's
                    // unitType; all others show their name.
                    if (queryValueItemBean.key == "custom") {
                        values.append(separator)
                            .append(CustomValueFormatter.format(queryValueItemBean, itemsBean.unitType))
                    } else {
                        values.append(separator).append(queryValueItemBean.name)
                    }
                }
                line.append(values)
            }
            header.append(line)
        }
        return header.toString()
    }

    private fun onRefreshRequested() {
        loadStockPicks()
    }

    private fun retryLoad() {
        loadStockPicks()
    }

    private fun openUpgradeWeb() {
        CommonWebViewActivity.start(
            context, "", HttpDomainPath.buildWebUrl("/transaction/marketing/quotes.html#/index")
        )
    }

    private fun openUpgradePage() {
        WeixinOpener.openMarketingQuotes(mActivity)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Load-more is off; pull-to-refresh and the state layout's reload button both trigger a
        // full loadStockPicks.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setBackgroundColor(ResourceUtil.getColorFromTop(R.color.mainBackground))
        refreshLayout.setOnRefreshListener { onRefreshRequested() }
        stateLayout.setOnReloadListener { retryLoad() }

        recyclerView.apply {
            setPadding(UIUtil.dip2px(12f), 0, UIUtil.dip2px(12f), 0)
            addItemDecoration(CommenDecoration(UIUtil.dip2px(10f), 0))
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
    }

    /**
     * Loads every time the page becomes visible and cancels any pending request when it is hidden.
     */
    override fun onVisibleChange(isVisibleToUser: Boolean) {
        super.onVisibleChange(isVisibleToUser)
        if (isVisibleToUser) {
            loadStockPicks()
        } else {
            disposable?.dispose()
        }
    }

    /**
     * Fetches the strategies for marketParam, tied to the fragment lifecycle. Failed responses are
     * filtered out, so they never reach onNext and the previous rows stay. doFinally updates the
     * refresh and state views however the stream ends.
     */
    private fun loadStockPicks() {
        // Cancels any earlier request so its result cannot overwrite a newer load.
        disposable?.dispose()
        StockPickerLoader()
            .userQueries(marketParam)
            .compose(bindToLifecycle())
            .filter(SuccessPredicate::isSuccessful)
            .doFinally { updateLoadingState() }
            .subscribe(object : ResponseObserver<BaseResponse<*>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    YXLog.e(TAG, e.localizedMessage)
                }

                // Keeps the subscription so a later load, an edit or a visibility change can
                // cancel it.
                override fun onSubscribe(d: Disposable) {
                    this@MyStockPickFragment.disposable = d
                }

                override fun onNext(t: BaseResponse<*>) {
                    // Strips "hsschk" items from range groups, then drops groups and strategies left empty
                    if (hsZhtEnabled) {
                        (t.data as UserStockPickResponse).list.forEach { optional ->
                            optional.group.filter { it.key == "range" }.forEach { group ->
                                group.let {
                                    // Items may be null, in which case nothing is stripped and the
                                    // group is kept.
                                    it.items?.let { items -> items.removeIfMatches(IsHsSchkFilter::isHsSchk) }
                                    // Removing from optional.group is done while iterating the
                                    // separate list returned by filter. For example, a range group
                                    // whose only item was "hsschk" is removed here, and if that
                                    // left the strategy with no groups, the strategy is dropped
                                    // below.
                                    if (it.items?.isEmpty() == true) {
                                        optional.group.remove(group)
                                    }
                                }
                            }
                        }
                        (t.data as UserStockPickResponse).list.removeIfMatches(IsGroupEmptyFilter::isGroupEmpty)
                    }
                    // Clearing before adding makes the adapter show exactly the latest response.
                    stockGroups.clear()
                    stockGroups.addAll((t.data as UserStockPickResponse).list)
                    mAdapter.notifyDataSetChanged()
                }
            })
    }

    /**
     * Ends the pull-to-refresh animation and shows the empty view when stockGroups holds no rows,
     * the success view otherwise.
     */
    private fun updateLoadingState() {
        refreshLayout.finishRefresh()
        val hasData = stockGroups.isNotEmpty()
        if (hasData) {
            stateLayout.showSuccessView()
        } else {
            stateLayout.showEmptyView()
        }
    }

    private fun reloadAfterFinish() {
        loadStockPicks()
    }

    /**
     * Sends a rename (1) or delete (2) for strategy id in the given market while a loading
     * indicator shows. Success and failure toasts come from the two consumers, and doFinally
     * reloads the list whether the edit succeeded or failed.
     */
    private fun submitEdit(action: Int, market: String, id: Int, caption: String) {
        disposable?.dispose()
        disposable = StockPickerLoader()
            .queryEdit(
                EditStockPickRequest(
                    action,
                    market,
                    id,
                    caption,
                    null
                )
            )
            .compose(WithLoading(mActivity))
            .compose(bindToLifecycle())
            .doFinally { reloadAfterFinish() }
            .subscribe(
                SaveResultConsumer(action),
                SaveFailureConsumer
            )
    }
}
