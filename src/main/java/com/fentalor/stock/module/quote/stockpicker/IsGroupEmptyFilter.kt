/*
 * Reports whether a strategy's group list is empty, so emptied strategies can be removed.
 */
package com.fentalor.stock.module.quote.stockpicker

import com.yx.basic.model.http.api.stock.picker.response.UserStockPickResponse

internal object IsGroupEmptyFilter {
    fun isGroupEmpty(optional: UserStockPickResponse.ListBeanX): Boolean = optional.group.isEmpty()
}
