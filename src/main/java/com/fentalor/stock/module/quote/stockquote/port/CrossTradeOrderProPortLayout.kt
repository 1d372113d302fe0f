/*
 * Fills the floating data panel shown in portrait mode while the crosshair sits on a chart. One
 * table is used for a K-line candle and another for a time-sharing point. Each setter calls the
 * base class first and stops if mStock is null. It then shows its own table, hides the other one,
 * and writes values into rows by fixed index. Each index is tied to a metric, so the row order in
 * the layout must match. Rows are then hidden or shown by market and instrument type. The same
 * view is refilled on every crosshair move, so visibility is set again on each call.
 */
package com.fentalor.stock.module.quote.stockquote.port

import android.content.Context
import android.util.AttributeSet
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.annotation.ColorInt
import com.fentalor.stock.R
import com.fentalor.stock.databinding.LayoutTradeOrderProCrossPortDataBinding
import com.fentalor.stock.module.quote.stockquote.views.BaseCrossFloatLayout
import com.fentalor.stock.module.quote.view.kline_chart.KLinePoint
import com.fentalor.stock.module.quote.view.ts_chart.TimeSharingCrossNode
import com.fentalor.stock.utils.ResourceUtils
import com.fentalor.stock.utils.StockUtils2
import com.fentalor.stock.utils.setGone
import com.fentalor.stock.utils.setVisible
import com.yx.basic.utils.Utils
import format.QuoteFormatter

class CrossTradeOrderProPortLayout : BaseCrossFloatLayout {

    private val binding: LayoutTradeOrderProCrossPortDataBinding by lazy { LayoutTradeOrderProCrossPortDataBinding.bind(this) }

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Casts without checking, so every child of the table must be a TableRow.
     */
    private fun TableLayout.getTableRow(index: Int): TableRow {
        return getChildAt(index) as TableRow
    }

    /**
     * The value is the row's second child. A color of -1 leaves the current text color as it is.
     * As an ARGB int, -1 is opaque white, so white cannot be set through this parameter.
     */
    private fun TableRow.setValue(text: String, @ColorInt color: Int = -1) {
        val textView = getChildAt(1) as TextView
        textView.text = text
        if (color != -1) {
            textView.setTextColor(color)
        }
    }

    override fun getLayoutId() = R.layout.layout_trade_order_pro_cross_port_data

