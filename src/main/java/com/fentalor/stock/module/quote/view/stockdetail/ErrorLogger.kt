/*
 * Rx error consumer that writes the throwable's message to YXLog at error level, so a failed
 * subscription only logs.
 */
package com.fentalor.stock.module.quote.view.stockdetail

import com.yx.basic.utils.log.YXLog
import io.reactivex.rxjava3.functions.Consumer

internal object ErrorLogger : Consumer<Throwable> {
    override fun accept(it: Throwable) = logError(it)
    fun logError(it: Throwable) {
        YXLog.e("", it.message)
    }
}
