/*
 * Wraps a one-argument function as a LiveData Observer that forwards every change to it. Equality
 * and hash come from the wrapped function, so two wrappers around one function, including sibling
 * wrapper classes, compare equal.
 */
package com.fentalor.stock.module.quote.stockquote

import androidx.lifecycle.Observer

import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver(private val function : (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    /**
     * Any Observer that is also a FunctionAdapter is compared by its delegate, so this matches the
     * sibling wrapper classes too.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is Observer<*> && other is FunctionAdapter) {
            getFunctionDelegate() == other.getFunctionDelegate()
        } else false
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }

    override fun onChanged(o: Any?) {
        function(o)
    }
}
