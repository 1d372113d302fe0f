/*
 * Builds an order query option from an anchor date text and a range key. The range key gives the
 * range's start date, its label and the list of range keys up to and including it. "YTD" is added
 * to that list when the range covers January 1 of the anchor's year.
 */
package mod

import com.fentalor.stock.R
import com.fentalor.stock.module.trade.api.response.OrderQueryOptionResp
import com.fentalor.stock.utils.ResourceUtil
import com.yx.basic.utils.DateUtil
import java.util.Calendar
import java.util.Date

object OrderQueryOptions {
    /**
     * Order matters: buildRangeList takes the prefix of this list up to the chosen key.
     */
    private val rangeKeys = listOf("1D", "7D", "1M", "3M", "1Y")

    private fun buildRangeList(range: String, date: Date, rangeStart: Date): List<String> {
        // E.g. "1M" gives ["1D","7D","1M"]; a key not in the list gives a list holding only that
        // key.
        val result = when (val index = rangeKeys.indexOf(range)) {
            -1 -> mutableListOf(range)
            else -> rangeKeys.subList(0, index + 1).toMutableList()
        }
        if (isYearToDate(rangeStart, date)) result.add("YTD")
        return result
    }

    /**
     * "1D" gets an empty label and an unknown key gets null.
     */
    private fun rangeText(range: String): String? = when (range) {
        "1D" -> ""
        "7D" -> ResourceUtil.getStringFromTop(R.string.order_query_range_text_7d)
        "1M" -> ResourceUtil.getStringFromTop(R.string.order_query_range_text_1m)
        "3M" -> ResourceUtil.getStringFromTop(R.string.order_query_range_text_3m)
        "1Y" -> ResourceUtil.getStringFromTop(R.string.order_query_range_text_1y)
        else -> null
    }

    // 区间是否覆盖 end 所在年份的 1 月 1 日
    private fun isYearToDate(start: Date, end: Date): Boolean {
        val ytd = Calendar.getInstance().apply {
            time = end
            set(Calendar.MONTH, Calendar.JANUARY)
            set(Calendar.DAY_OF_MONTH, 1)
            clearTime()
        }
        val startCal = startOfDay(start)
        val endCal = startOfDay(end)
        // Both ends are cut to the start of the day, so times of day do not matter; e.g. a "3M"
        // range from a March anchor starts in December and covers January 1, giving YTD.
        return !startCal.after(ytd) && !endCal.before(ytd)
    }

    /**
     * Calendar.add clamps the day to the target month's length, so "1M" from the 31st can land on
     * the 30th or earlier.
     */
    private fun rangeStartDate(anchor: Date, range: String): Date? {
        val anchorCal = Calendar.getInstance().apply { time = anchor }
        when (range) {
            "1D" -> anchorCal.add(Calendar.DAY_OF_YEAR, -1)
            "7D" -> anchorCal.add(Calendar.DAY_OF_YEAR, -7)
            "1M" -> anchorCal.add(Calendar.MONTH, -1)
            "3M" -> anchorCal.add(Calendar.MONTH, -3)
            "1Y" -> anchorCal.add(Calendar.YEAR, -1)
            else -> return null
        }
        return anchorCal.time
    }

    private fun parseDate(value: String): Date? {
        return DateUtil.generateDate(value, "yyyy-MM-dd")
    }

    @JvmStatic
    fun buildQueryOption(dateText: String?, range: String?): OrderQueryOptionResp? {
        if (dateText.isNullOrBlank() || range.isNullOrBlank()) return null
        val anchor = parseDate(dateText) ?: return null
        val rangeStart = rangeStartDate(anchor, range) ?: return null
        return OrderQueryOptionResp(
            range,
            anchor,
            rangeStart,
            anchor,
            rangeText(range),
            buildRangeList(range, anchor, rangeStart).toMutableList()
        )
    }

    private fun startOfDay(date: Date): Calendar {
        return Calendar.getInstance().apply {
            time = date
            clearTime()
        }
    }

    private fun Calendar.clearTime() {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
}
