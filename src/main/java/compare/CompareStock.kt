/*
 * Wraps a Stock with a mutable selection flag, and equality and hashing depend only on the wrapped
 * stock, so isSelected never changes set or map lookups.
 */
package compare

import com.yx.quote.domainmodel.model.Stock

class CompareStock(
    val stock: Stock,
) {
    var isSelected = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CompareStock) return false
        if (stock != other.stock) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        return stock.hashCode()
    }


    override fun toString(): String {
        return "KCompareStock(stock=$stock)"
    }
}
