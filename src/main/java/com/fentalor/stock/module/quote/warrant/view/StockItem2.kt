/*
 * Shows a stock's name, code, price, signed change and rate of change, with a mark on hye when
 * quotes are delayed. bindRealtimeData fills and colours the price fields from a stream, then
 * hands the stream's stock to setStockInfo, which stores it in mStock. For a Hong Kong index, both
 * paths end in hideHKIndex, which blanks the figures.
 */
package com.fentalor.stock.module.quote.warrant.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ItemStockInfo2Binding
import com.fentalor.stock.utils.ResUtils
import com.yx.basic.common.SingleManager
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.stream.RealtimeStream
import format.QuoteFormatter
import format.SecuIdChecker
import java.util.Locale

class StockItem2 : ConstraintLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        // Reading root makes the lazy binding inflate now, so the child views exist before any
        // bind call.
        binding.root
    }

    private val binding: ItemStockInfo2Binding by lazy {
        ItemStockInfo2Binding.inflate(LayoutInflater.from(context), this)
    }

    private var mStock: Stock? = null

    /**
     * Returns 0 when isHKIndexDelay holds; otherwise returns the user's permission for that
     * market.
     */
    private fun getUserQuoteLevel(market: String?, symbol: String?): Int {
        if (QuoteModelHelper.isHKIndexDelay(market, symbol)) {
            return 0
        }
        return SingleManager.getUserInfo().getQuotePermission(market)
    }

    /**
     * A level of 1 or below counts as delayed, so the 0 from getUserQuoteLevel gives true and a
     * level of 2 gives false.
     */
    private fun isUserDelayQuoteLevel(market: String?, symbol: String?): Boolean {
        var level = getUserQuoteLevel(market, symbol)
        return level <= 1
    }

    fun bindRealtimeData(mRealtimeQuoteData: RealtimeStream?) {
        if (SecuIdChecker.isHkIndex(mRealtimeQuoteData?.singleInfo?.stock)) {
            setStockInfo(mRealtimeQuoteData?.singleInfo?.stock)
            return
        }
        mRealtimeQuoteData?.let { stream ->
            val color = QuoteFormatter.getDayChangeColor(stream.singleInfo)
            // The mark shows if either the stream's own level or the user's level is 1 or below.
            binding.hye.visibility =
                if (stream.quoteLevel <= 1 || isUserDelayQuoteLevel(
                        stream.singleInfo?.stock?.market,
                        stream.singleInfo?.stock?.code
                    )
                )
                    VISIBLE
                else GONE
            binding.sio.text = QuoteFormatter.formatNowPrice(stream.singleInfo)
            binding.sio.setTextColor(color)
            binding.tcd.apply {
                visibility = VISIBLE
                text = QuoteFormatter.formatChangeSigned(stream.singleInfo)
                setTextColor(color)
            }
            binding.zok.apply {
                visibility = VISIBLE
                text = QuoteFormatter.formatRoc(stream.singleInfo)
                setTextColor(color)
            }
            // This runs last so that the name and code follow the stream's stock and mStock is
            // current for later null binds.
            stream.singleInfo?.run {
                setStockInfo(this.stock)
            }
        } ?: run {
            // With no stream, only the delay mark is refreshed, from the last stock bound.
            binding.hye.visibility =
                if (isUserDelayQuoteLevel(mStock?.market, mStock?.code))
                    VISIBLE else GONE
        }
    }


    private fun hideHKIndex() {
        binding.sio.text = "--"
        binding.sio.setTextColor(ResUtils.getColorFromTop(R.color.flat))
        // INVISIBLE rather than GONE keeps their space, so the row layout does not shift.
        binding.tcd.visibility = INVISIBLE
        binding.zok.visibility = INVISIBLE
        binding.hye.visibility =
            if (isUserDelayQuoteLevel(mStock?.market, mStock?.code))
                VISIBLE else GONE
    }

    fun setStockInfo(stock: Stock?) {
        mStock = stock
        stock?.let {
            binding.tex.text = it.name
            // Shows the code and the upper-cased market; for example, code "ABC" with market "us"
            // gives "ABC.US".
            binding.szo.text = "${it.code}.${it.market.uppercase(Locale.getDefault())}"
        }
        // mStock must be set before this call because hideHKIndex reads it for the delay mark.
        if (SecuIdChecker.isHkIndex(stock)) {
            hideHKIndex()
        }
    }
}
