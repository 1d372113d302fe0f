/*
 * Matches condition items whose key is exactly "hsschk", so they can be stripped.
 */
package com.fentalor.stock.module.quote.stockpicker

import com.yx.basic.model.http.api.stock.picker.response.ItemsBean

internal object IsHsSchkFilter {
    fun isHsSchk(item: ItemsBean): Boolean = item.key == "hsschk"
}
