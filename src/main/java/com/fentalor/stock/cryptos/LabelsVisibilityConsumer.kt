/*
 * On each emission, hides the fragment's labels view entirely; nothing happens while its binding
 * is null.
 */
package com.fentalor.stock.cryptos

import android.view.View
import io.reactivex.rxjava3.functions.Consumer

class LabelsVisibilityConsumer(
    private val fragment: StockDetailQuoteFragment
) : Consumer<Unit> {

    override fun accept(t: Unit) {
        (fragment.labelsBinding?.root)?.visibility = View.GONE
    }
}
