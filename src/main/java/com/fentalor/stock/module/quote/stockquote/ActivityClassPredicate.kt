/*
 * Filters bus events down to FinishEvent values whose className is StockDetailActivity's class
 * name; test casts every value to FinishEvent before comparing.
 */
package com.fentalor.stock.module.quote.stockquote

import event.FinishEvent
import io.reactivex.rxjava3.functions.Predicate

internal object ActivityClassPredicate : Predicate<Any> {
    fun matchesActivity(finishEvent: FinishEvent): Boolean {
        return finishEvent.className == StockDetailActivity::class.java.name
    }

    override fun test(value: Any): Boolean {
        return matchesActivity(value as FinishEvent)
    }
}
