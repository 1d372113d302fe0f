package price

/** The best bid and ask of a quote; null when not known. */
class BidAskPrice {
    var bidPrice: Double? = null
    var askPrice: Double? = null
}
