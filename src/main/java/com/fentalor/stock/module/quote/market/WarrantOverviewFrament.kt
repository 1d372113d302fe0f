/*
 * Shows a Hong Kong warrant market overview built around the hk/HSI stock: its realtime quote,
 * warrant turnover, capital flow, top lists and the bull/bear outstanding distribution.
 * refreshData clears the shared CompositeDisposable, then restarts the one-shot REST loads and the
 * realtime quote stream. It runs on pull-to-refresh and whenever the fragment becomes visible, and
 * hiding the fragment clears the disposables. Four requests merge into one observer, which sends
 * each response to the matching view by the runtime type of its data. A second chain fetches the
 * latest outstanding date and then the bull/bear ratios for that date.
 */
package com.fentalor.stock.module.quote.market

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentWarrantOverviewBinding
import com.fentalor.stock.module.quote.api.MarketLoader
import com.fentalor.stock.module.quote.api.response.PearBullOutstandingResponse
import com.fentalor.stock.module.quote.api.response.WarrantAmount
import com.fentalor.stock.module.quote.api.response.WarrantCapflow
import com.fentalor.stock.module.quote.warrant.WarrantActivity
import com.fentalor.stock.module.quote.warrant.WarrantBrokerScoreActivity
import com.fentalor.stock.module.quote.warrant.api.WarrantLoader
import com.fentalor.stock.module.quote.warrant.api.bean.OutStandingRangesResponse
import com.fentalor.stock.module.quote.warrant.api.bean.OutStandingResponse
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantTopResponse
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.utils.setOnClickDebounced
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.basic.utils.DateUtil
import com.yx.basic.utils.log.quoteaccess.QuoteAccessTracker
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.stream.RealtimeStream
import format.QuoteFormatter
import com.trello.rxlifecycle4.android.FragmentEvent
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import observer.ResponseObserver
import kotlin.math.pow

class WarrantOverviewFrament : BaseBindFragment<FragmentWarrantOverviewBinding>() {

    private val marketLoader: MarketLoader by lazy { MarketLoader() }
    private val warrantLoader: WarrantLoader by lazy { WarrantLoader() }

    /**
     * Fixed security used both for the realtime quote and as the underlying for the top-list and
     * outstanding queries; views receive it as the joined key "hkHSI".
     */
    private val stock = Stock.newStock("hk", "HSI")

    /**
     * Holds the quote stream and the merged REST subscription so a refresh or hide can cancel
     * them; the outstanding range chain is not added here and is bound only until DESTROY.
     */
    private val disposables = CompositeDisposable()

    private fun refreshData() {
        // Clearing first stops the previous stream and requests, so repeated refreshes do not
        // stack duplicate subscriptions.
        disposables.clear()
        loadOverviewData()
        subscribeRealtimeQuote()
    }

