package event

/** The chart settings of a page changed; sourceType names the chart source, -1 for all. */
class PageModel @JvmOverloads constructor(val position: Int, val sourceType: Int = -1)
