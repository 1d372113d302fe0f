/*
 * A date-range option for order queries, holding the range key, base, min and max dates, display
 * text and quick ranges. refreshOffsetTime stores the day difference between a server date and the
 * device's today in a counter shared by every instance. refreshWithOffsetTime shifts the current
 * time back by that offset, rebuilds the option through OrderQueryOptions and copies the result
 * into this object. Until refreshOffsetTime runs, the offset is 0 and the device date is used.
 */
package com.fentalor.stock.module.trade.api.response

import androidx.annotation.Keep
import com.fentalor.stock.R
import com.fentalor.stock.utils.ResourceUtil
import com.yx.basic.utils.DateUtil
import util.ArrayUtils
import mod.OrderQueryOptions
import java.util.Calendar
import java.util.Date
import kotlin.math.max

@Keep
data class OrderQueryOptionResp(
    var rangeValue: String? = null,
    var baseDate: Date? = null,
    var minDate: Date? = null,
    var maxDate: Date? = null,
    var rangeText: String? = null,
    var quickRanges: MutableList<String>? = null
) {
    fun getQuickDataList(): List<String> {
        var quickDataList = ArrayUtils.toList(
            ResourceUtil.getStringArrayFromTop(R.array.order_date_filter)
        )
        try {
            // This keeps the first max(1, quickRanges size) labels, so null or empty ranges keep
            // one label, and 3 ranges against 5 labels keep 3. More ranges than labels makes
            // subList throw, and the catch returns the full list.
            quickDataList = quickDataList.subList(0, max(1, quickRanges?.size ?: 0))
        } catch (e: Throwable) {
            // fall back to the full list
        }
        return quickDataList
    }


    companion object {

        /**
         * As a companion field, this offset is shared by all instances.
         */
        private var offsetDayCount: Long = 0
    }

    fun refreshOffsetTime(serverDate: String) {
        val date = Date()
        val todayDte = DateUtil.formatDateToStr(date, "yyyy-MM-dd")
        offsetDayCount = DateUtil.diffDays(serverDate, todayDte).toLong()
    }


    fun refreshWithOffsetTime(): OrderQueryOptionResp? {
        val calendar = Calendar.getInstance()
        val date = Date()
        // Here 86400000 ms is one day, so an offset of 2 moves back 48 hours and a negative offset
        // moves forward.
        calendar.timeInMillis = date.time - 86400000L * offsetDayCount
        val newDateStr = DateUtil.formatDateToStr(calendar.time, "yyyy-MM-dd")
        val value = rangeValue
        val orderQueryOption = OrderQueryOptions.buildQueryOption(newDateStr, value)
        // A null result leaves every field unchanged and is returned as is.
        if (orderQueryOption != null) {
            this.baseDate = orderQueryOption.baseDate
            this.minDate = orderQueryOption.minDate
            this.maxDate = orderQueryOption.maxDate
            this.quickRanges = orderQueryOption.quickRanges
            this.rangeText = orderQueryOption.rangeText
        }
        return orderQueryOption
    }
}
