/*
 * Shows a current price as text, with its colour and a left arrow drawable showing the direction
 * of change. setData reads a stock QuoteInfo and setCryptoData reads its crypto quote data. Both
 * pick the rise arrow for a positive change, the fall arrow for a negative one, and no arrow for
 * zero or a missing change. Both show a default string in the flat colour when there is nothing to
 * read.
 */
package com.fentalor.stock.module.quote.view.stockdetail

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.fentalor.stock.R
import com.fentalor.stock.utils.ResUtils
import com.yx.basic.common.SingleManager
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import format.QuoteFormatter
import app.lorrerel.QuoteTextHelper

class StockPriceView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet?,
) : AppCompatTextView(context,attr) {
    //现价涨跌箭头
    private val riseDrawable: Drawable   //上涨箭头
    private val fallDrawable: Drawable   //下跌箭头
    init {
        // Both arrows are chosen once, at construction, from the user's colour setting:
        // lineColorHk 2 gives a green rise arrow and a red fall arrow, and any other value gives
        // the reverse, so a later change of setting needs a new view.
        val color = SingleManager.getUserInfo().lineColorHk
        val riseRes = if (color == 2) R.drawable.ic_price_rise_green else R.drawable.ic_price_rise_red
        val fallRes = if (color == 2) R.drawable.ic_price_fall_red else R.drawable.ic_price_fall_green
        riseDrawable = ResUtils.getTopDrawable(riseRes)
        fallDrawable = ResUtils.getTopDrawable(fallRes)
    }
    fun setData(quoteInfo: QuoteInfo?) {
        quoteInfo?.let {
            QuoteFormatter.setTextIfChanged(this, QuoteTextHelper.getNowPriceDisplayText(quoteInfo))
            setTextColor(QuoteTextHelper.getNowPriceColor(quoteInfo))
            when {
                (quoteInfo.quote_data?.change ?: 0.0) > 0 -> {
                    setCompoundDrawablesWithIntrinsicBounds(riseDrawable, null, null, null)
                }

                (quoteInfo.quote_data?.change ?: 0.0) < 0 -> {
                    setCompoundDrawablesWithIntrinsicBounds(fallDrawable, null, null, null)
                }

                else -> {
                    setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                }
            }
        } ?: {
            // Reached only when quoteInfo is null, since the let block ends in Unit; the trailing
            // () invokes this lambda.
            setText(R.string.stock_value_default)
            setTextColor(
                ResUtils.getColorFromTop(R.color.flat)
            )
        }()
    }

    fun setCryptoData(data: QuoteInfo?) {
        data?.cryptos_quote_data?.let {
            QuoteFormatter.setTextIfChanged(this, it.now)
            setTextColor(QuoteTextHelper.getCryptosChangeSign(data))
            // The change arrives as a string here; a null or unparseable value counts as 0.0 and
            // shows no arrow.
            val change = it.change?.toDoubleOrNull() ?: 0.0
            when {
                change > 0 -> {
                    setCompoundDrawablesWithIntrinsicBounds(riseDrawable, null, null, null)
                }

                change < 0 -> {
                    setCompoundDrawablesWithIntrinsicBounds(fallDrawable, null, null, null)
                }

                else -> {
                    setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                }
            }
        } ?: {
            // Runs when data or its cryptos_quote_data is null.
            setText(R.string.stock_value_default)
            setTextColor(
                ResUtils.getColorFromTop(R.color.flat)
            )
        }()
    }
}
