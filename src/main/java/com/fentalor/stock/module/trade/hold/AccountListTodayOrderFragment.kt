/*
 * Shows today's orders as a single vertical list, where each supported account contributes a
 * header card, an optional order list and a bottom card. One of each adapter is built per account
 * type at construction and reused; onAssetsLoaded clears the ConcatAdapter and re-adds them in
 * header, orders, bottom order for every account in holdItems. The radio filter and the expand
 * arrow do not rebuild adapters themselves. The filter re-posts the current assets so the full
 * reload runs again, while the arrow only adds or removes one account's order adapter and rebinds
 * everything.
 */
package com.fentalor.stock.module.trade.hold

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.view.allViews
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentalor.stock.R
import com.fentalor.stock.module.trade.api.response.AssetsResponse
import com.fentalor.stock.module.trade.api.response.TodayOrderListBean
import com.fentalor.stock.module.trade.hold.model.AccountTypes
import com.fentalor.stock.module.trade.hold.model.AssetAccount
import com.fentalor.stock.module.trade.order.adapter.OrderListAdapter
import com.fentalor.stock.utils.DensityUtils
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.removeIfMatches
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.base.BaseActivity
import com.yx.basic.utils.SkinUtil
import placeholder.ActionItem
import placeholder.OrderItem
import placeholder.ReservedToken
import placeholder.Sentinel

class AccountListTodayOrderFragment : BaseAccountListFragment() {
    /**
     * Holds every section in display order. It is emptied and refilled on each load, so positions
     * inside it are only valid until the next onAssetsLoaded.
     */
    private val concatAdapter = ConcatAdapter()
    
    /**
     * Keyed by account type; each header adapter holds exactly one item, the AssetAccount it was
     * built with, bound through getItemLayoutId().
     */
    private val accountHeaderAdapters = mapOf(
        AccountTypes.getUs().type to buildAccountAdapter(AccountTypes.getUs()),
        AccountTypes.getHk().type to buildAccountAdapter(AccountTypes.getHk()),
        AccountTypes.getHs().type to buildAccountAdapter(AccountTypes.getHs()),
        AccountTypes.getUsOption().type to buildAccountAdapter(AccountTypes.getUsOption()),
        AccountTypes.getCryptoOsl().type to buildAccountAdapter(AccountTypes.getCryptoOsl()),
        AccountTypes.getCryptoHash().type to buildAccountAdapter(AccountTypes.getCryptoHash())
    )
    
    /**
     * One order list per account type, kept across reloads so its items and selection state live
     * in the same adapter instance and only its contents are replaced.
     */
    private val orderAdapters = mapOf(
        AccountTypes.getUs().type to buildOrderAdapter(),
        AccountTypes.getHk().type to buildOrderAdapter(),
        AccountTypes.getHs().type to buildOrderAdapter(),
        AccountTypes.getUsOption().type to buildOrderAdapter(),
        AccountTypes.getCryptoOsl().type to buildOrderAdapter(),
        AccountTypes.getCryptoHash().type to buildOrderAdapter()
    )
    
    /**
     * One bottom card per account type, appended after the account's order list in onAssetsLoaded.
     */
    private val bottomAdapters = mapOf(
        AccountTypes.getUs().type to buildBottomAdapter(),
        AccountTypes.getHk().type to buildBottomAdapter(),
        AccountTypes.getHs().type to buildBottomAdapter(),
        AccountTypes.getUsOption().type to buildBottomAdapter(),
        AccountTypes.getCryptoOsl().type to buildBottomAdapter(),
        AccountTypes.getCryptoHash().type to buildBottomAdapter()
    )
    
