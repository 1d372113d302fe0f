/*
 * Wraps a stack of StockDetailHolder objects as one value.
 */
package com.fentalor.stock.cryptos

import java.util.Stack

data class ViewCache(val detailCacheList: Stack<StockDetailHolder>)
