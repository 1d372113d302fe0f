/*
 * Passes only responses whose isSuccess is true, so failed responses are dropped from an Rx
 * stream.
 */
package com.fentalor.stock.module.information.fragment

import com.yx.basic.model.http.engine.base.BaseResponse
import io.reactivex.rxjava3.functions.Predicate

internal object ResponseSuccessFilter : Predicate<BaseResponse<*>> {

    override fun test(baseResponse: BaseResponse<*>): Boolean = baseResponse.isSuccess
}
