/*
 * Supplies the pankou panel's field layouts and routes its update callbacks. As in the other
 * panels, layoutModel picks one of seven lazily built, ordered arrays of QuoteFields ids from
 * type, subType and expanded. Most data and update callbacks pass this panel plus their own
 * arguments, in the same order, to the matching QuoteActions function. onVolumeUpdate and
 * onPriceUpdate instead write formatted fund values straight into the PankouData they receive.
 */
package quote.panel

import android.view.View
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import com.yx.quote.domainmodel.model.quote.data.secu.bean.ADRHStockData
import format.QuoteFormatter
import pankou.PankouData
import pankou.QuoteActions
import pankou.QuoteFields
import pankou.QuotePanel
import java.util.LinkedHashMap

/**
 * The only fields are the lazy arrays, so an instance keeps no per-quote state between callbacks.
 */
class PankouPanel : QuotePanel {

    // ==================== 模式字段映射 ====================

    /** 默认字段 */
    private val complexColumns: IntArray by lazy {
        // Twenty-one fields: SHARED_FIRST to SHARED_THIRD, STOCK_PANKOU_SHARED and PANKOU_FIRST to
        // PANKOU_SEVENTEENTH. The other arrays here reorder or split this set.
        intArrayOf(
            QuoteFields.SHARED_FIRST, QuoteFields.SHARED_SECOND, QuoteFields.PANKOU_FIRST, QuoteFields.PANKOU_SECOND, QuoteFields.PANKOU_THIRD,
            QuoteFields.PANKOU_FOURTH, QuoteFields.SHARED_THIRD, QuoteFields.STOCK_PANKOU_SHARED, QuoteFields.PANKOU_FIFTH, QuoteFields.PANKOU_SIXTH,
            QuoteFields.PANKOU_SEVENTH, QuoteFields.PANKOU_EIGHTH, QuoteFields.PANKOU_NINTH, QuoteFields.PANKOU_TENTH, QuoteFields.PANKOU_ELEVENTH,
            QuoteFields.PANKOU_TWELFTH, QuoteFields.PANKOU_THIRTEENTH, QuoteFields.PANKOU_FOURTEENTH, QuoteFields.PANKOU_FIFTEENTH, QuoteFields.PANKOU_SIXTEENTH,
            QuoteFields.PANKOU_SEVENTEENTH,
        )
    }

    /** type 为 3 且 subType 为 10 时的字段 */
    private val richColumns: IntArray by lazy {
        // Same twenty-one fields as complexColumns, with PANKOU_FIRST moved after PANKOU_FIFTH and
        // SHARED_THIRD moved after PANKOU_SIXTH.
        intArrayOf(
            QuoteFields.SHARED_FIRST, QuoteFields.SHARED_SECOND, QuoteFields.PANKOU_SECOND, QuoteFields.PANKOU_THIRD,
            QuoteFields.PANKOU_FOURTH, QuoteFields.STOCK_PANKOU_SHARED, QuoteFields.PANKOU_FIFTH, QuoteFields.PANKOU_FIRST, QuoteFields.PANKOU_SIXTH,
            QuoteFields.SHARED_THIRD, QuoteFields.PANKOU_SEVENTH, QuoteFields.PANKOU_EIGHTH, QuoteFields.PANKOU_NINTH, QuoteFields.PANKOU_TENTH,
            QuoteFields.PANKOU_ELEVENTH, QuoteFields.PANKOU_TWELFTH, QuoteFields.PANKOU_THIRTEENTH, QuoteFields.PANKOU_FOURTEENTH, QuoteFields.PANKOU_FIFTEENTH,
            QuoteFields.PANKOU_SIXTEENTH, QuoteFields.PANKOU_SEVENTEENTH,
        )
    }

    /** type 为 2 且未展开时的字段 */
    private val coreColumns: IntArray by lazy {
        // Fourteen fields; with the seven in slimColumns they cover all twenty-one with no
        // overlap.
        intArrayOf(
            QuoteFields.SHARED_FIRST, QuoteFields.SHARED_SECOND, QuoteFields.PANKOU_SECOND, QuoteFields.PANKOU_THIRD, QuoteFields.PANKOU_FOURTH,
            QuoteFields.STOCK_PANKOU_SHARED, QuoteFields.SHARED_THIRD, QuoteFields.PANKOU_NINTH, QuoteFields.PANKOU_TENTH, QuoteFields.PANKOU_FIFTEENTH,
            QuoteFields.PANKOU_SIXTEENTH, QuoteFields.PANKOU_FOURTEENTH, QuoteFields.PANKOU_SEVENTH, QuoteFields.PANKOU_EIGHTH,
        )
    }

