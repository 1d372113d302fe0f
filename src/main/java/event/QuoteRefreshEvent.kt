package event

/** Asks the stock quote pages to load their quotes again. */
class QuoteRefreshEvent