    /**
     * Toggles the account's type in expandedAccounts. An account whose type is in the set has its
     * order adapter removed, and one not in the set has it inserted after its header.
     */
    private fun onArrowClick(item: AssetAccount, account: AssetAccount, view: View) {
        if (expandedAccounts.contains(item.type)) {
            expandedAccounts.remove(item.type)
        } else {
            expandedAccounts.add(item.type)
        }
        orderAdapters[account.type]?.let { adapter ->
            updateOrderAdapter(adapter, account, expandedAccounts.contains(item.type))
        }
        // Rebinds every row, not just the clicked header, so the arrow rotation and order count in
        // bindAccountItem reflect the new state.
        concatAdapter.notifyItemRangeChanged(0, concatAdapter.itemCount)
    }

    private fun onFilterChanged(group: RadioGroup, checkedId: Int) {
        group.allViews.filterIsInstance<RadioButton>().forEach {
            updateFilterButton(it)
        }
        // redraw adapters
        val currentData = viewModel.assets.value
        if (currentData != null) {
            viewModel.assets.postValue(currentData)
        }
    }

    /**
     * Restyles the filter buttons outside a check change, used after a skin switch so the tints
     * follow the new mode.
     */
    private fun refreshFilterButtons() {
        mViewBinding.layoutTodayOrderFilter.allViews.filterIsInstance<RadioButton>().forEach {
            updateFilterButton(it)
        }
    }

    private fun updateFilterButton(button: RadioButton) {
        // The checked button gets the default text colour and a mode-dependent tint; unchecked
        // buttons get the third text colour and a zero (fully transparent) tint.
        if (button.isChecked) {
            button.setTextColor(ResUtils.getColorFromTop(R.color.textColorDefault))
            if (SkinUtil.isSkinNightMode()) {
                button.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#14FFFFFF"))
            } else {
                button.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#0D000000"))
            }
        } else {
            button.setTextColor(ResUtils.getColorFromTop(R.color.textColorThird))
            button.backgroundTintList = ColorStateList.valueOf(0)
        }
    }
    
    private fun buildAccountAdapter(account: AssetAccount): SlimAdapter {
        return SlimAdapter.create()
            .register(getItemLayoutId(), AssetAccount::class.java) { item, injector ->
                bindAccountItem(account, item, injector)
            }
            .updateData(mutableListOf(account))
    }
    
    /**
     * The local var lets the empty callback refer to the adapter being built. That callback only
     * runs during binding, after the assignment on the next line has finished, so adapter is set
     * by then.
     */
    private fun buildOrderAdapter(): OrderListAdapter {
        // 创建一个外部可引用的 adapter
        var adapter: OrderListAdapter? = null
        adapter = OrderListAdapter().apply {
            setShowTitle(true)
            setGrouped(true)
            setEmptyCallback {
                holder ->
                holder.contentView.setBackgroundColor(ResUtils.getColorFromTop(R.color.colorForeground))
                // Under the All filter, an empty state with OrderItems present is shown with the
                // logo, the not_nofinal_today_order_record tip and 12dp side margins; every other
                // empty state hides the logo and shows not_order.
                if (mViewBinding.rbAll.isChecked && adapter?.getItems()?.any { it is OrderItem } == true) {
                    holder.itemView.findViewById<View>(R.id.iv_logo).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.tv_tips).text = getString(R.string.not_nofinal_today_order_record)
                    val lp = holder.contentView.layoutParams as ViewGroup.MarginLayoutParams
                    lp.marginStart = DensityUtils.dp2px(12f)
                    lp.marginEnd = DensityUtils.dp2px(12f)
                    holder.contentView.layoutParams = lp
                } else {
                    holder.itemView.findViewById<View>(R.id.iv_logo).visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.tv_tips).text = getString(R.string.not_order)
                }
            }

            // Every bound order row gets the foreground colour and 12dp side margins so it lines
            // up inside the card between header and bottom.
            setBindCallback { holder ->
                holder.binding.root.setBackgroundColor(ResUtils.getColorFromTop(R.color.colorForeground))
                val lp = holder.binding.root.layoutParams as ViewGroup.MarginLayoutParams
                lp.marginStart = DensityUtils.dp2px(12f)
                lp.marginEnd = DensityUtils.dp2px(12f)
                holder.binding.root.layoutParams = lp
            }

