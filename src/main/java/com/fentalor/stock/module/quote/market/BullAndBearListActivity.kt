/*
 * Shows a signal list of one type for one stock, paged by a cursor pair from
 * MarketLoader.queryPbSignalList. refreshList resets the cursor to 0/0 and loads again, and
 * load-more reuses the cursor saved from the last page. Each successful non-empty page is added to
 * dataList, which the SlimAdapter is given, and the first page replaces the old rows. The type and
 * stock come from intent extras set by start, with defaults.
 */
package com.fentalor.stock.module.quote.market

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityBullAndBearListBinding
import com.fentalor.stock.module.quote.api.MarketLoader
import com.fentalor.stock.module.quote.api.response.PbSignalResponse
import com.fentalor.stock.module.quote.api.response.PbSignalResponse.ListBean
import com.fentalor.stock.module.quote.market.view.BullAndBearItemView
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.views.recycler.SlimAdapter
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.utils.Check
import observer.ResponseObserver

class BullAndBearListActivity : BaseBindActivity<ActivityBullAndBearListBinding>() {
    /**
     * Created in initBaseView; stays null until then, hence the safe call in onNext.
     */
    private var adapter: SlimAdapter? = null

    //下一页序列号
    private var nextPageSeqNum: Long = 0

    //下一页的unix时间戳
    private var nextPageUnixTime: Long = 0

    //页大小
    private val pageSize = 30
    /**
     * Source of the paged queryPbSignalList requests.
     */
    private val marketLoader: MarketLoader = MarketLoader()

    //数据
    private val dataList: ArrayList<ListBean> = ArrayList()
    /**
     * Read from the "Type" extra on first use; a missing or null extra gives "cbbc".
     */
    private val type: String by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra("Type") ?: "cbbc"
    }
    /**
     * Read from the "stockId" extra on first use; a missing or null extra gives "hk00700".
     */
    private val stockId: String by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra("stockId") ?: "hk00700"
    }

    /**
     * Resetting the cursor to 0 makes onNext clear dataList, and load-more is re-enabled in case
     * an earlier page had ended it.
     */
    private fun refreshList() {
        mViewBinding.refreshLayout.setNoMoreData(false)
        nextPageSeqNum = 0
        nextPageUnixTime = 0
        loadPage()
    }

    private fun loadPage() {

        marketLoader.queryPbSignalList(
            type,
            nextPageSeqNum,
            nextPageUnixTime,
            pageSize,
            stockId
        )
            .compose(bindToLifecycle())
            .doFinally {
                // Both animations are finished, since this path serves pull-to-refresh and
                // load-more alike.
                mViewBinding.refreshLayout
                    .finishRefresh()
                    .finishLoadMore()
            }
            .subscribe(object : ResponseObserver<BaseResponse<*>>() {
                public override fun onError(e: Throwable) {
                    super.onError(e)
                    // A failed request keeps rows already shown; the error view appears only when
                    // the list is empty.
                    if (dataList.isNotEmpty()) {
                        mViewBinding.statusLayout.showSuccessView()
                    } else {
                        mViewBinding.statusLayout.showErrorView()
                    }
                }

                public override fun onNext(t: BaseResponse<*>) {
                    super.onNext(t)
                    // Only a successful, non-empty page changes the rows or the cursor; otherwise
                    // the cursor stays, and the next load-more sends the same request.
                    if (t.isSuccess) {
                        val list: List<ListBean>? = (t.data as PbSignalResponse).list
                        if (list != null && Check.isNotEmpty(list)) {
                            // A sequence number of 0 marks the first page, so old rows are dropped
                            // before the new ones are added.
                            if (nextPageSeqNum == 0L) {
                                dataList.clear()
                            }
                            dataList.addAll(list)
                            nextPageSeqNum = (t.data as PbSignalResponse).nextPageSeqNum
                            nextPageUnixTime = (t.data as PbSignalResponse).nextPageUnixTime
                            // hasMore xor true equals !hasMore; e.g. hasMore false calls
                            // setNoMoreData(true), which stops further load-more.
                            mViewBinding.refreshLayout.setNoMoreData((t.data as PbSignalResponse).hasMore.xor(true))
                        }
                    }
                    // The adapter is notified after every response, even one that changed nothing.
                    adapter?.notifyDataSetChanged()
                    // An empty list after a response shows the error view; this screen has no
                    // separate empty view.
                    if (dataList.isNotEmpty()) {
                        mViewBinding.statusLayout.showSuccessView()
                    } else {
                        mViewBinding.statusLayout.showErrorView()
                    }
                }
            })
    }

    protected override fun initBaseData() {
        super.initBaseData()
    }

    protected override fun initBaseView() {
        super.initBaseView()
        mViewBinding.titleBar.setTitle(ResUtils.getStringFromTop(R.string.rise_and_fall_signal));
        mViewBinding.statusLayout.setOnReloadListener {
            refreshList()
        }
        mViewBinding.refreshLayout.setOnRefreshListener {
            refreshList()
        }
        mViewBinding.refreshLayout.setOnLoadMoreListener {
            loadPage()
        }

        mViewBinding.recyclerView.setLayoutManager(LinearLayoutManager(this))
        // Each ListBean row inflates item_bull_bear_list and is bound through the
        // BullAndBearItemView with id item_layout.
        adapter = SlimAdapter.create()
            .register(
                R.layout.item_bull_bear_list,
                ListBean::class.java
            ) { data, injector ->
                val itemView: BullAndBearItemView =
                    injector.findViewById(R.id.item_layout) as BullAndBearItemView
                itemView.bindData(data)
            }
            .attachTo(mViewBinding.recyclerView)
            .updateData(dataList)

        // The first request uses the cursor fields' initial 0/0, which equals a refresh.
        loadPage()
    }

    companion object {
        @JvmStatic
        fun start(context: Context, type: String?, stockId: String?) {
            val intent = Intent(context, BullAndBearListActivity::class.java)
            intent.putExtra("Type", type);
            intent.putExtra("stockId", stockId);
            context.startActivity(intent)
        }
    }

}
