/*
 * Stock search screen that lets the user pick a stock from the Hong Kong market, the US market, or
 * both. Market tabs and fragments are built from the user's intraday-account status, and mMarket
 * tracks the selected tab. Each text change or tab switch calls doSearch. doSearch cancels any
 * running request through disposable, then queries the quote stream for the current keyword in
 * mMarket alone. Responses go through updateList into stockList, which the adapter shows. Tapping
 * a row posts a StockHolder on the RxBus and finishes the activity.
 */
package com.fentalor.stock.module.trade.order

import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityDailyMarginStockSearchBinding
import com.fentalor.stock.module.information.adapter.FragmentAdapter
import com.fentalor.stock.module.quote.market.DailyMarginStockFragment
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.SimpleTextWatcher
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.base.BaseFragment
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.SingleNextObserver
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.stream.StocksStream

import app.ui.event.StockHolder

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

import java.util.concurrent.TimeUnit

class DailyMarginStockSearchActivity : BaseBindActivity<ActivityDailyMarginStockSearchBinding>() {

    companion object {
        /**
         * Intent extra name for the starting market; initBaseData reads it and falls back to "hk"
         * when it is absent.
         */
        const val KEY_MARKET = "key_market"

    }

    /**
     * Subscription of the latest search request; doSearch disposes it to cancel an unfinished
     * request, and onDestroy disposes it on teardown.
     */
    private var disposable: Disposable? = null
    private val searchKeyEt by lazy { findViewById<EditText>(R.id.search_key_et) }
    private val searchClearIv by lazy { findViewById<ImageView>(R.id.search_clear_iv) }
    private val searchCancelTv by lazy { findViewById<TextView>(R.id.search_cancel_tv) }
    private val searchContentLayout by lazy { findViewById<LinearLayout>(R.id.search_content_layout) }
    private val searchRecyclerView by lazy { findViewById<RecyclerView>(R.id.search_recycler_view) }
    private val searchEmptyView by lazy { findViewById<View>(R.id.search_empty) }

    private lateinit var mAdapter: DailyMarginSearchAdapter
    /**
     * Result list handed to the adapter; updateList and the empty-text branch clear and refill it,
     * and onItemClick indexes into it.
     */
    private val stockList: MutableList<Stock> = ArrayList()
    /**
     * Market passed as the only filter to each search; it comes from the intent, then
     * onPageSelected overwrites it.
     */
    private lateinit var mMarket: String

    override fun initBaseData() {
        super.initBaseData()
        mMarket = intent.getStringExtra(KEY_MARKET) ?: "hk"
    }

