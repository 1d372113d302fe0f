/*
 * An Rx error consumer that casts each received value to Throwable and then discards it unhandled.
 */
package com.fentalor.stock.module.trade

import io.reactivex.rxjava3.functions.Consumer

/**
 * 通用错误处理回调，忽略所有错误
 */
internal object ErrorIgnorer : Consumer<Any> {
    override fun accept(t: Any) {
        handleError(t as Throwable)
    }

    private fun handleError(@Suppress("UNUSED_PARAMETER") it: Throwable) {
        // 忽略错误
    }
}
