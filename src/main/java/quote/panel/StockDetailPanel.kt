/*
 * Maps a layout type, subtype and expanded flag to the ordered QuoteFields ids shown by the stock
 * detail panel. Six lazily built arrays hold the orderings, and layoutModel returns one of them,
 * using initModel's fifteen-field default for unmatched types.
 */
package quote.panel

import pankou.QuoteFields
import pankou.QuotePanel

/**
 * 股票详情面板
 *
 * 根据布局返回盘口要显示的字段。
 */
class StockDetailPanel : QuotePanel {

    // ==================== 模式字段映射 ====================

    /** 默认字段 */
    private val fullColumns: IntArray by lazy {
        // Fifteen fields, and every other array here reorders or splits exactly this set.
        intArrayOf(
            QuoteFields.SHARED_FIRST, QuoteFields.SHARED_SECOND, QuoteFields.STOCK_FIRST, QuoteFields.STOCK_SECOND, QuoteFields.STOCK_PANKOU_SHARED,
            QuoteFields.STOCK_INDEX_FIRST, QuoteFields.SHARED_THIRD, QuoteFields.STOCK_THIRD, QuoteFields.STOCK_FOURTH,
            QuoteFields.STOCK_FIFTH, QuoteFields.STOCK_SIXTH, QuoteFields.STOCK_INDEX_SECOND, QuoteFields.STOCK_INDEX_THIRD,
            QuoteFields.STOCK_INDEX_FOURTH, QuoteFields.STOCK_INDEX_FIFTH,
        )
    }

    /** type 为 3 且 subType 为 10 时的字段 */
    private val mediumColumns: IntArray by lazy {
        // All fifteen default fields in a different order, chosen only for type 3 with subType 10.
        intArrayOf(
            QuoteFields.SHARED_FIRST, QuoteFields.SHARED_SECOND, QuoteFields.STOCK_FIRST, QuoteFields.STOCK_SECOND, QuoteFields.STOCK_PANKOU_SHARED,
            QuoteFields.STOCK_THIRD, QuoteFields.STOCK_INDEX_THIRD, QuoteFields.STOCK_INDEX_FOURTH, QuoteFields.STOCK_INDEX_FIRST,
            QuoteFields.SHARED_THIRD, QuoteFields.STOCK_FIFTH, QuoteFields.STOCK_INDEX_SECOND, QuoteFields.STOCK_SIXTH,
            QuoteFields.STOCK_FOURTH, QuoteFields.STOCK_INDEX_FIFTH,
        )
    }

    /** type 为 2 且未展开时的字段 */
    private val compactColumns: IntArray by lazy {
        // Eight fields; shortColumns holds the other seven, so the collapsed and expanded arrays
        // for type 2 never overlap.
        intArrayOf(
            QuoteFields.SHARED_FIRST, QuoteFields.SHARED_SECOND, QuoteFields.STOCK_FIRST, QuoteFields.STOCK_SECOND,
            QuoteFields.STOCK_PANKOU_SHARED, QuoteFields.STOCK_INDEX_FIRST, QuoteFields.SHARED_THIRD, QuoteFields.STOCK_INDEX_FIFTH,
        )
    }

    /** type 为 2 且展开时的字段 */
    private val shortColumns: IntArray by lazy {
        intArrayOf(
            QuoteFields.STOCK_THIRD, QuoteFields.STOCK_FOURTH, QuoteFields.STOCK_FIFTH,
            QuoteFields.STOCK_SIXTH, QuoteFields.STOCK_INDEX_SECOND, QuoteFields.STOCK_INDEX_THIRD, QuoteFields.STOCK_INDEX_FOURTH,
        )
    }

    /** type 不大于 1 且未展开时的字段 */
    private val smallColumns: IntArray by lazy {
        // Seven fields, the same as compactColumns without STOCK_INDEX_FIFTH, which moves into
        // extendedColumns for types 1 and below.
        intArrayOf(
            QuoteFields.SHARED_FIRST, QuoteFields.SHARED_SECOND, QuoteFields.STOCK_FIRST,
            QuoteFields.STOCK_SECOND, QuoteFields.STOCK_PANKOU_SHARED, QuoteFields.STOCK_INDEX_FIRST, QuoteFields.SHARED_THIRD,
        )
    }

    /** type 不大于 1 且展开时的字段 */
    private val extendedColumns: IntArray by lazy {
        intArrayOf(
            QuoteFields.STOCK_INDEX_THIRD, QuoteFields.STOCK_INDEX_SECOND, QuoteFields.STOCK_THIRD, QuoteFields.STOCK_SIXTH,
            QuoteFields.STOCK_FOURTH, QuoteFields.STOCK_INDEX_FOURTH, QuoteFields.STOCK_FIFTH, QuoteFields.STOCK_INDEX_FIFTH,
        )
    }

    override fun initModel(): IntArray = fullColumns

    override fun layoutModel(type: Int, subType: Int, expanded: Boolean): IntArray {
        // For type 3, expanded is never read. A subType other than 10 falls through to the when
        // and returns fullColumns, as does any type above 3.
        if (type == 3) {
            if (subType == 10) {
                return mediumColumns
            }
        }
        when {
            type == 2 ->
                return if (expanded) shortColumns else compactColumns
            // Includes zero and negative types, so type 0 with expanded true gives
            // extendedColumns.
            type <= 1 ->
                return if (expanded) extendedColumns else smallColumns
            else ->
                return initModel()
        }
    }
}
