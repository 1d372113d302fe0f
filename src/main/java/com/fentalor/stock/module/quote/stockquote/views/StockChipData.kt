package com.fentalor.stock.module.quote.stockquote.views

import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt

/**
 * @description:默认实例ObservableField
 */
data class StockChipData(
    val arrowVisibility: ObservableInt = ObservableInt(),
    val levelGroupVisibility: ObservableInt = ObservableInt(),
    val winRate: ObservableField<*> = ObservableField<Any?>(),
    val average: ObservableField<*> = ObservableField<Any?>(),
    val support: ObservableField<*> = ObservableField<Any?>(),
    val pressure: ObservableField<*> = ObservableField<Any?>(),
    val levelBtnText: ObservableField<*> = ObservableField<Any?>(),
)
