package com.fentalor.stock.module.quote.search.bean

import android.view.View
import listitem.ListItem

/**
 * Section header of the combined search results. type: 1 symbols, 2 funds, 3 strategies, 4 news,
 * 5 posts, 6 lives, 7 users, 8 help, 9 AI questions. Every header but the AI one shows its arrow.
 */
class SearchItemTitle(val title: String, val type: Int) : ListItem {
    fun visibility(): Int = if (type == 9) View.GONE else View.VISIBLE
}
