/*
 * Shows a short preview of signal entries for one type and an optional stock id, loaded each time
 * the fragment becomes visible. The arguments stored by newInstance are read lazily and passed to
 * MarketLoader with both paging cursors at zero and a page size of four, so every load asks for
 * the first page only. Each returned ListBean is bound into a BullAndBearItemView row. At most one
 * request is live, because loading disposes the previous subscription and hiding the fragment
 * cancels it.
 */
package com.fentalor.stock.module.quote.market

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentTrendSignalBinding
import com.fentalor.stock.module.quote.api.MarketLoader
import com.fentalor.stock.module.quote.api.response.PbSignalResponse
import com.fentalor.stock.module.quote.market.view.BullAndBearItemView
import com.fentalor.stock.views.recycler.SlimAdapter
import com.yx.basic.base.BaseBindFragment
import io.reactivex.rxjava3.disposables.Disposable

class TrendSignalFragment : BaseBindFragment<FragmentTrendSignalBinding>() {
    /**
     * Falls back to TrendSignalTypes.defaultType() when no "Type" argument was stored, and is read
     * lazily so the Bundle set in newInstance is already attached.
     */
    private val typeArg by lazy(LazyThreadSafetyMode.NONE) {
        (arguments?.getString("Type") ?: TrendSignalTypes.defaultType())!!
    }

    /**
     * Stays null when no stock id was passed, and the null goes to the query unchanged.
     */
    private val stockIdArg by lazy {
        arguments?.getString("stockId")
    }

    private val pageSize = 4
    private val marketLoader = MarketLoader()
    private var subscription: Disposable? = null
    /**
     * Created on first access in onViewCreated, so binding.tcd must already exist, and it starts
     * with no data until a response arrives.
     */
    private val adapter by lazy {
        SlimAdapter.create()
            .register(R.layout.item_trend_signal_list, PbSignalResponse.ListBean::class.java) { data, injector ->
                val itemLayout = injector.findViewById(R.id.item_layout) as BullAndBearItemView
                itemLayout.bindData(data)
            }
            .attachTo(binding.tcd)
            .updateData(null)
    }

    private val binding: FragmentTrendSignalBinding
        get() = mViewBinding as FragmentTrendSignalBinding

    override fun getLayoutId(): Int = R.layout.fragment_trend_signal

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tcd.layoutManager = LinearLayoutManager(mActivity)
        binding.tcd.adapter = adapter
    }

    override fun onVisibleChange(userVisible: Boolean) {
        super.onVisibleChange(userVisible)
        if (userVisible) {
            loadSignals()
        } else {
            // Hiding the fragment cancels an in-flight request so a late response cannot update a
            // list that is no longer visible.
            subscription?.dispose()
        }
    }

    private fun loadSignals() {
        // Dropping the previous request keeps overlapping visibility changes from delivering
        // results out of order.
        subscription?.dispose()
        // Zero sequence number and zero time ask for the first page. Unsuccessful responses are
        // filtered out, and errors are only logged.
        subscription = marketLoader.queryPbSignalList(
            typeArg,
            0L,
            0L,
            pageSize,
            stockIdArg
        )
            .compose(bindToLifecycle())
            .filter { it.isSuccess }
            .subscribe({
                // Replaces the whole adapter content with the latest list instead of appending to
                // it.
                adapter.updateData(it.data.list)
            }, {
                it.printStackTrace()
            })
    }

    companion object {
        fun newInstance(type: String?, stockId: String?, fromDetailPage: Boolean = true): TrendSignalFragment {
            val fragment = TrendSignalFragment()
            val bundle = Bundle()
            bundle.putString("Type", type)
            bundle.putString("stockId", stockId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
