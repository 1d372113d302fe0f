package event

import com.yx.quote.domainmodel.model.Stock

/** A stock was picked for trading. */
class StockSelectedEvent(val stock: Stock?)