    private fun subscribeRealtimeQuote() {
        val quotePermission = SingleManager.getUserInfo().getQuotePermission(stock.market)
        // The third argument is true only when permission is above 1 and pay-pre-times is off; for
        // example, permission 2 without pay-pre-times gives true.
        val realTimeStream = QuoteManager.buildRealtimeStream(stock, 0, quotePermission > 1 && !SingleManager.getFeatureStrategy().isPayPreTimes(), quotePermission)
        // Permission 0 uses the delayed-quote frequency, 1 uses 0, and any other level uses the
        // resend frequency; pay-pre-times then forces the delay to 0 regardless.
        val freq = if (quotePermission == 0) {
            GlobalSettingManager.get().getDelayQuoteRealtimeFreq()
        } else if (quotePermission == 1) {
            0
        } else {
            GlobalSettingManager.get().getQuoteResendFreq()
        }
        val delayMillisecond = if (SingleManager.getFeatureStrategy().isPayPreTimes()) 0 else freq
        disposables.add(
            QuoteModelHelper.getQuoteManager()
                .beginWatchStream(realTimeStream, delayMillisecond)
                .filter { it.isDataSource and it.isSuccessed }
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ it: RealtimeStream ->
                    mViewBinding.quoteView.setQuoteData(it.singleInfo)
                    // Feeds the live price to the distribution view as well, so it follows the
                    // quote and not only the REST snapshot.
                    mViewBinding.outstandingDistributionView.updateNowPrice(it.singleInfo)
                    QuoteAccessTracker.track("Market-Warrants")
                }, { it.printStackTrace() })
        )
    }

    private fun loadOverviewData() {
        mViewBinding.apply {
            // Errors are delayed until every source finishes, so one failing request does not cut
            // off the others; doFinally ends the refresh spinner on completion, error or disposal,
            // and unsuccessful responses are silently dropped.
            Observable.mergeArrayDelayError(
                marketLoader.queryWarrantAmount("hk"),
                marketLoader.queryWarrantCapflow("hk"),
                marketLoader.queryCBBCTop(stock.market, stock.code, 0),
                warrantLoader.queryWarrantTopInfo(stock.market, stock.code, 0)
            )
                .compose(bindToLifecycle())
                .doFinally { refreshLayout.finishRefresh() }
                .filter { it.isSuccess }
                .subscribe(object : ResponseObserver<BaseResponse<*>>() {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        // Registering the disposable lets refreshData and a hide cancel requests
                        // still in flight.
                        disposables.add(d)
                    }
                    override fun onNext(t: BaseResponse<*>) {
                        super.onNext(t)
                        // The merged stream is typed BaseResponse<*>, so the payload's class
                        // decides which view receives it; any other type is ignored.
                        when (t.data) {
                            is WarrantAmount -> {
                                warrantAmountView.setData(t.data as WarrantAmount)
                            }
                            is WarrantTopResponse -> {
                                warrantTopView.bindData(t.data as WarrantTopResponse, "${stock.market}${stock.code}")
                            }
                            is WarrantCapflow -> {
                                capflowView.setData(t.data as WarrantCapflow)
                            }
                            is PearBullOutstandingResponse -> {
                                outstandingDistributionView.updateOutstanding((t.data as? PearBullOutstandingResponse)?.apply {
                                    // Sets index to true on the response before handing it to the
                                    // view.
                                    index = true
                                }, "${stock.market}${stock.code}")
                            }
                        }
                    }
                })
            // Written inside flatMap on an io thread and read later in the main-thread subscriber,
            // so both stages share the date of the fetched range.
            var outStandingDate = 0L
            warrantLoader.getOutStandingRange(stock.code, stock.market)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap {
                    // Takes the first date in the list, or 0 when the data, the list or its
                    // contents are absent.
                    outStandingDate =
                        (it.data as OutStandingRangesResponse?)?.date?.let { dateValues ->
                            if (dateValues.isNotEmpty()) dateValues[0] else 0L
                        } ?: 0L
                    warrantLoader.getOutStanding(
                        stock.code,
                        stock.market,
                        10000 / 10.0.pow((it.data as OutStandingRangesResponse).priceBase),
                        outStandingDate
                    )
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    outstandingDistributionView.apply {
                        val realRatioBar = percentRatioBar
                        setRatioVisibility(View.VISIBLE)
                        realRatioBar.setPrefix(
                            getString(R.string.warrant_type_one),
                            getString(R.string.warrant_type_two)
                        )
                        // The up and down change colours give the bull and bear segments the same
                        // palette as rising and falling prices.
                        realRatioBar.setBuyColor(QuoteFormatter.getColorForChange(1.0))
                        realRatioBar.setSellColor(QuoteFormatter.getColorForChange(-1.0))
                        realRatioBar.setData(
                            (it.data as OutStandingResponse).bullRatio,
                            (it.data as OutStandingResponse).bearRatio
                        )
                        // Reformats the 14-digit yyyyMMddHHmmss stamp to its yyyy-MM-dd part,
                        // prefixed by the localized last-update label.
                        updateDate =
                            ResourceUtil.getStringFromTop(R.string.last_update_time) + ": " + DateUtil.changeDateFormat(
                                outStandingDate.toString(),
                                "yyyyMMddHHmmss",
                                "yyyy-MM-dd"
                            )
                    }
                }, { it.printStackTrace() })
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_warrant_overview
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mViewBinding.apply {
            refreshLayout.setOnRefreshListener { refreshData() }
            entryLayout.warrantEntry.setOnClickDebounced {
                // Opens the warrant list for market hk; the other arguments are passed through as
                // written.
                WarrantActivity.launch(mActivity, null, "hk", null, 0, 4, true)
            }
            entryLayout.brokerScoreEntry.setOnClickDebounced {
                mActivity.startActivity(Intent(mActivity, WarrantBrokerScoreActivity::class.java))
            }
            // The broker score entry stays visible only when the feature strategy supports
            // MARKET_WARRANT_SCORE.
            if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKET_WARRANT_SCORE)) {
                entryLayout.brokerScoreEntry.visibility = View.GONE
            }
        }
        mViewBinding.capflowView.binding.netFlowEntry.setOnClickDebounced {
            WarrantNetFlowActivity.start(mActivity)
        }
    }

    override fun onVisibleChange(isVisible: Boolean) {
        super.onVisibleChange(isVisible)
        // Becoming visible reloads everything; hiding cancels the stream and pending merged
        // requests, but not the outstanding range chain.
        if (isVisible) refreshData() else disposables.clear()
    }

    override fun keepContentView(): Boolean {
        return true
    }
}
