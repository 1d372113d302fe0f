package com.fentalor.stock.module.option.fragment

import androidx.recyclerview.widget.SortedList

/** The number of rows of a chain's sorted list, read as a property by the chain pages. */
val SortedList<*>.size: Int
    get() = size()
