/*
 * Rx error consumer that prints each throwable's stack trace.
 */
package com.fentalor.stock.module.trade.hold.model

import io.reactivex.rxjava3.functions.Consumer

internal object ErrorLogger : Consumer<Throwable> {
    override fun accept(error: Throwable) = error.printStackTrace().run { }
}
