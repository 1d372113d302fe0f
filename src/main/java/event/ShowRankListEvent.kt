package event

/** Asks the stock page to show its rank list tab. */
class ShowRankListEvent
