/*
 * Consumes the response of a stock-pick edit; only for action 1 (rename) does it toast save
 * success or failure according to isSuccess, and other actions show nothing.
 */
package com.fentalor.stock.module.quote.stockpicker

import com.fentalor.stock.R
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.model.http.engine.base.BaseResponse
import io.reactivex.rxjava3.functions.Consumer

internal class SaveResultConsumer(
    private val action: Int,
) : Consumer<BaseResponse<*>> {
    fun showSaveResult(response: BaseResponse<*>) {
        if (action == 1) {
            val message = if (response.isSuccess) R.string.save_success else R.string.save_fail
            Tip.showToastRes(message)
        }
    }

    override fun accept(t: BaseResponse<*>) = showSaveResult(t)
}
