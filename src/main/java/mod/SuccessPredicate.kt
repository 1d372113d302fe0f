/*
 * Passes only responses whose isSuccess is true, ahead of protocol handling.
 */
package mod

import com.yx.basic.model.http.engine.base.BaseResponse
import io.reactivex.rxjava3.functions.Predicate

object SuccessPredicate : Predicate<BaseResponse<*>> {
    override fun test(it: BaseResponse<*>): Boolean {
        return it.isSuccess
    }
}
