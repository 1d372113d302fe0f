/*
 * On each emission, runs the label item's jump action if it has one.
 */
package com.fentalor.stock.cryptos

import io.reactivex.rxjava3.functions.Consumer

class LabelJumpConsumer(
    private val item: BaseDetailViewModel.DetailLabelItem
) : Consumer<Unit> {

    override fun accept(t: Unit) {
        item.jumpRunnable?.run()
    }
}
