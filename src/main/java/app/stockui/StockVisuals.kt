/*
 * Gives each symbol or id a random background drawable and a random color from fixed lists. Each
 * pick is cached in a map, so later lookups for the same string return the same value while the
 * object lives.
 */
package app.stockui

import android.graphics.Color
import com.fentalor.stock.R
import kotlin.random.Random

object StockVisuals {

    private val iconResources by lazy {
        listOf(
            R.drawable.shape_stock_icon_bg_1,
            R.drawable.shape_stock_icon_bg_2,
            R.drawable.shape_stock_icon_bg_3
        )
    }
    private val symbolIcons = HashMap<String, Int>()
    private val colorValues by lazy {
        listOf(
            Color.parseColor("#0091FF"),
            Color.parseColor("#FFBA00"),
            Color.parseColor("#5B3BE8"),
            Color.parseColor("#1B1E23"),
            Color.parseColor("#A2845E")
        )
    }
    private val symbolColors = mutableMapOf<String, Int>()

    // A symbol keeps the color picked at random on its first lookup.
    @JvmStatic
    fun colorDescriptorFor(symbol: String): Int {
        if (symbolColors[symbol] == null) {
            symbolColors[symbol] = randomColor()
        }
        return symbolColors[symbol]!!
    }


    private fun randomIcon(): Int {
        // Returns a drawable from iconResources. The bound 3 must equal that list's
        // size.
        return iconResources[Random.nextInt(3)]
    }

    /**
     * This uses the same caching as colorDescriptorFor but with its own map, so a string's icon
     * and its color are picked independently.
     */
    @JvmStatic
    fun iconDescriptorFor(id: String): Int {
        var icon = symbolIcons[id]
        if (icon == null) {
            icon = randomIcon()
            symbolIcons[id] = icon
        }

        return icon
    }

    private fun randomColor(): Int {
        // The bound 5 matches the five entries in colorValues, giving indices 0 to 4.
        return colorValues[Random.nextInt(5)]
    }

}
