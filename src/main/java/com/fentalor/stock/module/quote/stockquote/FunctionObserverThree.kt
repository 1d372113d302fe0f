/*
 * Turns a one-argument function into a LiveData Observer by calling it on every change. Equals and
 * hashCode go through the wrapped function, so two wrappers of one function compare equal across
 * wrapper classes.
 */
package com.fentalor.stock.module.quote.stockquote

import androidx.lifecycle.Observer

import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserverThree(private val function : (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    /**
     * Compared by delegate against any Observer that is also a FunctionAdapter, so sibling wrapper
     * classes around the same function also match.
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
