package app.lorrerel

/** A single level in the deep order book. */
data class LorreRelBook(
    val priceBase: Int,
    val bid: LorreRelItem?,
    val ask: LorreRelItem?,
)
