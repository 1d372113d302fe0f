/*
 * Holds a book side's price, size, display texts and background color.
 */
package app.lorrerel

data class DeepItem(
    val price: Double?,
    val priceText: String?,
    val size: Double?,
    val sizeText: String?,
    val priceBgColor: Int,
)
