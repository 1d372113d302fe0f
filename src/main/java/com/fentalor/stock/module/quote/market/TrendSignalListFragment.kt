/*
 * Shows a paged, refreshable list of signal entries for one type and an optional stock id, with
 * pull-to-refresh, load-more and a reload or error state view. Paging uses cursors: each non-empty
 * page stores nextPageSeqNum and nextPageUnixTime from the response, and reload() sets both to
 * zero so the next request fetches the first page again. Pages are merged into datas, which the
 * adapter was given, and the adapter is then notified. A new load disposes the previous request,
 * and doFinally stops both the refresh and load-more indicators whatever the outcome.
 */
package com.fentalor.stock.module.quote.market

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentTrendSignalListBinding
import com.fentalor.stock.module.quote.api.MarketLoader
import com.fentalor.stock.module.quote.api.response.PbSignalResponse
import com.fentalor.stock.module.quote.market.view.BullAndBearItemView
import com.fentalor.stock.views.recycler.SlimAdapter
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.utils.Check
import io.reactivex.rxjava3.disposables.Disposable

class TrendSignalListFragment : BaseBindFragment<FragmentTrendSignalListBinding>() {
    private val typeArg by lazy(LazyThreadSafetyMode.NONE) {
        (arguments?.getString("Type") ?: TrendSignalTypes.defaultType())!!
    }

    private val stockIdArg by lazy {
        arguments?.getString("stockId")
    }

    private val pageSize = 30
    /**
     * A pair of cursors taken from the last response. When both are zero, the next load fetches
     * the first page and clears datas.
     */
    private var nextPageSeqNum = 0L
    private var nextPageUnixTime = 0L
    private val marketLoader = MarketLoader()
    private var subscription: Disposable? = null
    /**
     * Holds every page loaded since the last reload. The list is changed in place and the adapter
     * is notified afterwards.
     */
    private val datas = ArrayList<PbSignalResponse.ListBean>()
    private val adapter by lazy {
        SlimAdapter.create()
            .register(R.layout.item_trend_signal_list, PbSignalResponse.ListBean::class.java) { data, injector ->
                val itemLayout = injector.findViewById(R.id.item_layout) as BullAndBearItemView
                itemLayout.bindData(data)
            }
            .attachTo(binding.tcd)
            .updateData(datas)
    }

    private val binding: FragmentTrendSignalListBinding
        get() = mViewBinding as FragmentTrendSignalListBinding

    override fun getLayoutId(): Int = R.layout.fragment_trend_signal_list

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Retry from the state view and pull-to-refresh restart from the first page. Load-more
        // continues from the stored cursors.
        binding.sio.setOnReloadListener { reload() }
        binding.hye.setOnRefreshListener { reload() }
        binding.hye.setOnLoadMoreListener { loadSignals() }
        binding.tcd.layoutManager = LinearLayoutManager(mActivity)
        binding.tcd.adapter = adapter
    }

    override fun onVisibleChange(userVisible: Boolean) {
        super.onVisibleChange(userVisible)
        // Loads only while nothing is shown, so returning to the fragment keeps the pages that
        // were already loaded.
        if (datas.isEmpty()) {
            reload()
        }
    }

    private fun reload() {
        // Re-enables load-more in case an earlier page reported that nothing more was left.
        binding.hye.setNoMoreData(false)
        nextPageSeqNum = 0L
        nextPageUnixTime = 0L
        loadSignals()
    }

    private fun loadSignals() {
        // Disposing first stops an older response from appending with cursors that a reload has
        // since reset.
        subscription?.dispose()
        subscription = marketLoader.queryPbSignalList(
            typeArg,
            nextPageSeqNum,
            nextPageUnixTime,
            pageSize,
            stockIdArg
        )
            .compose(bindToLifecycle())
            .doFinally {
                // Runs after success, error or disposal, so the indicators stop in each case.
                binding.hye.finishRefresh().finishLoadMore()
            }
            .subscribe({
                // A response that is not a success leaves the data, the cursors and the state view
                // as they were.
                if (it.isSuccess) {
                    // A null or empty list leaves the data, the cursors and the no-more flag
                    // unchanged, so only the state view below reacts.
                    it.data.list?.let { list ->
                        if(Check.isNotEmpty(list)) {
                            // the first page replaces the data loaded so far
                            if (nextPageSeqNum == 0L) {
                                datas.clear()
                            }
                            datas.addAll(list)
                            // Example: after the first page of 30 entries, the returned cursors
                            // are stored here and passed by the next load-more, which chains the
                            // pages.
                            nextPageSeqNum = it.data.nextPageSeqNum
                            nextPageUnixTime = it.data.nextPageUnixTime
                            // When hasMore is false, load-more is disabled until reload() clears
                            // the flag.
                            binding.hye.setNoMoreData(!it.data.hasMore)
                        }
                    }
                    adapter.notifyDataSetChanged()
                    // Shows the list when anything has been loaded, otherwise the error view,
                    // whose reload listener retries.
                    if (datas.isNotEmpty()) {
                        binding.sio.showSuccessView()
                    } else {
                        binding.sio.showErrorView()
                    }
                }
            }, {
                it.printStackTrace()
                // A failed load keeps the rows already shown. The error view appears only when
                // nothing has been loaded.
                if (datas.isNotEmpty()) {
                    binding.sio.showSuccessView()
                } else {
                    binding.sio.showErrorView()
                }
            })
    }

    companion object {
        /**
         * Stores type and stockId under the keys that typeArg and stockIdArg read.
         */
        fun newInstance(type: String?, stockId: String?): TrendSignalListFragment {
            val fragment = TrendSignalListFragment()
            val bundle = Bundle()
            bundle.putString("Type", type)
            bundle.putString("stockId", stockId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
