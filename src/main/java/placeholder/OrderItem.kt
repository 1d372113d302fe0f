package placeholder

import android.graphics.drawable.Drawable

/**
 * One row of an order list: the texts and colour resources to show, and the actions its buttons
 * run (null hides the button).
 */
class OrderItem(
    val orderId: String,
    var isTitleBar: Boolean,
    val isUnfinished: Boolean,
    val name: String?,
    val market: String,
    val code: String?,
    var price: String,
    val avgPrice: String?,
    val entrustQty: String,
    val filledText: String?,
    val statusText: String?,
    /** Side code, "B" buy or "S" sell. */
    val type: String?,
    val directionText: String?,
    val nameColor: Int,
    val marketColor: Int,
    val priceColor: Int,
    val avgPriceColor: Int,
    val quantityColor: Int,
    val filledColor: Int,
    val tradeTypeColor: Int,
    val directionColor: Int,
    val statusIconRes: Int?,
    val sideIconRes: Int?,
    val tradeSession: String?,
    val isShort: Boolean,
    val markDrawable: Drawable?,
    val orderType: String?,
    val isConditionOrder: Boolean,
    val showNotice: Boolean,
    val showAlert: Boolean,
    val tagText: String?,
    val markLabel: String?,
    val quoteAction: (() -> Unit)?,
    var modifyAction: (() -> Unit)?,
    var cancelAction: ((Boolean) -> Unit)?,
    val tradeAction: (() -> Unit)?,
    var detailAction: (() -> Unit)?,
    val shareAction: (() -> Unit)?,
    val statusClickAction: (() -> Unit)?,
    val itemAction: (() -> Unit)?,
    val priceChangeAction: ((OrderItem, String, () -> Unit, (Boolean) -> Unit) -> Unit)?,
) {
    /** The date of the order's group, shown in the section header. */
    var dateText: String? = null
    var accountId: String? = null
    var tradeTypeText: String? = null

    val sectionTitle: String get() = dateText ?: ""
    val showTag: Boolean get() = !tagText.isNullOrEmpty()
    val quantityText: String get() = entrustQty
    val actionText: String? get() = type

    fun isCancellable(): Boolean = isUnfinished

    fun isFinalState(): Boolean = !isUnfinished

    /** Drops the cancel and modify actions, so the list can set them afresh. */
    fun reset() {
        cancelAction = null
        modifyAction = null
    }
}
