/*
 * Error consumer for stock-pick edits that always shows the save-failed toast, whatever the
 * throwable is.
 */
package com.fentalor.stock.module.quote.stockpicker

import com.fentalor.stock.R
import com.fentalor.stock.utils.tip.Tip
import io.reactivex.rxjava3.functions.Consumer

internal object SaveFailureConsumer : Consumer<Throwable> {
    fun showSaveFailure(throwable: Throwable) {
        Tip.showToastRes(R.string.save_fail)
    }

    override fun accept(t: Throwable) = showSaveFailure(t)
}
