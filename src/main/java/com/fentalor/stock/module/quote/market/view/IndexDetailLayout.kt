/*
 * Shows a summary for one index quote: name, current price, signed change, change rate, open, high
 * and low, plus a horizontal bar split into rising, unchanged and falling counts. The only public
 * entry is setQuoteData. When the quote is unavailable it writes placeholders and returns early.
 * Otherwise it sizes the bar through setPartStockDetail, then fills the text fields, using "--"
 * and the flat color when data is null. Each bar cell's share of the width comes from its count
 * divided by the total of the three counts.
 */
package com.fentalor.stock.module.quote.market.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.fentalor.stock.R
import com.fentalor.stock.databinding.LayoutIndexDetailBinding
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.utils.DensityUtils
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.utils.setOnClickDebounced
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import format.QuoteFormatter
import format.SecuIdChecker

class IndexDetailLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * The two-argument generated inflate attaches the layout's views directly to this
     * ConstraintLayout, and the first access happens in init.
     */
    private val binding: LayoutIndexDetailBinding by lazy {
        LayoutIndexDetailBinding.inflate(LayoutInflater.from(context), this)
    }

    init {
        // The debounced click on the name view always opens the detail screen for "hk"/"HSI",
        // whatever quote was last set.
        binding.dsn.setOnClickDebounced {
            StockDetailActivity.launcher.start(context, "hk", "HSI")
        }

    }

    private fun setPartStockDetail(data: QuoteInfo?) {
        val indexData = data?.quote_data?.indexData
        // A zero total falls to the else branch, so the weight divisions below never divide by
        // zero.
        if (indexData != null && indexData.rise_num + indexData.draw_num + indexData.fall_num > 0) {
            val sum = (indexData.rise_num + indexData.draw_num + indexData.fall_num).toFloat()
            val riseTextView = binding.drs.apply {
                setBackgroundColor(QuoteFormatter.getColorForChange(1.0))
                text = indexData.rise_num.toString()
                // Any nonzero count gets a 6dp minimum width so a tiny share stays visible, and a
                // zero count collapses to width 0.
                minWidth = if(indexData.rise_num==0) indexData.rise_num.toInt() else DensityUtils.dp2px(6f)
            }
            (riseTextView.layoutParams as LayoutParams).apply {
                //最小宽度6dp
                width = if (indexData.rise_num in 1..9) LayoutParams.WRAP_CONTENT else 0
                // Example: rise 30, draw 10, fall 60 gives sum 100 and weights 0.3, 0.1 and 0.6.
                // Counts from 1 to 9 wrap their content so the digit fits, while larger counts use
                // width 0 so the weight decides.
                horizontalWeight = indexData.rise_num / sum
            }.also {
                // The params are reassigned so the view is laid out again with the changed width
                // and weight.
                riseTextView.layoutParams = it
            }

            val drawTextView = binding.dwf.apply {
                setBackgroundColor(QuoteFormatter.getColorForChange(0.0))
                text = indexData.draw_num.toString()
                minWidth = if(indexData.draw_num==0) indexData.draw_num.toInt() else DensityUtils.dp2px(6f)
            }
            (drawTextView.layoutParams as LayoutParams).apply {
                //最小宽度6dp
                width = if (indexData.draw_num in 1..9) LayoutParams.WRAP_CONTENT else 0
                horizontalWeight = indexData.draw_num / sum
            }.also {
                drawTextView.layoutParams = it
            }
            val fullTextView = binding.uae.apply {
                setBackgroundColor(QuoteFormatter.getColorForChange(-1.0))
                text = indexData.fall_num.toString()
                minWidth = if(indexData.fall_num==0) indexData.fall_num.toInt() else DensityUtils.dp2px(6f)
            }
            (fullTextView.layoutParams as LayoutParams).apply {
                //最小宽度6dp
                width = if (indexData.fall_num in 1..9) LayoutParams.WRAP_CONTENT else 0
                horizontalWeight = indexData.fall_num / sum
            }.also {
                fullTextView.layoutParams = it
            }
        } else {
            // With no counts, the bar becomes a single empty dwf cell: it gets weight 1 and the
            // other two cells get weight 0 and no text.
            binding.dwf.text = ""
            binding.drs.apply {
                text = ""
                minWidth = 0
                (layoutParams as LayoutParams).apply {
                    width = 0
                    horizontalWeight = 0f
                }.also {
                    layoutParams = it
                }
            }

            binding.dwf.apply {
                (layoutParams as LayoutParams).apply {
                    width = 0
                    horizontalWeight = 1f
                }.also {
                    layoutParams = it
                }
            }

            binding.uae.apply {
                text = ""
                minWidth = 0
                (layoutParams as LayoutParams).apply {
                    width = 0
                    horizontalWeight = 0f
                }.also {
                    layoutParams = it
                }
            }

        }
    }

    fun setQuoteData(data: QuoteInfo?) {
        // In this case only the name, price, change and rate views are written. The bar, open,
        // high, low and tex keep their earlier values.
        if (SecuIdChecker.isQuoteUnavailable(data?.stock)) {
            binding.dsn.text = data?.stock?.name.orEmpty()
            binding.zen.text = "--"
            binding.szo.text = "--"
            binding.mac.text = "--"
            return
        }
        // The bar is updated before the texts. Null data reaches setPartStockDetail's empty-bar
        // branch.
        setPartStockDetail(data)
        if (data != null) {
            binding.dsn.text = data.stock.name
            binding.tex.apply {
                // tex is shown only when quote_level is 0.
                visibility = if (data.quote_level == 0) View.VISIBLE else View.GONE
            }
            binding.mb.text = QuoteFormatter.formatOpen(data)
            binding.hfq.text = QuoteFormatter.formatHigh(data)
            binding.pio.text = QuoteFormatter.formatLow(data)
        } else {
            binding.dsn.text = "--"
            binding.tex.apply {
                visibility = View.GONE
            }
            binding.mb.text = "--"
            binding.hfq.text = "--"
            binding.pio.text = "--"
        }
        // szo and mac are made visible on every call that gets past the unavailable check.
        binding.szo.apply {
            visibility = View.VISIBLE
        }
        binding.mac.apply {
            visibility = View.VISIBLE
        }
        if (data != null) {
            binding.zen.text = QuoteFormatter.formatNowPrice(data)
            binding.szo.apply {
                text = QuoteFormatter.formatChangeSigned(data)
                // The change and the rate share one color from getRocColor.
                setTextColor(QuoteFormatter.getRocColor(data))
            }
            binding.mac.apply {
                text = "(${QuoteFormatter.formatRoc(data)})"
                setTextColor(QuoteFormatter.getRocColor(data))
            }
        } else {
            binding.zen.text = "--"
            binding.szo.apply {
                text = "--"
                setTextColor(ResourceUtil.colorFromTop(R.color.flat))
            }
            binding.mac.apply {
                text = "--"
                setTextColor(ResourceUtil.colorFromTop(R.color.flat))
            }
        }
    }


}