    override fun initBaseView() {
        super.initBaseView()

        val fragmentList: List<BaseFragment>
        val tabList: Array<String?>
        // Intraday accounts in both markets give two tabs (hk, us). An hk-only account gives an hk
        // tab. Every other case, including neither, gives a single us tab.
        if (SingleManager.getUserInfo().isIntradayAccount("hk") &&
            SingleManager.getUserInfo().isIntradayAccount("us")
        ) {
            fragmentList = listOf(
                DailyMarginStockFragment.newInstance("hk"),
                DailyMarginStockFragment.newInstance("us")
            )
            tabList = arrayOfNulls(2)
            tabList[0] = ResUtils.getString(R.string.hk_stock)
            tabList[1] = ResUtils.getString(R.string.us_stock)
        } else if (SingleManager.getUserInfo().isIntradayAccount("hk")) {
            fragmentList = listOf(DailyMarginStockFragment.newInstance("hk"))
            tabList = arrayOfNulls(1)
            tabList[0] = ResUtils.getString(R.string.hk_stock)
        } else {
            fragmentList = listOf(DailyMarginStockFragment.newInstance("us"))
            tabList = arrayOfNulls(1)
            tabList[0] = ResUtils.getString(R.string.us_stock)
        }

        mViewBinding.viewPager.adapter = FragmentAdapter(supportFragmentManager, fragmentList)
        mViewBinding.tabLayout.setViewPager(mViewBinding.viewPager, tabList)
        // Any starting market other than "hk" selects tab index 1; "hk" selects index 0.
        mViewBinding.tabLayout.currentTab = if ("hk" != mMarket) 1 else 0
        mViewBinding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(pos: Int, posOffset: Float, posOffsetPixels: Int) {

            }

            override fun onPageSelected(pos: Int) {
                // Page 0 maps to "hk" and every other index to "us".
                mMarket = if (pos == 0) "hk" else "us"
                // Hides the previous market's results; updateList shows the list again once the
                // new response arrives.
                searchRecyclerView.visibility = View.GONE
                // Repeats the search with whatever text is in the box, now scoped to the new
                // market.
                doSearch(searchKeyEt.text.toString())
            }

            override fun onPageScrollStateChanged(state: Int) {


            }
        })
        searchClearIv.setOnClickListener { view -> onClearClick(view) }
        searchCancelTv.setOnClickListener { view -> onCancelClick(view) }
        searchKeyEt.onFocusChangeListener = View.OnFocusChangeListener { view, b ->
            onFocusChange(
                view,
                b
            )
        }
        searchKeyEt.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Non-empty text shows the clear button and results area and searches. Empty text
                // hides them and empties the list without sending a request.
                if (!TextUtils.isEmpty(s)) {
                    searchClearIv.visibility = View.VISIBLE
                    searchContentLayout.visibility = View.VISIBLE
                    doSearch(s.toString())
                } else {
                    searchClearIv.visibility = View.GONE
                    searchContentLayout.visibility = View.GONE
                    stockList.clear()
                    mAdapter.setDataList(stockList)
                    mAdapter.notifyDataSetChanged()
                }
            }
        })

        searchRecyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = DailyMarginSearchAdapter(this)
        searchRecyclerView.adapter = mAdapter
        mAdapter.setOnItemClickListener { position, item ->

            onItemClick(
                position,
                item
            )
        }
    }

    private fun onFocusChange(view: View?, isFocus: Boolean) {
        searchCancelTv.visibility = if (isFocus) View.VISIBLE else View.GONE

    }

    private fun showEmptyView() {
        searchEmptyView.visibility = View.VISIBLE
        searchRecyclerView.visibility = View.GONE
    }

    private fun showRecyclerView() {
        searchEmptyView.visibility = View.GONE
        searchRecyclerView.visibility = View.VISIBLE
    }

    /**
     * The row is read from stockList by position, not from the item argument. The bounds check
     * skips positions outside the current list.
     */
    private fun onItemClick(pos: Int, item: Stock?) {
        if (pos >= 0 && pos < stockList.size) {
            val stock = stockList[pos]
            SingleManager.getRxBus().post(StockHolder(stock))
            finish()
        }

    }


    private fun onClearClick(v: View?) {
        searchKeyEt.setText("")
    }

    /**
     * Clearing the text runs the watcher's empty branch. Dropping focus hides this cancel button
     * through onFocusChange, and the keyboard is then dismissed.
     */
    private fun onCancelClick(v: View?) {
        searchKeyEt.setText("")
        searchKeyEt.clearFocus()
        val imm: InputMethodManager =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(
            searchKeyEt.getWindowToken(),
            InputMethodManager.HIDE_NOT_ALWAYS
        )

    }

    /**
     * @param keyword 正在搜索的关键字，并非搜索结果
     */
    private fun doSearch(keyword: String) {
        // A call whose keyword no longer matches the search box is dropped, so only the latest
        // typed text is searched.
        if (!TextUtils.equals(keyword, searchKeyEt.text.toString())) {
            //user have inputed new keyword, not the keyword
            return
        }
        // The adapter keyword is what onSuccess compares against to spot responses for an older
        // keyword.
        mAdapter.setKeyword(keyword)
        // If a previous request is still live, it is cancelled and the new subscription waits 200
        // ms. For example, typing "a" then "b" quickly cancels the "a" request and starts the "ab"
        // request 200 ms later; with nothing in flight, the delay is 0.
        var delay = 0
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
            delay = 200
        }
        // The request uses the keyword and mMarket as the single market; the remaining arguments
        // are fixed values.
        val stream = QuoteManager.buildStocksStream(
            keyword,
            0,
            50,
            arrayOf(mMarket),
            null,
            intArrayOf(1),
            2
        )
        QuoteModelHelper.getQuoteManager().requestStream(stream).delaySubscription(
            delay.toLong(), TimeUnit.MILLISECONDS
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleNextObserver<StocksStream>() {
                // Saving the Disposable here lets the next doSearch or onDestroy cancel this
                // request.
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    disposable = d
                }

                override fun onSuccess(stocksStream: StocksStream) {
                    super.onSuccess(stocksStream)
                    if (stocksStream.isSuccessed) {
                        // A successful response for a keyword other than the adapter's current
                        // one, or with null stocks, is shown as an empty result.
                        if (stocksStream.keyword == mAdapter.keyword && stocksStream.stocks != null) {
                            val list: MutableList<Stock> = ArrayList()
                            // Copies the stocks into a new list before handing it to updateList.
                            for (stock in stocksStream.stocks) {
                                list.add(stock)
                            }
                            updateList(list)
                        } else {
                            updateList(null)
                        }
                    } else {
                        updateList(null)
                        // A failed response always empties the list. A toast appears only when an
                        // error object is present and its code differs from 806000.
                        if (stocksStream.error != null && stocksStream.error.errorCode != 806000) {
                            Tip.showCopiedToast(R.string.network_error_try_again)
                        }
                    }
                }

                // A thrown error shows the toast but leaves the current list and views untouched.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    Tip.showCopiedToast(R.string.network_error_try_again)
                }

            })
    }

    override fun onDestroy() {
        // Disposing first stops a pending search from calling back into views of a destroyed
        // activity.
        disposable?.dispose()
        super.onDestroy()
    }

    /**
     * The parameter holds the result stocks despite its name; null clears the list. When the
     * adapter then reports zero items, the empty view replaces the list.
     */
    private fun updateList(keyword: List<Stock?>?) {
        stockList.clear()
        if (keyword != null) {
            stockList.addAll(keyword as Collection<Stock>)
        }
        mAdapter.setDataList(stockList)
        if (mAdapter.itemCount == 0) {
            showEmptyView()
        } else {
            showRecyclerView()
        }
    }
}
