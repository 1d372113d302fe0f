/*
 * A factory function object that builds a new OrderTypeBottomDialog with its flag set to true on
 * every call.
 */
package com.fentalor.stock.module.trade

import com.fentalor.stock.module.trade.views.OrderTypeBottomDialog

/**
 * Creates an OrderTypeBottomDialog.
 */
 object OrderTypeDialogFactory : () -> OrderTypeBottomDialog {
    override fun invoke(): OrderTypeBottomDialog {
        return OrderTypeBottomDialog(true)
    }
}
