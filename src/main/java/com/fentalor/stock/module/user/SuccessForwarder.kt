package com.fentalor.stock.module.user

/**
 * Wraps a function and runs it unchanged when invoked.
 */
class SuccessForwarder(private val action: () -> Unit) : () -> Unit {
    override fun invoke() = action.invoke()

}
