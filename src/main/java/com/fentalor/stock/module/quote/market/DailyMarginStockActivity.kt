/*
 * Shows daily margin stocks in two tabs, one fragment per market, under a banner and a
 * notification bar with one message. The start helper puts the market code in the intent, and the
 * lazy market property reads it back to choose the first tab shown. initBaseView ties the banner
 * to bannerList before loadBanner fetches slides, so each later response only refills that same
 * list and asks the banner to redraw. The banner is hidden when a fetch fails or returns nothing
 * and no earlier slides are held.
 */
package com.fentalor.stock.module.quote.market

import android.content.Context
import android.content.Intent
import android.view.View

import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityDailyMarginStockBinding
import com.fentalor.stock.module.information.adapter.FragmentAdapter
import com.fentalor.stock.module.quote.api.IPOLoader
import com.fentalor.stock.module.quote.api.bean.BannerData
import com.fentalor.stock.module.quote.api.response.BannerResponse
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.StockUtils2
import com.fentalor.stock.views.banner.CustomBanner
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.common.Global
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.http.api.user.bean.MessageStrategy
import com.yx.basic.model.http.api.user.response.MessageResponse
import com.yx.basic.model.http.engine.base.BaseResponse

class DailyMarginStockActivity : BaseBindActivity<ActivityDailyMarginStockBinding>() {
    /**
     * Falls back to the HK code when the extra is missing; being lazy, it is first read in
     * initBaseView when the tab is chosen.
     */
    private val market: String by lazy {
        intent.getStringExtra(KEY_MARKET) ?: HK_MARKET
    }

    private val banner by lazy {
        findViewById<CustomBanner<BannerData>>(R.id.banner)
    }

    /**
     * The same list instance is handed to the banner in setPages, so it is cleared and refilled
     * rather than reassigned.
     */
    private val bannerList = ArrayList<BannerData>()

    /**
     * A null or empty list hides the banner but leaves the earlier contents of bannerList as they
     * were.
     */
    private  fun setBanners(list: List<BannerData>?) {
        if (list.isNullOrEmpty()) {
            banner.visibility = View.GONE
            return
        }
        banner.visibility = View.VISIBLE
        bannerList.clear()
        bannerList.addAll(list)
        // With one slide, turning, swiping and the indicator are switched off; with two or more,
        // turning starts with an argument of 3000, swiping is allowed and the ordinary indicator
        // is shown.
        if (bannerList.size == 1) {
            banner.stopTurning()
            banner.setScroll(false)
            banner.setIndicatorStyle(CustomBanner.IndicatorStyle.NONE)
        } else {
            banner.startTurning(3000)
            banner.setScroll(true)
            banner.setIndicatorStyle(CustomBanner.IndicatorStyle.ORDINARY)
        }
        banner.notifyDataSetChanged()
    }

    private fun loadBanner() {
        IPOLoader().getBanner(114)
            .compose(bindToLifecycle())
            .subscribe(object : NextObserver<BaseResponse<BannerResponse>>() {
                // After a failure the banner stays visible only if slides from an earlier load are
                // still in bannerList.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    if (bannerList.isEmpty()) {
                        banner.visibility = View.GONE
                    }
                }

                override fun onNext(baseResponse: BaseResponse<BannerResponse>) {
                    super.onNext(baseResponse)
                    // A success with non-null data goes to setBanners, which handles a null or
                    // empty list itself; anything else uses the same hide-if-empty rule as
                    // onError.
                    if (baseResponse.isSuccess) {
                        val bannerResponse = baseResponse.data
                        if (bannerResponse != null) {
                            setBanners(bannerResponse.bannerList)
                            return
                        }
                    }
                    if (bannerList.isEmpty()) {
                        banner.visibility = View.GONE
                    }
                }
            })
    }

    override fun initBaseView() {
        super.initBaseView()
        // Registers the shared bannerList before any data arrives, so setBanners only needs to
        // call notifyDataSetChanged.
        banner.setPages(BannerPageFactory(), bannerList)

        banner.setOnPageStateChangeListener(object: CustomBanner.BannerPageStateListener<BannerData> {
            override fun onPageClick(position: Int, data: BannerData) {
             StockUtils2.showAdBanner(this@DailyMarginStockActivity, data.newsJumpType, data.stepUrl, data.newsId)
            }

            override fun onPageSelected(position: Int, data: BannerData?) {
            }
        })

        // The bar gets a single message built here, with its text taken from a string resource;
        // the line limit is 6 when the app language type is 3, and 2 otherwise.
        val responseMessage = MessageResponse.ResponseMessage()
        responseMessage.content = ResUtils.getStringFromTop(R.string.daily_margin_stock_tips)

        val customContent = MessageStrategy()
        customContent.clickClose = 0
        customContent.clickResult = 1
        customContent.maxLine = if (Global.getAppLangType() == 3) 6 else 2
        responseMessage.customContent = customContent
        mViewBinding.notificationBar.setMarqueeDatasList(listOf(responseMessage))
        mViewBinding.notificationBar.setBackgroundResource(R.color.notification_bar_bg_color)
        // The fragment order fixes the tab indices: HK is 0 and US is 1, which matches the titles
        // array and the currentTab choice below.
        val adapter = FragmentAdapter(
            supportFragmentManager, listOf(DailyMarginStockFragment.newInstance(HK_MARKET),
            DailyMarginStockFragment.newInstance(US_MARKET)
        ))

        mViewBinding.vpStock.adapter = adapter
        mViewBinding.tabLayout.setViewPager(mViewBinding.vpStock, arrayOf(ResUtils.getStringFromTop(R.string.hk_stock), ResUtils.getStringFromTop(R.string.us_stock)))
        // Any market other than the HK code, not only the US one, selects the second tab.
        mViewBinding.tabLayout.currentTab = if(market == HK_MARKET) 0 else 1

        // Called last, so the banner's pages and click listener are already set when a response
        // arrives.
        loadBanner()
    }


    companion object{
        const val KEY_MARKET  = "key_market"

        private const val HK_MARKET = "hk"

        private const val US_MARKET = "us"

        @JvmStatic
        fun start(context: Context, market: String) {
            // Only the market string is passed; the activity reads it back under KEY_MARKET.
            val intent = Intent(context, DailyMarginStockActivity::class.java)
            intent.putExtra(KEY_MARKET, market)
            context.startActivity(intent)

        }
    }
}
