/*
 * Shows per-exchange deal statistics for the stock held by TickDealViewModel in a RecyclerView
 * whose adapter is linked to a header scroll view. Loading starts when quoteReady emits true or on
 * pull-to-refresh, both calling watchDealExchange. Results arrive through the dealExchangeData and
 * dealExchangeStatus LiveData. US stocks without national quote permission get refresh disabled, a
 * permission tip and a list clipped to 40dp. Data updates and refresh completion are skipped while
 * the view model's dealCount is non-zero.
 */
package com.fentalor.stock.module.quote.stockquote.tickanddeal

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentDealStaticsExchangeBinding
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.setOnClickDebounced
import com.fentalor.stock.views.itemdivider.HorizontalDividerItemDecoration
import com.yx.basic.base.BaseBindModelFragment
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.SingleManager
import com.yx.basic.utils.DateUtil
import com.yx.basic.utils.UIUtil
import com.yx.quote.domainmodel.model.quote.data.DealStaticsExchangeData
import theme.ThemeManager

class DealStaticsExchangeFragment :
    BaseBindModelFragment<FragmentDealStaticsExchangeBinding, TickDealViewModel>() {

    private val dealAdapter by lazy {
        DealStaticsExchangeAdapter(mActivity)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_deal_statics_exchange
    }

    override fun initViewModel(): TickDealViewModel {
        // Scoping to the activity rather than the fragment means every fragment in the same
        // activity receives this same view model instance and shares its stock and LiveData.
        return ViewModelProvider(mActivity).get(TickDealViewModel::class.java)
    }

    override fun initBaseView(view: View?) {
        super.initBaseView(view)
        mViewBinding.recyclerView.run {
            // Keeps up to 20 recycled holders of view type 100 instead of RecyclerView's default
            // of 5 per type.
            recycledViewPool.setMaxRecycledViews(100, 20)
            layoutManager = LinearLayoutManager(mActivity)
            addItemDecoration(
                HorizontalDividerItemDecoration.Builder(mActivity)
                    .color(ThemeManager.getColor(mActivity, R.color.dividerColor))
                    .size(UIUtil.dip2px(1f))
                    .margin(UIUtil.dip2px(12f), UIUtil.dip2px(12f)).build()
            )
            adapter = dealAdapter
        }
        dealAdapter.linkHeader(mViewBinding.titleScroll)
        // US stocks without national quote permission: no refresh, show the permission tip and shrink the list
        if (mViewModel.stock.isUSStock && !SingleManager.getUserInfo().hasUsNationPermission()) {
            mViewBinding.refreshLayout.setEnableRefresh(false)
            mViewBinding.noPermissionLayout.visibility = View.VISIBLE
            // The cast assumes the RecyclerView sits directly in a ConstraintLayout; any other
            // parent would throw ClassCastException here.
            val layout = mViewBinding.recyclerView.layoutParams as ConstraintLayout.LayoutParams
            layout.height = UIUtil.dip2px(40f)
            mViewBinding.recyclerView.layoutParams = layout
        } else {
            // Both branches set refresh and tip visibility explicitly, so the state never depends
            // on layout defaults.
            mViewBinding.refreshLayout.setEnableRefresh(true)
            mViewBinding.noPermissionLayout.visibility = View.GONE
        }
        mViewBinding.openPermissionText.setOnClickDebounced {
            CommonWebViewActivity.launch(
                context, "", HttpDomainPath.buildWebUrl(
                    "/transaction/marketing/quotes.html#/index?market=us&levelType=1"
                )
            )
        }
        mViewBinding.refreshLayout.setOnRefreshListener {
            handleRefresh()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any emission ends the refresh spinner, whatever its value, so success and failure both
        // stop it.
        mViewModel.dealExchangeStatus.observe(viewLifecycleOwner) {
            finishRefreshing()
        }
        mViewModel.quoteReady.observe(viewLifecycleOwner) {
            if (it == true) {
                mViewModel.watchDealExchange()
            }
        }
        mViewModel.dealExchangeData.observe(viewLifecycleOwner) { updateData(it) }
    }

    private fun handleRefresh() {
        mViewModel.watchDealExchange()
    }

    private fun updateData(data: DealStaticsExchangeData?) {
        // While dealCount is non-zero, incoming data is dropped entirely: neither the time label
        // nor the list changes.
        if (mViewModel.dealCount != 0) return
        // A null payload or a latestTime of 0 counts as no timestamp and shows "--".
        if (data == null || data.latestTime == 0L) {
            mViewBinding.updateTimeText.text =
                ResUtils.formatStringFromTop(R.string.update_datetime, "--")
        } else {
            // latestTime holds a 17-digit yyyyMMddHHmmssSSS value, reformatted to month/day
            // hour:minute, with the us_time string appended.
            mViewBinding.updateTimeText.text = ResUtils.formatStringFromTop(
                R.string.update_datetime,
                (DateUtil.changeDateFormat(
                    data.latestTime.toString(),
                    "yyyyMMddHHmmssSSS",
                    "MM/dd HH:mm"
                ) + " " + ResUtils.getStringFromTop(R.string.us_time))
            )
        }
        // A null payload hands a null list to the adapter.
        dealAdapter.setExchangeList(data?.exchangeData)
        // Rebinds every row, because the whole list is replaced at once.
        dealAdapter.notifyDataSetChanged()
    }

    private fun finishRefreshing() {
        if (mViewModel.dealCount != 0) return
        mViewBinding.refreshLayout.finishRefresh()
    }

    companion object {
        fun create() = DealStaticsExchangeFragment()
    }
}
