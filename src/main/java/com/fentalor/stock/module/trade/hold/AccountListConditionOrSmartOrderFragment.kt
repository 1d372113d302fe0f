/*
 * Shows asset accounts whose rows each hold a nested list of either condition orders or smart
 * orders, chosen by the type argument the factory puts in the arguments bundle (1 or 2). bindItem
 * gives each nested RecyclerView its own SlimAdapter once, then refills it with the account's
 * orders and toggles the empty label. Tapping an order moves a single selection that is shared by
 * every nested list through selectedOrderId and selectedOrderRv. The affected lists are then
 * rebound, so the selected row shows its options panel. On becoming visible the fragment has the
 * view model apply the matching orders, and isAccountSupported filters accounts through the
 * feature strategy for the current mode.
 */
package com.fentalor.stock.module.trade.hold

import android.os.Bundle
import android.view.View

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.fentalor.stock.R
import com.fentalor.stock.databinding.ItemConditionOrderBinding
import com.fentalor.stock.databinding.ItemSmartOrderBinding
import com.fentalor.stock.module.trade.api.response.ConditionOrderResponse
import com.fentalor.stock.module.trade.api.response.SmartOrderResponse
import com.fentalor.stock.module.trade.hold.model.AssetAccount
import com.fentalor.stock.module.trade.order.ConditionOrderItemBinder
import com.fentalor.stock.utils.setGone
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.common.SingleManager

/**
 * @des 持仓-条件单-智能单
 */
class AccountListConditionOrSmartOrderFragment : BaseAccountListFragment() {
    
    
    // 1: 条件单, 2: 智能单
    private val type by lazy { arguments?.getInt("KEY_TYPE", 1) ?: 1 }
    
    /**
     * Id of the one expanded order across all accounts' nested lists, and an empty string means
     * nothing is selected. It is compared with orderId in condition mode and with id in smart
     * mode.
     */
    private var selectedOrderId: String = ""
    
    /** Nested list that held the last tapped order, so it can be rebound when the selection moves. */
    private var selectedOrderRv: RecyclerView? = null
    
    @LayoutRes
    override fun getItemLayoutId(): Int = R.layout.item_account_list_condition_or_smart_order
    
    fun isSmartOrderMode(): Boolean = type == 2
    fun isConditionOrderMode(): Boolean = type == 1
    
    /**
     * The adapter attaches itself to rv and starts empty, and bindItem fills it later. The item
     * callback captures rv so that a tap knows which nested list to rebind.
     */
    private fun createSmartOrderAdapter(rv: RecyclerView): SlimAdapter {
        return SlimAdapter.create()
            .register(R.layout.item_smart_order, SmartOrderResponse.SmartOrderBean::class.java)
            { data, injector ->
                bindSmartOrderItem(this, rv, data, injector)
            }
            .attachTo(rv)
            .updateData(ArrayList<Any>())
    }
    
    private fun createConditionOrderAdapter(rv: RecyclerView): SlimAdapter {
        return SlimAdapter.create()
            .register(R.layout.item_condition_order, ConditionOrderResponse.ConditionOrderBean::class.java)
            { data, injector ->
                bindConditionOrderItem(this, rv, data, injector)
            }
            .attachTo(rv)
            .updateData(ArrayList<Any>())
    }
    
    private fun bindConditionOrderItem(
        context: AccountListConditionOrSmartOrderFragment,
        rv: RecyclerView,
        data: ConditionOrderResponse.ConditionOrderBean,
        injector: IViewInjector
    ) {
        // Item views are recycled, so the binding is rebuilt from the current item view on every
        // bind.
        val binding = ItemConditionOrderBinding.bind(injector.itemView())
        ConditionOrderItemBinder.bindCondition(binding, data, injector)
        
        // The selection is decided only at bind time, so a change in selectedOrderId shows up only
        // after the adapter is notified.
        val isSelected = context.selectedOrderId == data.orderId
        
        // The click handler is set again on each bind so that it closes over this row's data
        // rather than a recycled row's data.
        injector.clicked(R.id.layout_item) {
            toggleConditionOrderSelection(context, data, rv, it)
        }
        
        // The divider and the options panel are always set to opposite states, both keyed on
        // isSelected.
        binding.vDivider.setGone(isSelected)
        binding.layoutOptions.setGone(!isSelected)
    }
    
    private fun bindSmartOrderItem(
        context: AccountListConditionOrSmartOrderFragment,
        rv: RecyclerView,
        data: SmartOrderResponse.SmartOrderBean,
        injector: IViewInjector
    ) {
        val binding = ItemSmartOrderBinding.bind(injector.itemView())
        ConditionOrderItemBinder.bindSmartOrder(binding, data, injector)
        
        val isSelected = context.selectedOrderId == data.id
        
        injector.clicked(R.id.layout_item) {
            toggleSmartOrderSelection(context, data, rv, it)
        }
        
        binding.vDivider.setGone(isSelected)
        binding.layoutOptions.setGone(!isSelected)
    }
    
