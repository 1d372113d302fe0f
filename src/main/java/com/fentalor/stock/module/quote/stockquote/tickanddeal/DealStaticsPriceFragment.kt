/*
 * Shows deal statistics for one stock: total volume, turnover and average price, a bid/ask/both
 * pie chart and a per-price list, all fed from the activity-scoped TickDealViewModel. initBaseView
 * reads params from the view model and builds the chart, title bar, list and click handlers.
 * onViewCreated then subscribes to the view model's LiveData. Every user action (pull-to-refresh,
 * title state change, deal-count pick, exchange flag) changes params or nothing, then calls
 * watchDealStatics, and the result comes back through dealStaticsData. Both the data update and
 * the end of the refresh animation are skipped while mViewModel.dealCount is nonzero.
 */
package com.fentalor.stock.module.quote.stockquote.tickanddeal

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentDealStaticsPriceBinding
import com.fentalor.stock.module.quote.optional.views.LandTitleContainer
import com.fentalor.stock.module.quote.stockquote.views.BasePopup as SelectPopupView
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.WeixinOpener
import com.fentalor.stock.utils.setOnClickDebounced
import com.fentalor.stock.views.itemdivider.HorizontalDividerItemDecoration
import com.yx.basic.base.BaseBindModelFragment
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.SingleManager
import com.yx.basic.utils.UIUtil
import com.yx.quote.domainmodel.model.quote.data.DealStaticsData
import format.DealTextFormatter
import dealstatics.DealStaticsParams

/**
 * The type Deal statics fragment.
 */
