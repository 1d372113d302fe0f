package com.fentalor.stock.module.quote.stockquote.tickanddeal

import app.lorrerel.QuoteTextHelper
import com.yx.quote.domainmodel.model.Stock

/** A plain US stock (no option, no grey market), whose ticks come page by page from TickPro. */
fun QuoteTextHelper.isUsNormal(stock: Stock?): Boolean =
    stock != null && stock.isUSStock && !stock.isUSStockOpt && !stock.isGrey_flag
