/*
 * Maps a layout type, subtype and expanded flag to the ordered array of QuoteFields ids that the
 * index detail panel shows. Six lazily built arrays hold the orderings, and layoutModel returns
 * one of them, falling back to initModel's default for types it does not match.
 */
package quote.panel

import pankou.QuoteFields
import pankou.QuotePanel

/**
 * 指数详情面板
 *
 * 根据布局返回盘口要显示的字段。
 */
class IndexDetailPanel : QuotePanel {

    // ==================== 模式字段映射 ====================

    /** 默认字段 */
    private val wideColumns: IntArray by lazy {
        // Twelve fields, and every other array in this class draws only from these twelve.
        intArrayOf(
            QuoteFields.SHARED_FIRST, QuoteFields.SHARED_SECOND, QuoteFields.STOCK_INDEX_THIRD, QuoteFields.INDEX_FIRST,
            QuoteFields.INDEX_SECOND, QuoteFields.STOCK_INDEX_FIRST, QuoteFields.SHARED_THIRD, QuoteFields.STOCK_INDEX_FOURTH,
            QuoteFields.STOCK_INDEX_SECOND, QuoteFields.INDEX_THIRD, QuoteFields.INDEX_FOURTH, QuoteFields.STOCK_INDEX_FIFTH,
        )
    }

    /** type 为 3 且 subType 为 10 时的字段 */
    private val basicColumns: IntArray by lazy {
        // Same twelve fields as wideColumns in a different order, so the type 3, subType 10 layout
        // shows everything, only rearranged.
        intArrayOf(
            QuoteFields.SHARED_FIRST, QuoteFields.SHARED_SECOND, QuoteFields.STOCK_INDEX_THIRD, QuoteFields.STOCK_INDEX_SECOND,
            QuoteFields.INDEX_FIRST, QuoteFields.INDEX_THIRD, QuoteFields.INDEX_SECOND, QuoteFields.INDEX_FOURTH,
            QuoteFields.STOCK_INDEX_FOURTH, QuoteFields.STOCK_INDEX_FIRST, QuoteFields.SHARED_THIRD, QuoteFields.STOCK_INDEX_FIFTH,
        )
    }

    /** type 为 2 且未展开时的字段 */
    private val simpleColumns: IntArray by lazy {
        // Together with tinyColumns this splits the twelve default fields with no overlap: seven
        // here and five there.
        intArrayOf(
            QuoteFields.SHARED_FIRST, QuoteFields.SHARED_SECOND, QuoteFields.STOCK_INDEX_THIRD, QuoteFields.INDEX_FIRST,
            QuoteFields.INDEX_SECOND, QuoteFields.STOCK_INDEX_FIRST, QuoteFields.SHARED_THIRD,
        )
    }

    /** type 为 2 且展开时的字段 */
    private val tinyColumns: IntArray by lazy {
        intArrayOf(
            QuoteFields.STOCK_INDEX_FOURTH, QuoteFields.STOCK_INDEX_SECOND, QuoteFields.INDEX_THIRD, QuoteFields.INDEX_FOURTH, QuoteFields.STOCK_INDEX_FIFTH,
        )
    }

    /** type 不大于 1 且未展开时的字段 */
    private val miniColumns: IntArray by lazy {
        // Four fields; with the eight in detailedColumns they again cover all twelve. INDEX_FIRST,
        // INDEX_SECOND and STOCK_INDEX_FIRST are in the collapsed set for type 2 but only in the
        // expanded set here.
        intArrayOf(
            QuoteFields.SHARED_FIRST, QuoteFields.SHARED_SECOND, QuoteFields.STOCK_INDEX_THIRD, QuoteFields.SHARED_THIRD,
        )
    }

    /** type 不大于 1 且展开时的字段 */
    private val detailedColumns: IntArray by lazy {
        intArrayOf(
            QuoteFields.STOCK_INDEX_FOURTH, QuoteFields.STOCK_INDEX_SECOND, QuoteFields.INDEX_FIRST,
            QuoteFields.INDEX_THIRD, QuoteFields.INDEX_SECOND, QuoteFields.INDEX_FOURTH, QuoteFields.STOCK_INDEX_FIRST, QuoteFields.STOCK_INDEX_FIFTH,
        )
    }

    /**
     * Each call returns the same cached array instance.
     */
    override fun initModel(): IntArray = wideColumns

    override fun layoutModel(type: Int, subType: Int, expanded: Boolean): IntArray {
        // For type 3, expanded is never read. Any subType other than 10 drops into the when below
        // and reaches the else branch, so type 3 with subType 5 gives wideColumns.
        if (type == 3) {
            if (subType == 10) {
                return basicColumns
            }
        }
        when {
            type == 2 ->
                return if (expanded) tinyColumns else simpleColumns
            // Covers 0, 1 and every negative type, so type -1 with expanded false gives
            // miniColumns.
            type <= 1 ->
                return if (expanded) detailedColumns else miniColumns
            else ->
                return initModel()
        }
    }
}
