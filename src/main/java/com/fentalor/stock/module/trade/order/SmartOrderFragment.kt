/*
 * Shows the in-effect smart orders for one market in a list where only one row is expanded at a
 * time. All data goes through loadOrders. It is called from initial setup, the reload button,
 * asset-change events while the fragment is visible, becoming visible, refreshData, and each
 * order's cancel callback. It refills the shared orders list, resets the expanded row, switches
 * the state layout and posts the order count.
 */
package com.fentalor.stock.module.trade.order

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.event.AssetChangeEvent
import app.ui.event.SmartOrderEvent
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentSmartOrderBinding
import com.fentalor.stock.databinding.ItemSmartOrderBinding
import com.fentalor.stock.module.trade.api.TradeLoader
import com.fentalor.stock.module.trade.api.response.SmartOrderResponse
import com.fentalor.stock.utils.setGone
import com.fentalor.stock.views.recycler.SlimAdapter
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.NextObserver
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import java.net.SocketTimeoutException

class SmartOrderFragment : BaseBindFragment<FragmentSmartOrderBinding>() {
    /**
     * The adapter gets this list once, and loadOrders clears and refills it in place before
     * notifying rather than building a new list.
     */
    private val orders = ArrayList<SmartOrderResponse.SmartOrderBean>()
    private val adapter: SlimAdapter by lazy {
        SlimAdapter.create()
            .register(
                R.layout.item_smart_order,
                SmartOrderResponse.SmartOrderBean::class.java
            ) { data, injector ->
                val itemBinding = ItemSmartOrderBinding.bind(injector.itemView())
                ConditionOrderItemBinder.bindItem(itemBinding, data, injector)
                // This is computed on every bind, so the full rebind after a tap moves the
                // expanded state to the new row.
                val isSelected = selectedPosition == injector.itemPosition
                // Tapping the expanded item collapses it, tapping another item expands that one
                injector.clicked(R.id.layout_item) {
                    // With selectedPosition 2, tapping row 2 sets it to -1 and tapping row 4 sets
                    // it to 4; the full rebind then redraws both the old and the new row.
                    if (selectedPosition == injector.itemPosition) {
                        selectedPosition = -1
                    } else {
                        selectedPosition = injector.itemPosition
                    }
                    mViewBinding.recyclerView.adapter?.notifyDataSetChanged()
                }
                // setGone gets opposite flags for these two views, so the divider and the options
                // layout toggle against each other as isSelected changes.
                itemBinding.vDivider.setGone(isSelected)
                itemBinding.layoutOptions.setGone(!isSelected)
            }
            .attachTo(mViewBinding.recyclerView).updateData(orders)
    }
    /**
     * Only the latest request is kept, so a new load or hiding the fragment can dispose it before
     * its result arrives.
     */
    private var requestDisposable: Disposable? = null
    private val tradeLoader by lazy { TradeLoader.get() }
    private val market by lazy {
        // This falls back to hk when there are no arguments or no KEY_MARKET entry, as for a
        // fragment built without newInstance.
        arguments?.getString("KEY_MARKET") ?: "hk"
    }
    /**
     * -1 means no item is expanded. It holds a position, not an order, and is reset when a reload
     * replaces the list.
     */
    private var selectedPosition = -1

    private fun loadOrders() {
        // Disposing the previous request first stops an older response from overwriting the list
        // after a newer load has started.
        requestDisposable?.dispose()
        requestDisposable = tradeLoader
            .requestInEffectSmartOrder(market)
            .compose(bindToLifecycle())
            .subscribe(
                {
                    if (it.isSuccess && it.data != null) {
                        val dataList = it.data!!
                        // Each order's cancel callback reloads the whole list, so a cancelled
                        // order drops out on the next successful response.
                        dataList.forEach { data -> data.setOnCancel { loadOrders() } }
                        selectedPosition = -1
                        orders.clear()
                        orders.addAll(dataList)
                        if (orders.isEmpty()) {
                            mViewBinding.stateLayout.showEmptyView()
                        } else {
                            mViewBinding.stateLayout.showSuccessView()
                        }
                    } else {
                        // An unsuccessful response keeps any earlier orders on screen; the error
                        // view is used only when there is nothing to show.
                        if (orders.isEmpty()) {
                            mViewBinding.stateLayout.showErrorView()
                        } else {
                            mViewBinding.stateLayout.showSuccessView()
                        }
                    }
                    // This is posted after both successful and unsuccessful responses with the
                    // current size: 0 after an empty result, or the old count after a failed one.
                    // The throwable path below posts nothing.
                    SingleManager.getRxBus().post(SmartOrderEvent(orders.size, market))
                    adapter.notifyDataSetChanged()
                },
                {
                    // For example, a first load that times out with an empty list shows the
                    // timeout view, while with 3 orders already listed any error keeps them shown.
                    if (orders.isEmpty()) {
                        if (it is SocketTimeoutException) {
                            mViewBinding.stateLayout.showTimeoutView()
                        } else {
                            mViewBinding.stateLayout.showErrorView()
                        }
                    } else {
                        mViewBinding.stateLayout.showSuccessView()
                    }
                }
            )
    }

    override fun initBaseView(view: View?) {
        super.initBaseView(view)
        mViewBinding.stateLayout.apply {
            // The loading view stays up until loadOrders resolves it to the empty, error, timeout
            // or success view.
            showLoadingView()
            emptyView.findViewById<TextView>(R.id.tv_empty).setText(R.string.not_order)
            setOnReloadListener {
                mViewBinding.stateLayout.showLoadingView()
                loadOrders()
            }
        }
        mViewBinding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        mViewBinding.recyclerView.adapter = adapter
        SingleManager.getRxBus().toAutoLifecycleObservable(this, AssetChangeEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<AssetChangeEvent>() {
                override fun onNext(assetChangeEvent: AssetChangeEvent) {
                    super.onNext(assetChangeEvent)
                    // Asset changes reload only while the fragment is visible; a hidden fragment
                    // catches up through onVisibleChange.
                    if (isVisible) {
                        loadOrders()
                    }
                }
            })
        loadOrders()
    }

    override fun onVisibleChange(isVisible: Boolean) {
        super.onVisibleChange(isVisible)
        if (isVisible) {
            refreshData()
        } else {
            // Hiding cancels an in-flight load so its result does not update the hidden list.
            requestDisposable?.dispose()
        }
    }

    companion object {
        fun newInstance(market: String): SmartOrderFragment {
            val fragment = SmartOrderFragment()
            val args = Bundle()
            // The market is stored under KEY_MARKET, the key the lazy market property reads.
            args.putString("KEY_MARKET", market)
            fragment.arguments = args
            return fragment
        }
    }

    fun refreshData() {
        loadOrders()
    }
}
