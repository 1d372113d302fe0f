/*
 * Lets a one-argument function serve as a LiveData Observer, passing every value to it. Identity
 * is taken from the wrapped function, so any two wrappers of one function, even of sibling
 * classes, are equal.
 */
package com.fentalor.stock.module.quote.stockquote

import androidx.lifecycle.Observer

import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserverTwo(private val function : (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    /**
     * Matches any Observer that also implements FunctionAdapter whose delegate equals this one,
     * including the other wrapper classes.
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
