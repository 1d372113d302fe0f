package format

import com.yx.quote.domainmodel.model.Stock

/**
 * Hong Kong index quotes are not shown: such a security counts as having no usable quote, and its
 * price shows as "--".
 */
object SecuIdChecker {
    @JvmStatic
    fun isHkIndex(stock: Stock?): Boolean = stock != null && stock.isHKStock && stock.isIndexStock

    @JvmStatic
    fun isInvalidSecuId(stock: Stock?): Boolean = isHkIndex(stock)

    @JvmStatic
    fun isQuoteUnavailable(stock: Stock?): Boolean = isHkIndex(stock)
}
