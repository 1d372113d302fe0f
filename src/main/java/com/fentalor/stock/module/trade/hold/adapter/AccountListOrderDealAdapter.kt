/*
 * Backs a RecyclerView card for one asset account's orders and deals today, mixing header, column
 * title, deal, calc, empty-state and card-bottom rows. Title and deal rows register with one
 * shared SyncScrollView.ScrollObserver and start at its currentX, so newly created rows open at
 * the same horizontal offset. convert binds each row by its itemType and hands deal and calc rows
 * to the static binders on OrderDealListAdapter. Tapping the header toggles the account id in the
 * caller-owned collapsedAccounts set and replaces the whole list through setList.
 */
package com.fentalor.stock.module.trade.hold.adapter

import android.graphics.Color
import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ItemAccountListTodayOrderBinding
import com.fentalor.stock.databinding.ItemTodayDealCalcBinding
import com.fentalor.stock.databinding.ItemTodayDealSyncScrollBinding
import com.fentalor.stock.module.trade.hold.model.AssetAccount
import com.fentalor.stock.module.trade.hold.view.SyncScrollView
import com.fentalor.stock.module.trade.order.adapter.OrderDealListAdapter
import com.fentalor.stock.utils.ResUtils
import com.yx.basic.utils.UIUtil

import trade.holdings.HoldOrderItem

/**
 * Description: 今日订单列表，账号下的列表
 */