    override fun setCrossKlineData(node: KLinePoint, index: Int) {
        super.setCrossKlineData(node, index)
        // With no stock, nothing is written and the panel keeps its previous values.
        if (mStock == null) {
            return
        }
        binding.layoutTimeHandicap.setGone(true)
        binding.layoutKlineHandicap.setGone(false)
        val table = binding.layoutKlineHandicap
        var row: TableRow
        row = table.getTableRow(0)
        // Open, high, close and low are colored by their difference from the previous close. For
        // example, open 10.5 with preClose 10 gives +0.5, which takes the rise color.
        row.setValue(
            Utils.reBuildNumWithoutZero(priceBase, node.open),
            StockUtils2.getPriceTextColor(node.open - node.preClose)
        )
        row = table.getTableRow(1)
        row.setValue(
            Utils.reBuildNumWithoutZero(priceBase, node.high),
            StockUtils2.getPriceTextColor(node.high - node.preClose)
        )
        row = table.getTableRow(2)
        row.setValue(
            Utils.reBuildNumWidthSign(priceBase, node.change),
            StockUtils2.getPriceTextColor(node.change)
        )
        row = table.getTableRow(3)
        row.setValue(
            Utils.reBuildNumWithoutZero(priceBase, node.close),
            StockUtils2.getPriceTextColor(node.close - node.preClose)
        )
        row = table.getTableRow(4)
        row.setValue(
            Utils.reBuildNumWithoutZero(priceBase, node.low),
            StockUtils2.getPriceTextColor(node.low - node.preClose)
        )
        row = table.getTableRow(5)
        row.setValue(
            QuoteFormatter.formatNumWithUnitKeep2Decimal(node.volume) + if (mStock?.isUSStockOpt == true) {
                ResourceUtils.getStringFromTop(R.string.option_unit)
            } else if (mStock.isCryptosCoin) {
                ""
            } else {
                ResourceUtils.getStringFromTop(R.string.stock_unit)
            }
        )

        row = table.getTableRow(6)
        row.setValue(QuoteFormatter.formatNumWithUnitKeep2Decimal(node.amount))

        row = table.getTableRow(7)
        // The change rate is shown with two decimals, a sign and a percent sign, and colored by
        // its own sign.
        row.setValue(Utils.reBuildNumWidthSign(2, node.roc) + "%", StockUtils2.getPriceTextColor(node.roc))

        // The turnover row is hidden for crypto but still filled.
        table.getTableRow(8).setGone(mStock.isCryptosCoin)
        table.getTableRow(8).setValue(Utils.reBuildNum(2, node.turnoverRate) + "%")

        // The post-market rows are hidden first on every call. They are shown again only for
        // isStmStock when mIsNotMinK is true, so they never linger from an earlier candle.
        table.getTableRow(9).setGone(true)
        table.getTableRow(10).setGone(true)

        // For US indices the amount row (6) is hidden. For HK indices the volume row (5) is
        // hidden.
        if (mStock.isUSStock) {
            table.getTableRow(6).setGone(mStock.isIndexStock)
        }

        if (mStock.isHKStock) {
            table.getTableRow(5).setGone(mStock.isIndexStock)
        }

        if (mStock.isStmStock && mIsNotMinK) {

            table.getTableRow(9).setGone(false)
            table.getTableRow(10).setGone(false)

            row = table.getTableRow(9)
            // Post-market volume is placed inside the unit_amount string template. Post-market
            // amount is formatted plainly.
            row.setValue(ResourceUtils.formatStringFromTop(R.string.unit_amount, QuoteFormatter.formatNumWithUnitKeep2Decimal(node.postVolume)))

            row = table.getTableRow(10)
            row.setValue(QuoteFormatter.formatNumWithUnitKeep2Decimal(node.postAmount))
        }
    }

    override fun setCrossTimeSharingData(node: TimeSharingCrossNode, index: Int) {
        super.setCrossTimeSharingData(node, index)
        if (mStock == null) {
            return
        }
        // Mirror of the K-line case: the time-sharing table is shown and the K-line table is
        // hidden.
        binding.layoutTimeHandicap.setVisible(true)
        binding.layoutKlineHandicap.setGone(true)

        val table = binding.layoutTimeHandicap

        // One color, taken from the change, is shared by price, change and change rate. For
        // example, a change of -0.2 colors all three as a fall.
        val color = StockUtils2.getPriceTextColor(node.change)
        var row: TableRow

        row = table.getTableRow(0)
        row.setValue(Utils.reBuildNumWithoutZero(priceBase, node.price), color)

        row = table.getTableRow(1)
        // The average has no color and uses reBuildNum rather than the WithoutZero variant used
        // for the price.
        row.setValue(Utils.reBuildNum(priceBase, node.average))

        row = table.getTableRow(2)
        row.setValue(Utils.reBuildNumWidthSign(priceBase, node.change), color)

        row = table.getTableRow(3)
        row.setValue(Utils.reBuildNumWidthSign(2, node.changeRate) + "%", color)

        row = table.getTableRow(4)
        row.setValue(
            QuoteFormatter.formatNumWithUnitKeep2Decimal(node.volume) + if (mStock?.isUSStockOpt == true) {
                ResourceUtils.getStringFromTop(R.string.option_unit)
            } else if (mStock.isCryptosCoin) {
                ""
            } else {
                ResourceUtils.getStringFromTop(R.string.stock_unit)
            }
        )

        row = table.getTableRow(5)
        row.setValue(QuoteFormatter.formatNumWithUnitKeep2Decimal(node.amount))

        // For US stocks the amount row (5) is hidden on indices. For US funds the volume row (4)
        // is hidden only when volume is exactly 0.0.
        if (mStock.isUSStock) {
            table.getTableRow(5).setGone(mStock.isIndexStock)
            if (mStock.isFundStock) {
                table.getTableRow(4).setGone(node.volume == 0.0)
            }
        }

        if (mStock.isHKStock) {
            // For HK indices the volume row (4) is hidden.
            table.getTableRow(4).setGone(mStock.isIndexStock)
        }
    }
}
