package app.lorrerel

import java.util.Stack

/**
 * Chip details are kept as a stack, so the last pushed comes out first.
 */
internal data class ViewCache(
    val detailCacheList: Stack<ChipDetail>
)
