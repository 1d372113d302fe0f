package alrevan

/** One tab of the stock page: its type and whether its layout is already inflated. */
class TabInfo(val type: Int, var isInflated: Boolean)
