package com.fentalor.stock.module.quote.view.stockdetail

/**
 * 交易时间比较器。
 *
 * 为了方便比较，这里直接比较Tick数据中的key，key是time-id的形式
 * 1. 先比较time
 * 2. 再比较id
 */
internal object TickKeyComparator {
    /**
     * Each key must contain "-" with numeric text on both sides. Otherwise split or toLong throws.
     * The id decides only when the times are equal.
     */
    fun compareTickTime(key1: String, key2: String): Int {
        var parts1 = key1.split("-")
        var parts2 = key2.split("-")
        var time1 = parts1[0].toLong()
        var time2 = parts2[0].toLong()
        if (time1 != time2) {
            // The Long values are compared directly, and only the sign is used by the TreeMap.
            return time1.compareTo(time2)
        } else {
            var id1 = parts1[1].toLong()
            var id2 = parts2[1].toLong()
            return (id1 - id2).toInt()
        }
    }
}
