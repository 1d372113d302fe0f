package action

import placeholder.OrderItem

/**
 * Resends an order at a new price: (order, price, onWaitDone, onResult). onWaitDone runs when a
 * confirmation is dismissed; onResult gets whether the change was accepted.
 */
fun interface QuickOrderAction : (OrderItem, String, () -> Unit, (Boolean) -> Unit) -> Unit
