/*
 * RxJava predicate that passes a response only when its isSuccess flag is true, dropping failed
 * responses.
 */
package com.fentalor.stock.module.quote.stockpicker

import com.yx.basic.model.http.engine.base.BaseResponse
import io.reactivex.rxjava3.functions.Predicate

internal object SuccessPredicate : Predicate<BaseResponse<*>> {
    fun isSuccessful(response: BaseResponse<*>): Boolean = response.isSuccess

    override fun test(t: BaseResponse<*>): Boolean = isSuccessful(t)
}