    /** type 为 2 且展开时的字段 */
    private val slimColumns: IntArray by lazy {
        intArrayOf(
            QuoteFields.PANKOU_FIRST, QuoteFields.PANKOU_SIXTH, QuoteFields.PANKOU_FIFTH,
            QuoteFields.PANKOU_ELEVENTH, QuoteFields.PANKOU_TWELFTH, QuoteFields.PANKOU_THIRTEENTH, QuoteFields.PANKOU_SEVENTEENTH,
        )
    }

    /** type 不大于 1 且未展开时的字段 */
    private val leanColumns: IntArray by lazy {
        // Only six fields, and the other fifteen, including STOCK_PANKOU_SHARED, are in
        // expandedColumns. So collapsed type 1 shows fewer fields than collapsed type 2.
        intArrayOf(
            QuoteFields.SHARED_FIRST, QuoteFields.SHARED_SECOND, QuoteFields.PANKOU_SECOND,
            QuoteFields.PANKOU_THIRD, QuoteFields.PANKOU_FOURTH, QuoteFields.SHARED_THIRD,
        )
    }

    /** type 不大于 1 且展开时的字段 */
    private val expandedColumns: IntArray by lazy {
        intArrayOf(
            QuoteFields.STOCK_PANKOU_SHARED, QuoteFields.PANKOU_FIFTH, QuoteFields.PANKOU_ELEVENTH, QuoteFields.PANKOU_TWELFTH,
            QuoteFields.PANKOU_THIRTEENTH, QuoteFields.PANKOU_NINTH, QuoteFields.PANKOU_TENTH, QuoteFields.PANKOU_SEVENTEENTH,
            QuoteFields.PANKOU_FOURTEENTH, QuoteFields.PANKOU_FIFTEENTH, QuoteFields.PANKOU_SIXTEENTH,
            QuoteFields.PANKOU_SIXTH, QuoteFields.PANKOU_FIRST, QuoteFields.PANKOU_SEVENTH, QuoteFields.PANKOU_EIGHTH,
        )
    }

    override fun initModel() = complexColumns

    /**
     * Written as one when, so type 3 with a subType other than 10 returns the default explicitly,
     * and expanded is ignored for type 3. For example, (3, 10, any) gives richColumns, (3, 4, any)
     * and (5, 0, true) give complexColumns, and (-2, 0, false) gives leanColumns.
     */
    override fun layoutModel(type: Int, subType: Int, expanded: Boolean) =
        when {
            type == 3 -> if (subType == 10)
                richColumns
            else
                initModel()
            type == 2 -> if (expanded)
                slimColumns
            else
                coreColumns
            type <= 1 -> if (expanded)
                expandedColumns
            else
                leanColumns

            else -> initModel()
        }

    /**
     * Both processData overloads only forward to QuoteActions with this panel as the first
     * argument. The overload that runs depends on whether the caller holds ADRHStockData or a
     * QuoteInfo.
     */
    override fun processData(data: ADRHStockData, list: LinkedHashMap<*, *>): PankouData =
        QuoteActions.processData(this, data, list)

    override fun processData(
        info: QuoteInfo,
        list: LinkedHashMap<*, *>
    ) = QuoteActions.processData(this, info, list)

    override fun onQuoteUpdate(quote: QuoteInfo, result: PankouData) =
        QuoteActions.onQuoteUpdate(this, quote, result)

    /**
     * Despite its name, this sets the result's value to the formatted fund dividend of the quote
     * and sets no color.
     */
    override fun onVolumeUpdate(quote: QuoteInfo, result: PankouData) =
        result.setValue(QuoteFormatter.formatFundDividend(quote))

    /**
     * Writes the fund premium text and then its color into the same result, both taken from the
     * same quote.
     */
    override fun onPriceUpdate(quote: QuoteInfo, result: PankouData) {
        result.setValue(QuoteFormatter.formatFundPremium(quote))
        result.setValueColor(QuoteFormatter.getFundPremiumColor(quote))
    }

    override fun onOrderUpdate(quote: QuoteInfo, result: PankouData) =
        QuoteActions.onOrderUpdate(this, quote, result)

    /**
     * Takes result before quote, as onQuoteRefresh also does, and forwards them in that same
     * order.
     */
    override fun onTickUpdate(result: PankouData, quote: QuoteInfo) =
        QuoteActions.onTickUpdate(this, result, quote)

    override fun onDetailUpdate(quote: QuoteInfo, result: PankouData) =
        QuoteActions.onDetailUpdate(this, quote, result)

    override fun onQuoteRefresh(result: PankouData, quote: QuoteInfo) =
        QuoteActions.onQuoteRefresh(this, result, quote)

    /**
     * Forwards the arrow string unchanged; no quote is involved here.
     */
    override fun onCodeUpdate(result: PankouData, directionArrow: String) =
        QuoteActions.onCodeUpdate(this, result, directionArrow)

    /**
     * Passes the view v together with this panel to QuoteActions.
     */
    override fun showCeilFloorDialog(v: View) = QuoteActions.showCeilFloorDialog(this, v)
}