class DealStaticsPriceFragment : BaseBindModelFragment<FragmentDealStaticsPriceBinding, TickDealViewModel>(),
    LandTitleContainer.TitleStateListener {

    /**
     * Created in initRecyclerView. updateData uses it, so data must not be delivered before
     * initBaseView has run.
     */
    private lateinit var adapter: DealStaticsAdapter
    /**
     * Assigned from mViewModel.dealStaticsParams in initBaseView. The popup callback,
     * initLandTitle and onStateChanged all write or read it, so touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var params: DealStaticsParams

    companion object {
        fun create(): DealStaticsPriceFragment {
            return DealStaticsPriceFragment()
        }
    }

    /**
     * Lazy initialize
     * Popup of deal count selection
     */
    private val popupLazy = lazy {
        // The popup is built on the first tap of tvDealCount, from the deal_counts string array.
        // Its first entry is marked selected at creation.
        val values = ResUtils.getStringArrayFromTop(R.array.deal_counts)
        FilterPopup(
            requireContext(),
            values.asList(),
            SelectPopupView.OnItemSelectListener { position, item ->
                val deal = item as String?
                //set text view for selected
                mViewBinding.tvDealCount.text = deal
                // The list position, not the label, is stored. It is written before
                // watchDealStatics so that request already uses the new count.
                params.countIndex = position
                //refresh data by the new params
                mViewModel.watchDealStatics()
            }
        ).also {
            it.setSelectedType(values[0])
        }
    }

    /**
     * Refresh price data
     */
    private fun updateData(data: DealStaticsData?) {
        // While dealCount is nonzero, incoming data is dropped and the views keep their previous
        // content.
        if (mViewModel.dealCount != 0) {
            return
        }
        //basic message
        mViewBinding.tvTotalVolume.text = DealTextFormatter.formatTotalVolume(data)
        mViewBinding.tvTotalTurnover.text = DealTextFormatter.formatTotalTurnover(data)
        mViewBinding.tvAvgPrice.text = DealTextFormatter.formatAvgPrice(data)
        //pie chart
        updatePieChart(data)
        //deal price list
        adapter.setPriceList(data?.priceData)
        // The whole list is rebound on every update, since the adapter is given a new list without
        // item-level change notices.
        adapter.notifyDataSetChanged()
    }

    /**
     * Gets the deal count popup.
     */
    private fun getPopup() = popupLazy.value

    /**
     * Init recycler view
     */
    private fun initRecyclerView() {
        // Keeps up to 20 recycled views of view type 100 in the pool instead of the default limit.
        mViewBinding.rvPriceList.recycledViewPool.setMaxRecycledViews(100, 20)
        mViewBinding.rvPriceList.layoutManager = LinearLayoutManager(mActivity)
        mViewBinding.rvPriceList.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(mActivity).setColorRes(
                R.color.dividerColor
            ).setWidth(UIUtil.dip2px(1f)).setPadding(UIUtil.dip2px(12f), UIUtil.dip2px(12f)).build()
        )
        adapter = DealStaticsAdapter(mActivity)
        mViewBinding.rvPriceList.adapter = adapter
    }

    /**
     * Init pie chart
     */
    private fun initChart() {
        val pieChart = mViewBinding.pieChart
        pieChart.setUsePercentValues(false)
        pieChart.description.isEnabled = false
        pieChart.isDrawHoleEnabled = false
        pieChart.setDrawCenterText(false)
        pieChart.isRotationEnabled = false
        pieChart.setHighlightPerTapEnabled(false)
        pieChart.setNoDataText(ResUtils.getString(R.string.empty_default))
        pieChart.setNoDataTextColor(ResUtils.getColorFromTop(R.color.dark_default_text_color))

        // A value of 2 swaps the legend dots so that up is green and down is red. Any other value,
        // including 0, gives up red and down green.
        var lineColorHk = SingleManager.getUserInfo().lineColorHk
        val upDrawable: Drawable
        val downDrawable: Drawable
        if (lineColorHk == 2) {
            upDrawable = ResUtils.getDrawable(mActivity, R.drawable.dot_green)
            downDrawable = ResUtils.getDrawable(mActivity, R.drawable.dot_red)
        } else {
            upDrawable = ResUtils.getDrawable(mActivity, R.drawable.dot_red)
            downDrawable = ResUtils.getDrawable(mActivity, R.drawable.dot_green)
        }
        mViewBinding.tvUpLegend.setCompoundDrawablesRelativeWithIntrinsicBounds(upDrawable, null, null, null)
        mViewBinding.tvDownLegend.setCompoundDrawablesRelativeWithIntrinsicBounds(downDrawable, null, null, null)
    }

    private fun initLandTitle() {
        mViewBinding.layoutTitle.titleContainer.setDoubleStatus(true)
        mViewBinding.layoutTitle.titleContainer.registerListener()
        // The second argument is 1 when params.flag is 0, and 2 for any other flag.
        mViewBinding.layoutTitle.titleContainer.reSetChildState(params.tabType, if (params.flag == 0) 1 else 2)
        mViewBinding.layoutTitle.titleContainer.setChangeListener(this)
    }

    /**
     * Init pie chart data
     */
    private fun updatePieChart(data: DealStaticsData?) {
        // With null data, the counts and chart keep whatever they last showed.
        if (data == null) {
            return
        }
        mViewBinding.tvBidCount.text = DealTextFormatter.formatBidCount(data)
        mViewBinding.tvAskCount.text = DealTextFormatter.formatAskCount(data)
        mViewBinding.tvBothCount.text = DealTextFormatter.formatBothCount(data)
        //prepare data for pie chart
        val buy = PieEntry(data.totalBidCount.toFloat())
        val sell = PieEntry(data.totalAskCount.toFloat())
        val unknown = PieEntry(data.totalBothCount.toFloat())
        // The order buy, sell, unknown must match the color list below: the fall color for bids,
        // the app price color for asks, and flat for both.
        val entries = listOf(buy, sell, unknown)

        val dataSet = PieDataSet(entries, null)
        //set color
        val colors = listOf(
            WeixinOpener.getFallColor(),
            WeixinOpener.getAppPriceColor(),
            ResUtils.getColorFromTop(R.color.flat)
        )
        dataSet.colors = colors
        dataSet.setDrawValues(false)

        val pieChartData = PieData(dataSet)
        val pieChart = mViewBinding.pieChart
        pieChart.data = pieChartData
        //reset selected value
        pieChart.highlightValues(null)
        pieChart.invalidate()
        pieChart.legend.isEnabled = false
        // The center placeholder appears only when all three totals are zero, e.g. 0/0/0. Any
        // nonzero count, such as 5/0/0, draws slices without center text.
        pieChart.setDrawCenterText(
            data.totalAskCount == 0L && data.totalBidCount == 0L && data.totalBothCount == 0L
        )
        pieChart.centerText = ResUtils.getString(R.string.empty_default)
        pieChart.setCenterTextColor(ResUtils.getColorFromTop(R.color.dark_default_text_color))
    }

    /**
     * The refresh spinner is stopped only when dealCount is zero. Otherwise it keeps spinning
     * until a later status change finds it idle.
     */
    private fun finishRefreshIfIdle() {
        if (mViewModel.dealCount != 0) {
            return
        }
        mViewBinding.refreshLayout.finishRefresh()
    }

    override fun initViewModel(): TickDealViewModel {
        // Scoped to the activity, so this fragment shares the same view model, and therefore the
        // same params and LiveData, with any other fragment of that activity that asks for it.
        return ViewModelProvider(mActivity)
            .get(TickDealViewModel::class.java)
    }


    override fun initBaseView(view: View) {
        super.initBaseView(view)
        params = mViewModel.dealStaticsParams
        initChart()
        initLandTitle()
        initRecyclerView()
        mViewBinding.refreshLayout.setOnRefreshListener {
            mViewModel.watchDealStatics()
        }
        // Pull-to-refresh is enabled only while the app bar is fully expanded. Any collapse gives
        // a negative offset and turns it off.
        mViewBinding.appBarLayout.addOnOffsetChangedListener { appBarLayout, offset ->
            mViewBinding.refreshLayout.setEnableRefresh(offset >= 0)
        }
        // The tip is shown only for a US stock when the user lacks the US nation permission but
        // isAllUSQuoteAccess is true. Every other combination hides it.
        if (mViewModel.stock.isUSStock() && !SingleManager.getUserInfo()
                .hasUsNationPermission() && SingleManager.getUserInfo().isAllUSQuoteAccess
        ) {
            mViewBinding.layoutUsNationTip.visibility = View.VISIBLE
        } else {
            mViewBinding.layoutUsNationTip.visibility = View.GONE
        }
        mViewBinding.tvUsQuoteLink.setOnClickDebounced {
            CommonWebViewActivity.open(
                context,
                "",
                HttpDomainPath.buildWebUrl("/transaction/marketing/quotes.html#/index?market=us&levelType=1")
            )
        }
        // The initial label comes from deal_count_20, while the popup marks values[0] as selected.
        // The two only agree if that array entry matches this string.
        mViewBinding.tvDealCount.text = ResUtils.getString(R.string.deal_count_20)
        mViewBinding.tvDealCount.setOnClickListener { view: View? ->
            getPopup().showAsDropDown(view)
        }
    }

    /**
     * A state outside 0..5, e.g. 7, leaves the page state unchanged. A flag of 1 gives refreshMode
     * 0, and any other flag gives 1. A request is sent in every case.
     */
    override fun onStateChanged(state: Int, flag: Int) {
        //parameter for loading
        if (state in 0..5) {
            params.setPageState(state)
        }
        params.refreshMode = if (flag == 1) 0 else 1
        mViewModel.watchDealStatics()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed, while
        // the activity-scoped view model lives on.
        mViewModel.dealStaticsData.observe(
            viewLifecycleOwner,
            Observer {
                updateData(it)
            })
        mViewModel.dealStaticsStatus.observe(
            viewLifecycleOwner,
            Observer {
                finishRefreshIfIdle()
            })
        // Only an explicit true starts a fetch. False or null is ignored.
        mViewModel.quoteReady.observe(viewLifecycleOwner, Observer { ready ->
            if (ready == true) {
                mViewModel.watchDealStatics()
            }
        })
        mViewModel.dealExchangeFlag.observe(
            viewLifecycleOwner, Observer {
                // When the title container reports it was disabled, the page state is reset to 0
                // before the new request. Otherwise params is left as is, and the fetch runs
                // either way.
                if (mViewBinding.layoutTitle.titleContainer.disable(it.stateCode, it.message, it.flag)) {
                    params.setPageState(0)
                }
                mViewModel.watchDealStatics()
            }
        )
    }
}
