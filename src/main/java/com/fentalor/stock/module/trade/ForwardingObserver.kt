package com.fentalor.stock.module.trade

import com.yx.basic.common.rx.NextObserver

/**
 * Forwards every received event to the callback after the default handling.
 */
 class ForwardingObserver (  private val callback: (Any) -> Unit) : NextObserver<Any>() {

    override fun onNext(event: Any) {
        // Default handling runs first, then the callback receives the event.
        super.onNext(event)
        callback(event)
    }
}
