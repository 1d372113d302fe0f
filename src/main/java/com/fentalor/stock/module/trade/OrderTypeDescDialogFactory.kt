/*
 * A factory function object that returns a new description bottom dialog on every call.
 */
package com.fentalor.stock.module.trade

import com.fentalor.stock.module.trade.views.OrderTypeDescBottomDialog

/**
 * Creates an OrderTypeDescBottomDialog.
 */
 object OrderTypeDescDialogFactory : () -> OrderTypeDescBottomDialog {
    override fun invoke(): OrderTypeDescBottomDialog {
        return OrderTypeDescBottomDialog()
    }
}