            // 终态订单分割线：仅在“全部”筛选下显示
            setDividerCallback { holder ->
                if (!mViewBinding.rbAll.isChecked) {
                    val tv = holder.itemView.findViewById<View>(R.id.tv_final_state_order_tips)
                    // The tips view's real height is saved in its tag before it is forced to 0,
                    // and only when non-zero, so repeated binds under other filters never
                    // overwrite the saved value with 0.
                    if (tv.layoutParams.height != 0) tv.tag = tv.layoutParams.height
                    tv.layoutParams = tv.layoutParams.apply {
                        height = 0
                    }
                    holder.itemView.visibility = View.GONE
                } else {
                    // Switching back to All restores the height saved in the tag; if nothing was
                    // ever saved the view keeps its current height.
                    holder.itemView.visibility = View.VISIBLE
                    val tv = holder.itemView.findViewById<View>(R.id.tv_final_state_order_tips)
                    (tv.tag as? Int)?.let { h -> tv.layoutParams = tv.layoutParams.apply { height = h } }
                    val lp = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
                    lp.marginStart = DensityUtils.dp2px(12f)
                    lp.marginEnd = DensityUtils.dp2px(12f)
                    holder.itemView.layoutParams = lp
                }
            }
        }
        return adapter!!
    }

    /**
     * Filters the account's todayOrders by the checked radio button, with a missing holdItem or
     * order list treated as empty. It then replaces the adapter's items and finally adds or
     * removes the adapter based on isExpand.
     */
    private fun updateOrderAdapter(adapter: OrderListAdapter, account: AssetAccount, isExpand: Boolean) {
        val originData = account.holdItem?.todayOrders
        val checkId = mViewBinding.layoutTodayOrderFilter.checkedRadioButtonId
        val dataList = when (checkId) {
            mViewBinding.rbAll.id -> originData
            mViewBinding.rbPending.id -> originData?.filter { it.isPendingStatus() }
            mViewBinding.rbFilled.id -> originData?.filter { it.isFilledStatus() }
            mViewBinding.rbCancelled.id -> originData?.filter { it.isCanceledStatus() }
            else -> originData
        } ?: emptyList()
        // The post-processing lambda edits the built list: Sentinel entries are dropped when a
        // non-All filter still has orders, and ReservedToken entries are dropped whenever no
        // OrderItem remains.
        adapter.replaceItems(buildOrderItems(adapter, dataList), false) {
            val hasOrder = it.any { it is OrderItem }
            if (!mViewBinding.rbAll.isChecked && hasOrder) {
                it.removeIfMatches { it is Sentinel }
            }
            if (!hasOrder) {
                it.removeIfMatches { it is ReservedToken }
            }
        }

        if (isExpand) {
            concatAdapter.removeAdapter(adapter)
        } else {
            // 将订单列表 Adapter 插入到其对应账户头部 Adapter 之后
            val headerIndex = concatAdapter.adapters.indexOf(accountHeaderAdapters[account.type])
            concatAdapter.addAdapter(maxOf(0, headerIndex + 1), adapter)
        }
    }
    
    private fun buildBottomAdapter(): SlimAdapter {
        return SlimAdapter.create()
            .register(R.layout.item_today_order_card_bottom, BottomCardItem::class.java) { item, injector ->
                bindBottomItem(item, injector)
            }
            .updateData(mutableListOf(BottomCardItem()))
    }
    
    /**
     * Expands each order into its rows, placing active orders' rows before the rest while keeping
     * each group's input order. Beyond 999 rows the list is cut and a jump-to-account ActionItem
     * is appended.
     */
    private fun buildOrderItems(adapter: OrderListAdapter, data: List<TodayOrderListBean>): MutableList<Any> {
        val items = mutableListOf<Any>()
        val pendingItems = mutableListOf<Any>()
        val completedItems = mutableListOf<Any>()
        data.forEach { order ->
            val itemList = order.buildOrderItem(requireActivity() as BaseActivity)
            // Only the first row of each order is reset and given cancel and modify actions; a
            // successful cancel clears the adapter's selection.
            val item = itemList.first()
            item.reset()
            item.cancelAction = order.buildCancelMarketAction(mActivity, data, {
                adapter.clearSelection()
            }, null)
            item.modifyAction = order.buildModifyAction(mActivity, order.isSupportModify()) {
            }
            if (order.isActive()) {
                pendingItems.addAll(itemList)
            } else {
                completedItems.addAll(itemList)
            }
        }
        // The ActionItem is built for every call but is only added to the list when the rows
        // exceed 999.
        val action = ActionItem {
            // 优先取第一笔订单的市场；若为空则回退到 hk
            val market = data.firstOrNull()?.market?.lowercase() ?: "hk"
            AccountActivity.startWithTab(requireContext(), market, 1, true)
        }
        items.addAll(pendingItems)
        items.addAll(completedItems)

        if (items.size <= 999) return items

        // 超过 999 条时：从第 999 条起，在第一个终态条目处截断；找不到则去掉最后一条，末尾追加跳转账户页的条目
        fun listIsFinal(item: Any) = item !is OrderItem || item.isFinalState()

        val keepTarget = 999
        val result = mutableListOf<Any>()

        var keepCount = keepTarget
        // keepCount tracks the loop index, so with 1200 rows whose first final row at or after 999
        // sits at index 1005, rows 0 to 1004 are kept; with no such row keepCount ends at 1199 and
        // only the last row is dropped.
        for (i in items.indices) {
            keepCount = i
            if (i >= keepTarget && listIsFinal(items[i])) {
                break
            }
        }
        result.addAll(items.subList(0, keepCount))
        result.add(action)
        return result
    }
    
    /**
     * Header text reads the order adapter's source items, so the count is whatever the last
     * updateOrderAdapter put there. For example, name HK with 3 OrderItems shows HK(3), and 0
     * shows the bare name.
     */
    private fun bindAccountItem(account: AssetAccount, item: AssetAccount, injector: IViewInjector) {
        val holdItem = item.holdItem
        val data = orderAdapters[account.type]
        val count = data?.getSourceItems()?.count { it is OrderItem } ?: 0
        val typeName = if (count == 0) {
            item.name
        } else {
            String.format("%s(%s)", item.name, count)
        }
        injector.image(R.id.account_type_iv, item.icon)
        injector.text(R.id.account_name_tv, typeName)
        val isExpand = expandedAccounts.contains(item.type)
        // A type in expandedAccounts (order list removed) shows the arrow at 90 degrees; otherwise
        // it shows -90.
        injector.findViewById<View>(R.id.item_iv_arrow).rotation = if (isExpand) 90f else -90f
        injector.clicked(R.id.layout_mask_arrow) {
            onArrowClick(item, account, it)
        }
    }
    
    private fun bindBottomItem(item: BottomCardItem, injector: IViewInjector) {
    
    }
    
    /**
     * Marker type with no fields, used as the single item of each bottom adapter.
     */
    private class BottomCardItem
    
    override fun isAccountSupported(assetAccount: AssetAccount): Boolean {
        // Only these six type codes are accepted; any other account type is reported as
        // unsupported.
        return arrayOf(10, 30, 40, 11, 50, 51).contains(assetAccount.type)
    }
    
    override fun bindItem(assetAccount: AssetAccount, injector: IViewInjector) {
    }
    
    override fun initBaseView(view: View) {
        super.initBaseView(view)
        mViewBinding.recyclerView.apply {
            clipChildren = false
            clipToPadding = false
            // Extra 12dp top padding, with clipping off so content can draw into the padding.
            setPadding(paddingLeft, paddingTop + DensityUtils.dp2px(12f), paddingRight, paddingBottom)
        }
        mViewBinding.layoutTodayOrderFilter.apply {
            visibility = View.VISIBLE
            setOnCheckedChangeListener { group, checkedId -> onFilterChanged(group, checkedId) }
        }
        // Checked after the listener is attached, so the RadioGroup listener runs and the buttons
        // get their initial styling.
        mViewBinding.rbAll.isChecked = true
    }
    
    override fun onVisibleChange(visible: Boolean) {
        super.onVisibleChange(visible)
        // Re-feeds the cached assets whenever the fragment becomes visible, so the list is redrawn
        // from the last known data.
        if (visible && viewModel.assets.value != null) {
            viewModel.updateAssets(viewModel.assets.value!!)
        }
    }

    override fun onSkinChanged(isNight: Boolean) {
        super.onSkinChanged(isNight)
        // Deferred with post so the restyle runs after the current skin-change call has returned.
        mViewBinding.root.post {
            refreshFilterButtons()
        }
    }

    override fun onAssetsLoaded(response: AssetsResponse?) {
        super.onAssetsLoaded(response)
        // Copied first because removing adapters while iterating concatAdapter.adapters itself
        // would change the list being walked.
        val adapters = concatAdapter.adapters.toMutableList()
        for (adapter in adapters) {
            concatAdapter.removeAdapter(adapter)
        }
        
        holdItems.filterIsInstance<AssetAccount>().forEach {
            val isExpand = expandedAccounts.contains(it.type)
            // 重建订单列表 adapter 和 header adapter
            accountHeaderAdapters[it.type]?.let { adapter -> concatAdapter.addAdapter(adapter) }
            orderAdapters[it.type]?.let { adapter -> updateOrderAdapter(adapter, it, isExpand) }
            bottomAdapters[it.type]?.let { adapter -> concatAdapter.addAdapter(adapter) }
        }
        
        // 设置ConcatAdapter给RecyclerView
        mViewBinding.recyclerView.itemAnimator = null
        if (mViewBinding.recyclerView.layoutManager == null) {
            mViewBinding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        }
        if (mViewBinding.recyclerView.adapter != concatAdapter) {
            mViewBinding.recyclerView.adapter = concatAdapter
        }
        concatAdapter.notifyDataSetChanged()

        // Label counts are summed over every entry in the raw response, independent of which
        // accounts pass isAccountSupported or are collapsed.
        val allCount = response?.holdAssetRespVOS?.sumOf { it.todayOrders?.size ?: 0 } ?: 0
        val pendingCount = response?.holdAssetRespVOS?.sumOf { it.todayOrders?.count { it.isPendingStatus() } ?: 0 } ?: 0
        val filledCount = response?.holdAssetRespVOS?.sumOf { it.todayOrders?.count { it.isFilledStatus() } ?: 0 } ?: 0
        val cancelledCount = response?.holdAssetRespVOS?.sumOf { it.todayOrders?.count { it.isCanceledStatus() } ?: 0 } ?: 0
        // Appends the count only when it is non-zero, for example All with 5 orders becomes All(5)
        // and with none stays All.
        fun formatLabel(preString: String, count: Int): String {
            return preString + if (count == 0) "" else "($count)"
        }
        mViewBinding.rbAll.text = formatLabel(getString(R.string.order_filter_status_all), allCount)
        mViewBinding.rbPending.text = formatLabel(getString(R.string.order_filter_status_pending), pendingCount)
        mViewBinding.rbFilled.text = formatLabel(getString(R.string.order_filter_status_filled), filledCount)
        mViewBinding.rbCancelled.text = formatLabel(getString(R.string.order_filter_status_cancelled), cancelledCount)
    }

    /**
     * Layout used by each account header adapter built in buildAccountAdapter.
     */
    override fun getItemLayoutId(): Int = R.layout.item_account_list_today_order

    override fun keepContentView(): Boolean = true
}