class AccountListOrderDealAdapter(
    @get:JvmName("getAccount") val account: AssetAccount,
    private val collapsedAccounts: MutableSet<Int>
) :
    BaseMultiItemQuickAdapter<HoldOrderItem, BaseViewHolder>(null) {

    companion object {
        const val ITEM_ACCOUNT = 0
        const val ITEM_TITLE = 1
        const val ITEM_DEAL = 2
        const val ITEM_ORDER_CALC = 3
        const val ITEM_ACCOUNT_BOTTOM = 99

        /**
         * Placeholder row used when the account has no orders today.
         */
        const val ITEM_NO_FINAL = 100
    }

    /**
     * Each row type maps to its own layout; every type registered here has its own branch in
     * convert.
     */
    init {
        addItemType(
            ITEM_ACCOUNT,
            R.layout.item_account_list_today_order
        )
        addItemType(
            ITEM_TITLE,
            R.layout.layout_today_order_deal_title_sync_scroll
        )
        addItemType(
            ITEM_DEAL,
            R.layout.item_today_deal_sync_scroll
        )

        addItemType(
            ITEM_ORDER_CALC,
            R.layout.item_today_deal_calc
        )

        addItemType(
            ITEM_ACCOUNT_BOTTOM,
            R.layout.item_today_order_card_bottom
        )

        addItemType(
            ITEM_NO_FINAL,
            R.layout.today_order_nofinal_empty_item
        )
    }


    /**
     * One observer per adapter, shared by every title and deal row it creates.
     */
    private val observer = SyncScrollView.ScrollObserver()
    /**
     * Runs once per created holder, not on each bind. Only title and deal layouts contain
     * syncScrollView, so only they register with the observer and take its currentX.
     */
    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, i: Int) {
        if (i == ITEM_TITLE || i == ITEM_DEAL) {
            val scrollView: SyncScrollView = viewHolder.getView(R.id.syncScrollView)
            scrollView.setSyncScrollObserver(observer)
            scrollView.scrollX = observer.currentX
        }
    }

    override fun convert(holder: BaseViewHolder, item: HoldOrderItem) {
        // Forces the row visible on every bind, whatever state a recycled holder was left in.
        holder.itemView.visibility = View.VISIBLE
        when (item.itemType) {
            ITEM_ACCOUNT -> {
                holder.itemView.setBackgroundResource(R.drawable.bg_account_card_top)
                val itemValue = item.assetAccount

                ItemAccountListTodayOrderBinding.bind(holder.itemView).apply {
                    bindAccountHeader(itemValue, this)
                }
            }
            ITEM_TITLE -> {
                holder.itemView.setBackgroundColor(ResUtils.getColorFromTop(R.color.colorForeground))
            }
            ITEM_DEAL -> {
                holder.itemView.setBackgroundColor(ResUtils.getColorFromTop(R.color.colorForeground))
                // A deal row without todayOrderDealResp keeps only its background and leaves the
                // bound views as they were.
                val deal = item.todayOrderDealResp ?: return
                val binding = ItemTodayDealSyncScrollBinding.bind(holder.itemView)
                OrderDealListAdapter.DealViewHolder.bindDeal(
                    deal,
                    binding
                )
            }
            ITEM_ORDER_CALC -> {
                // Calc and empty rows get 12dp start and end margins, applied only when the layout
                // params support margins.
                holder.itemView.setBackgroundColor(ResUtils.getColorFromTop(R.color.colorForeground))
                (holder.itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    marginStart = UIUtil.dip2px(12F)
                    marginEnd = UIUtil.dip2px(12F)
                }
                val calcValue = item.orderDealCalc ?: return
                val binding = ItemTodayDealCalcBinding.bind(holder.itemView)
                OrderDealListAdapter.DealCalcViewHolder.bindCalc(
                    calcValue, binding
                )
            }
            ITEM_ACCOUNT_BOTTOM -> {
                holder.itemView.setBackgroundResource(R.drawable.bg_account_card_bottom)
            }
            ITEM_NO_FINAL -> {
                holder.itemView.setBackgroundColor(ResUtils.getColorFromTop(R.color.colorForeground))
                (holder.itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    marginStart = UIUtil.dip2px(12F)
                    marginEnd = UIUtil.dip2px(12F)
                }
                holder.setText(
                    R.id.tv_tips,
                    ResUtils.getStringFromTop(R.string.not_today_deal)
                )
            }
            else -> holder.itemView.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Fills the icon and name, sets the arrow from collapsedAccounts and installs the toggle. An
     * id present in the set gives an arrow rotation of 90 degrees; an absent id gives -90.
     */
    private fun bindAccountHeader(
        assetAccount: AssetAccount,
        binding: ItemAccountListTodayOrderBinding
    ) {
        val holdItem = assetAccount.holdAssetItem
        binding.icon.setImageResource(assetAccount.iconRes)
        binding.name.text = assetAccount.name
        val expand = collapsedAccounts.contains(assetAccount.accountId)
        binding.arrow.rotation = if (expand) 90F else -90f

        // Toggles the account in collapsedAccounts, rebuilds the rows for the new state and hands
        // them to setList.
        binding.header.setOnClickListener {
            // Presence in the set means collapsed, so this branch removes the id and rebuilds the
            // expanded rows.
            if (collapsedAccounts.contains(assetAccount.accountId)) {
                collapsedAccounts.remove(assetAccount.accountId)
                //展开
                val headerItem = HoldOrderItem(ITEM_ACCOUNT, account)
                val titleItem = HoldOrderItem(ITEM_TITLE, account)
                val bottom = HoldOrderItem(ITEM_ACCOUNT_BOTTOM, account)
                val orders = assetAccount.holdAssetItem?.todayOrdersDeal

                // A null or empty order list yields three rows: header, ITEM_NO_FINAL and bottom.
                if (orders.isNullOrEmpty()) {
                    setList(
                        arrayListOf(
                            headerItem, HoldOrderItem(
                                ITEM_NO_FINAL,
                                account
                            ), bottom
                        )
                    )
                } else {
                    // Example: 3 orders give header, title, the 3 orders, then bottom, for 6 rows.
                    // A single order gets no title, giving header, order and bottom.
                    val arrayList =
                        arrayListOf(headerItem, *orders.toTypedArray())
                    // Index 1 places the title directly under the header and ahead of the orders.
                    if (orders.size > 1) {
                        arrayList.add(1, titleItem)
                    }
                    arrayList.add(bottom)
                    setList(arrayList)
                }
            } else {
                //折叠
                collapsedAccounts.add(assetAccount.accountId)
                // The collapsed state keeps only the header and bottom rows, so the card still
                // shows its top and bottom edges.
                val headerItem = HoldOrderItem(ITEM_ACCOUNT, account)
                val bottom = HoldOrderItem(ITEM_ACCOUNT_BOTTOM, account)
                setList(arrayListOf(headerItem, bottom))
            }
        }
    }


}
