/*
 * Shows a market's in-effect condition orders in a list whose rows expand to reveal options when
 * tapped, with a state layout covering loading, empty, error and timeout. Orders are fetched
 * through TradeLoader when the view is set up, on reload, on an AssetChangeEvent while visible,
 * when the fragment becomes visible, and when an order's cancel callback fires. Each load first
 * disposes the previous request, then replaces the shared orders list that the adapter renders.
 * The resulting order count is posted on the Rx bus along with the market.
 */
package com.fentalor.stock.module.trade.order

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.event.AccountRuleSideInfo
import app.ui.event.AssetChangeEvent
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentConditionOrderBinding
import com.fentalor.stock.databinding.ItemConditionOrderBinding
import com.fentalor.stock.module.trade.api.TradeLoader
import com.fentalor.stock.module.trade.api.response.ConditionOrderResponse
import com.fentalor.stock.utils.setGone
import com.fentalor.stock.views.recycler.SlimAdapter
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.NextObserver
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import java.net.SocketTimeoutException

/**
 * 条件单 fragment
 */
class ConditionOrderFragment : BaseBindFragment<FragmentConditionOrderBinding>() {

    companion object {
        private const val KEY_MARKET = "KEY_MARKET"

        /**
         * The market travels in the arguments bundle; the lazy market field reads it back and
         * falls back to "hk" when it is absent.
         */
        fun newInstance(market: String): ConditionOrderFragment {
            val fragment = ConditionOrderFragment()
            val bundle = Bundle()
            bundle.putString(KEY_MARKET, market)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Built lazily on first access in initBaseView, once mViewBinding exists, and bound to the
     * same orders list, so later in-place list changes need only a notify.
     */
    private val orderAdapter: SlimAdapter by lazy {
        SlimAdapter.create()
            .register(
                R.layout.item_condition_order,
                ConditionOrderResponse.ConditionOrderBean::class.java
            ) { bean, injector ->
                val itemBinding = ItemConditionOrderBinding.bind(injector.itemView())
                ConditionOrderItemBinder.bind(itemBinding, bean, injector)

                val isSelected = selectedPosition == injector.getItemPosition()

                // Tapping the expanded row sets -1 and collapses it, while tapping another row
                // moves the selection there; the full notifyDataSetChanged rebinds every row so
                // the old row collapses too.
                injector.clicked(R.id.layout_item) {
                    if (selectedPosition == injector.getItemPosition()) {
                        selectedPosition = -1
                    } else {
                        selectedPosition = injector.getItemPosition()
                    }
                    mViewBinding.recyclerView.adapter?.notifyDataSetChanged()
                }

                // The divider and the options panel get opposite flags from isSelected, so the
                // selected row and the other rows show different parts.
                itemBinding.vDivider.setGone(isSelected)
                itemBinding.layoutOptions.setGone(!isSelected)
            }
            .attachTo(mViewBinding.recyclerView)
            .updateData(orders)
    }
    /**
     * -1 means no row is expanded.
     */
    private var selectedPosition = -1
    private var dataSubscription: Disposable? = null
    private val tradeLoader by lazy { TradeLoader.get() }
    private val orders = ArrayList<ConditionOrderResponse.ConditionOrderBean>()
    private val market by lazy { arguments?.getString(KEY_MARKET) ?: "hk" }

    override fun initBaseView(view: View) {
        super.initBaseView(view)
        mViewBinding.stateLayout.showLoadingView()
        mViewBinding.stateLayout.emptyView.findViewById<TextView>(R.id.tv_empty).setText(R.string.not_order)
        mViewBinding.stateLayout.setOnReloadListener {
            mViewBinding.stateLayout.showLoadingView()
            loadOrders()
        }
        mViewBinding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        mViewBinding.recyclerView.adapter = orderAdapter
        // The subscription follows this fragment's lifecycle and reloads only while visible,
        // because becoming visible triggers its own reload in onVisibleChange.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, AssetChangeEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<AssetChangeEvent>() {
                override fun onNext(assetChangeEvent: AssetChangeEvent) {
                    super.onNext(assetChangeEvent)
                    if (isVisible) {
                        loadOrders()
                    }
                }
            })
        loadOrders()
    }

    private fun loadOrders() {
        // Disposing first means only the latest request can write into orders.
        dataSubscription?.dispose()
        dataSubscription = tradeLoader.requestInEffectConditionOrder(market)
            .compose(bindToLifecycle())
            .subscribe(Consumer {
                if (it.isSuccess && it.data != null) {
                    // Positions can change after a reload, so the selection is cleared. For
                    // example, with row 2 expanded, a reply holding one order would otherwise
                    // point past the end of the list.
                    selectedPosition = -1
                    orders.clear()
                    orders.addAll(it.data as List<ConditionOrderResponse.ConditionOrderBean>)
                    orders.forEach {
                        it.setOnCancel(RefreshCallback(this))
                    }
                    if (orders.isEmpty()) {
                        mViewBinding.stateLayout.showEmptyView()
                    } else {
                        mViewBinding.stateLayout.showSuccessView()
                    }
                } else {
                    // On an unsuccessful reply, already shown orders stay on screen; the error
                    // view appears only when there is nothing to show.
                    if (orders.isEmpty()) {
                        mViewBinding.stateLayout.showErrorView()
                    } else {
                        mViewBinding.stateLayout.showSuccessView()
                    }
                }

                // This runs after both branches, so a failed reply still posts the size of the
                // previously loaded list.
                SingleManager.getRxBus().post(AccountRuleSideInfo(orders.size, market))
                orderAdapter.notifyDataSetChanged()
            }, Consumer { e ->
                if (orders.isEmpty()) {
                    // A timeout gets its own view only when the list is empty.
                    if (e is SocketTimeoutException) {
                        mViewBinding.stateLayout.showTimeoutView()
                    } else {
                        mViewBinding.stateLayout.showErrorView()
                    }

                } else {
                    mViewBinding.stateLayout.showSuccessView()
                }
            })
    }

    /**
     * Given to each order as its cancel callback, so a cancel reloads the list through this
     * fragment.
     */
    private class RefreshCallback(private val fragment: ConditionOrderFragment) : () -> Unit {
        override fun invoke() {
            fragment.loadOrders()
        }
    }

    override fun onVisibleChange(isVisible: Boolean) {
        super.onVisibleChange(isVisible)
        if (isVisible) {
            refreshData()
        } else {
            // Hiding the fragment drops any in-flight request so its result no longer updates the
            // hidden view.
            dataSubscription?.dispose()
        }
    }

    fun refreshData() {
        loadOrders()
    }
}
