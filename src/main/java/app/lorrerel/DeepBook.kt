package app.lorrerel

/** A single level in the deep order book. */
data class DeepBook(
    val priceBase: Int,
    val bid: DeepItem?,
    val ask: DeepItem?,
)
