/*
 * An Rx error consumer that turns any failure into a failed result for the callback. The callback
 * gets false, code -1 and a localized retry message; the error itself is never read.
 */
package com.fentalor.stock.module.trade

import com.fentalor.stock.R
import com.fentalor.stock.utils.ResUtils
import io.reactivex.rxjava3.functions.Consumer

/**
 * 网络错误处理回调，以失败结果通知调用方
 */
internal class NetworkErrorCallback(private val callback: (Boolean, Int, String) -> Unit) : Consumer<Any> {
    override fun accept(t: Any) {
        handleError(t as Throwable)
    }

    private fun handleError(@Suppress("UNUSED_PARAMETER") it: Throwable) {
        callback(
            false,
            -1,
            ResUtils.getStringFromTop(R.string.network_error_try_again)
        )
    }
}