    private fun toggleConditionOrderSelection(
        context: AccountListConditionOrSmartOrderFragment,
        data: ConditionOrderResponse.ConditionOrderBean,
        rv: RecyclerView,
        view: View
    ) {
        // Tapping the selected order again clears the selection, and tapping another order
        // replaces it. For example, with "A" selected, tapping A gives "" and tapping B gives "B".
        if (context.selectedOrderId == data.orderId) {
            context.selectedOrderId = ""
        } else {
            context.selectedOrderId = data.orderId
        }
        // The previous selection can be any row, so the whole list is rebound rather than a single
        // item. The list that held the previous selection is rebound as well.
        val previousRv = context.selectedOrderRv
        context.selectedOrderRv = rv
        // The identity check keeps the same adapter from being notified twice. Without rebinding
        // the previous list, its old row would keep showing its options.
        if (previousRv != null && previousRv !== rv) {
            previousRv.adapter?.notifyDataSetChanged()
        }
        rv.adapter?.notifyDataSetChanged()
    }
    
    /**
     * Same flow as the condition-order toggle, but the selection is keyed on the smart order's id.
     */
    private fun toggleSmartOrderSelection(
        context: AccountListConditionOrSmartOrderFragment,
        data: SmartOrderResponse.SmartOrderBean,
        rv: RecyclerView,
        view: View
    ) {
        if (context.selectedOrderId == data.id) {
            context.selectedOrderId = ""
        } else {
            context.selectedOrderId = data.id
        }
        val previousRv = context.selectedOrderRv
        context.selectedOrderRv = rv
        if (previousRv != null && previousRv !== rv) {
            previousRv.adapter?.notifyDataSetChanged()
        }
        rv.adapter?.notifyDataSetChanged()
    }
    
    override fun onVisibleChange(isVisible: Boolean) {
        super.onVisibleChange(isVisible)
        // Nothing is applied until hold items have loaded, and the mode picks which of the two
        // apply calls runs.
        if (isVisible && viewModel.holdItems.value != null) {
            if (type == 1) {
                viewModel.applyConditionOrders(viewModel.holdItems.value)
            }
            if (type == 2) {
                viewModel.applySmartOrders(viewModel.holdItems.value)
            }
        }
    }
    
    override fun bindItem(assetAccount: AssetAccount, injector: IViewInjector) {
        val rv = injector.findViewById<RecyclerView>(R.id.item_rv)
        // Nested scrolling is turned off so the inner list does not scroll separately from the
        // outer account list.
        rv.isNestedScrollingEnabled = false
        
        if (type == 1) {
            // The adapter is created only the first time this nested list is bound, and recycled
            // rows keep their adapter and just receive new data.
            if (rv.adapter == null) {
                rv.adapter = createConditionOrderAdapter(rv)
            }
            // A missing holdAsset or order list becomes an empty list, which shows the empty label
            // instead of rows.
            val list = assetAccount.holdAsset?.conditionOrders ?: emptyList()
            val isEmpty = list.isEmpty()
            (rv.adapter as? SlimAdapter)?.updateData(list)
            injector.visibility(R.id.item_tv_empty, if (isEmpty) View.VISIBLE else View.GONE)
        }
        if (type == 2) {
            if (rv.adapter == null) {
                rv.adapter = createSmartOrderAdapter(rv)
            }
            val list = assetAccount.holdAsset?.smartOrders ?: emptyList()
            val isEmpty = list.isEmpty()
            (rv.adapter as? SlimAdapter)?.updateData(list)
            injector.visibility(R.id.item_tv_empty, if (isEmpty) View.VISIBLE else View.GONE)
        }
    }
    
    /**
     * Each account type maps to the market key passed to the strategy: 10 to "us", 30 to "hk" and
     * 40 to "hs". Any other account type, or any mode other than 1 or 2, is unsupported.
     */
    override fun isAccountSupported(assetAccount: AssetAccount): Boolean {
        val strategy = SingleManager.getFeatureStrategy()
        return when {
            type == 1 -> when (assetAccount.type) {
                10 -> strategy.isSupportConditionOrder("us")
                30 -> strategy.isSupportConditionOrder("hk")
                40 -> strategy.isSupportConditionOrder("hs")
                else -> false
            }
            type == 2 -> when (assetAccount.type) {
                10 -> strategy.isSupportSmartOrder("us")
                30 -> strategy.isSupportSmartOrder("hk")
                40 -> strategy.isSupportSmartOrder("hs")
                else -> false
            }
            else -> false
        }
    }
    
    companion object Factory {
        fun createConditionOrderFragment(): AccountListConditionOrSmartOrderFragment = createWithType(1)
        fun createSmartOrderFragment(): AccountListConditionOrSmartOrderFragment = createWithType(2)

        /**
         * The type is stored under KEY_TYPE, where the lazy type property reads it, and a fragment
         * built without arguments falls back to 1.
         */
        private fun createWithType(type: Int): AccountListConditionOrSmartOrderFragment {
            val bundle = Bundle()
            bundle.putInt("KEY_TYPE", type)
            val fragment = AccountListConditionOrSmartOrderFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
