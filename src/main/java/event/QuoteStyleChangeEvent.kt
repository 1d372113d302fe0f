package event

/** The stock quote page style (layout) was switched. */
class QuoteStyleChangeEvent
