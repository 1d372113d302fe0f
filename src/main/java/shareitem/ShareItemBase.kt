package shareitem

/**
 * One page of a profit share: its headline, the profit it is about, the account value and the link
 * the page's QR code leads to. In privacy mode (isPm) the amounts are masked.
 */
open class ShareItemBase {
    private var headline: String? = null
    private var currentValue: String? = null
    private var profitValue: String? = null
    private var link: String? = null
    private var privacyMode = false

    fun setTitle(title: String?) {
        headline = title
    }

    fun setCurrentData(currentData: String?) {
        currentValue = currentData
    }

    fun setProfit(profit: String?) {
        profitValue = profit
    }

    fun setLinkText(linkText: String?) {
        link = linkText
    }

    fun getHeadline(): String? = headline

    /** The raw profit, as the server sent it. */
    fun getProfitValue(): String? = profitValue

    /** The profit with its sign, e.g. "+12.30"; masked in privacy mode. */
    fun getSubtitle(): String {
        if (privacyMode) return MASK
        val value = profitValue?.toBigDecimalOrNull() ?: return "--"
        return if (value.signum() > 0) "+${value.toPlainString()}" else value.toPlainString()
    }

    /** The account value; masked in privacy mode. */
    fun getDescription(): String = if (privacyMode) MASK else currentValue ?: "--"

    /** The links the page shares (its QR code shows the first). */
    fun getShareItems(): List<String> = link?.takeIf { it.isNotEmpty() }?.let { listOf(it) } ?: emptyList()

    companion object {
        private const val MASK = "****"

        /** Sets whether the item hides its amounts. */
        @JvmStatic
        fun initItem(item: ShareItemBase, isPm: Boolean) {
            item.privacyMode = isPm
        }
    }
}
