
package app.lorrerel

import com.fentalor.stock.R
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.utils.StockUtils2
import com.yx.basic.utils.Utils
import com.yx.quote.domainmodel.model.quote.data.DeepQuoteData.DeepData

import format.QuoteFormatter

object DeepHelper {

fun formatVolume(value: Double?): String {
    return value?.let { QuoteFormatter.formatWithUnit(it) } ?: ""
}

fun formatNumberWithPrecision(value: Double?, precision: Int): String {
    return value?.let { Utils.reBuildNumWithoutZero(precision, it) } ?: ""
}

fun getBidExchangeLabel(bidItem: DeepBook?): String {
    // The label appears only when the row has a bid side.
    return (if (bidItem?.bid != null) ResourceUtil.getString(R.string.deep_arca) else null) ?: ""
}

fun getBidPriceOffset(bidItem: DeepBook?, basePrice: Double): Int {
    // A missing bid or price gives a difference of 0.0.
    return StockUtils2.getPriceTextColor(bidItem?.bid?.price?.minus(basePrice) ?: 0.0)
}

fun getBidPriceText(bidItem: DeepBook?): String {
    return bidItem?.bid?.priceText ?: ""
}

fun getBidSizeText(bidItem: DeepBook?): String {
    return bidItem?.bid?.sizeText ?: ""
}

fun getBidBarColor(bidItem: DeepBook?, colorize: Boolean): Int {
    // colorize selects the row's own background; otherwise, or when there is no bid, the fixed bid
    // color is used.
    return bidItem?.bid?.run {
        if (colorize) priceBgColor else ResourceUtil.getColor(R.color.deep_bid_color)
    } ?: ResourceUtil.getColor(R.color.deep_bid_color)
}

fun getAskExchangeLabel(askItem: DeepBook?): String {
    return (if (askItem?.ask != null) ResourceUtil.getString(R.string.deep_arca) else null) ?: ""
}

fun getAskPriceOffset(askItem: DeepBook?, basePrice: Double): Int {
    return StockUtils2.getPriceTextColor(askItem?.ask?.price?.minus(basePrice) ?: 0.0)
}

fun getAskPriceText(askItem: DeepBook?): String {
    return askItem?.ask?.priceText ?: ""
}

fun getAskSizeText(askItem: DeepBook?): String {
    return askItem?.ask?.sizeText ?: ""
}

fun getAskBarColor(askItem: DeepBook?, colorize: Boolean): Int {
    return askItem?.ask?.run {
        if (colorize) priceBgColor else ResourceUtil.getColor(R.color.deep_ask_color)
    } ?: ResourceUtil.getColor(R.color.deep_ask_color)
}

@JvmStatic
fun formatNumber(value: Double?): String {
    return value?.let { Utils.reBuildNumWithoutZero(0, it) } ?: ""
}

/**
 * Returns a pair of (color, color index) for the bid row at index; rows repeating the previous
 * row's price reuse an earlier color.
 */
fun bidLevelColor(
    prevData: DeepData?,
    index: Int,
    list: List<DeepData>,
    colors: IntArray,
    prevColorIndex: Int? = null,
): Pair<Int, Int> {
    // First row, no colors or no rows: use the first color
    if (index == 0 || colors.isEmpty() || list.isEmpty()) {
        // Index 0 and empty inputs always map to index 0; with no colors, the fixed bid color
        // stands in.
        return Pair(if (colors.lastIndex >= 0) colors[0] else ResourceUtil.getColor(R.color.deep_bid_color), 0)
    }

    val currentData = list.getOrNull(index)
    val currentPrice = currentData?.bid?.price

    // Early return if current price is null
    if (currentPrice == null) {
        // A row without a bid price is transparent, yet it still gets an index, taken from
        // prevColorIndex or from index modulo the color count.
        return Pair(ResourceUtil.getColor(R.color.transparent), prevColorIndex ?: index % colors.size)
    }

    val previousData = list.getOrNull(index - 1)
    val previousPrice = previousData?.bid?.price

    // Check if price is the same as previous
    return if (previousPrice == currentPrice) {
        if (prevColorIndex != null) {
            // Get color at previous color index (with bounds check)
            val newColorIndex = prevColorIndex - 1
            val color = if (newColorIndex in colors.indices) {
                colors[newColorIndex]
            } else {
                ResourceUtil.getColor(R.color.deep_bid_color)
            }
            Pair(color, newColorIndex)
        } else {
            // With no prevColorIndex, walks back until the price changes or index 0 is reached.
            // Example: prices 9, 10, 10, 10 at index 3 resolve to colors[1], the same as index 1.
            bidLevelColor(
                prevData = prevData,
                index = index - 1,
                list = list,
                colors = colors,
                prevColorIndex = prevColorIndex,
            )
        }
    } else {
        // Compute new color index
        val colorIndex = prevColorIndex ?: index
        // Cycles through colors: with 3 colors, index 4 picks colors[1]. A negative prevColorIndex
        // gives a negative remainder, hence the bounds check below.
        val colorIndexMod = colorIndex % colors.size

        // Safe color selection with bounds check
        val color = if (colorIndexMod in colors.indices) {
            colors[colorIndexMod]
        } else {
            ResourceUtil.getColor(R.color.deep_bid_color)
        }
        Pair(color, colorIndexMod)
    }
}

/**
 * Same rules as bidLevelColor, using ask prices and the fixed ask color.
 */
fun askLevelColor(
    prevData: DeepData?,
    index: Int,
    list: List<DeepData>,
    colors: IntArray,
    prevColorIndex: Int? = null,
): Pair<Int, Int> {
    // First row, no colors or no rows: use the first color
    if (index == 0 || colors.isEmpty() || list.isEmpty()) {
        return Pair(if (colors.lastIndex >= 0) colors[0] else ResourceUtil.getColor(R.color.deep_ask_color), 0)
    }

    val currentData = list.getOrNull(index)
    val currentPrice = currentData?.ask?.price

    // Early return if current price is null
    if (currentPrice == null) {
        return Pair(ResourceUtil.getColor(R.color.transparent), prevColorIndex ?: index % colors.size)
    }

    val previousData = list.getOrNull(index = index - 1)
    val previousPrice = previousData?.ask?.price

    // Check if price is the same as previous
    return if (previousPrice == currentPrice) {
        if (prevColorIndex != null) {
            // Get color at previous color index (with bounds check)
            val newColorIndex = prevColorIndex - 1
            val color = if (newColorIndex in colors.indices) {
                colors[newColorIndex]
            } else {
                ResourceUtil.getColor(R.color.deep_ask_color)
            }
            Pair(color, newColorIndex)
        } else {
            askLevelColor(
                prevData = prevData,
                index = index - 1,
                list = list,
                colors = colors,
                prevColorIndex = prevColorIndex,
            )
        }
    } else {
        // Compute new color index
        val colorIndex = prevColorIndex ?: index
        val colorIndexMod = colorIndex % colors.size

        // Safe color selection with bounds check
        val color = if (colorIndexMod in colors.indices) {
            colors[colorIndexMod]
        } else {
            ResourceUtil.getColor(R.color.deep_ask_color)
        }
        Pair(color, colorIndexMod)
    }
}

/**
 * Check if [price] is this row's bid price and differs from the next row's bid price
 */
fun isBidPriceNewLevel(bidItem: DeepBook?, price: Double, index: Int, list: List<DeepBook>): Boolean {
    // On the last row nextData is null, so only the current-price match decides. Prices compare by
    // exact Double equality.
    val nextData = list.getOrNull(index + 1)
    val nextPrice = nextData?.bid?.price
    
    // If next price is same, it's not a new level
    if (nextPrice == price) return false
    
    // If current price matches, it is a new level
    return bidItem?.bid?.price == price
}

/**
 * Check if [price] is this row's ask price and differs from the next row's ask price
 */
fun isAskPriceNewLevel(askItem: DeepBook?, price: Double, index: Int, list: List<DeepBook>): Boolean {
    val nextData = list.getOrNull(index + 1)
    val nextPrice = nextData?.ask?.price
    
    // If next price is same, it's not a new level
    if (nextPrice == price) return false
    
    // If current price matches, it is a new level
    return askItem?.ask?.price == price
}
}
