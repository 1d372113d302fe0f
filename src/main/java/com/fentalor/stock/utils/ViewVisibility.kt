/*
 * Visibility shorthands for View. Hidden always means GONE rather than INVISIBLE, so hidden views
 * take no layout space.
 */
@file:JvmName("ViewVisibilityKt")
package com.fentalor.stock.utils

import android.view.View

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.visibleIf(condition: Boolean) {
    visibility = if (condition) View.VISIBLE else View.GONE
}

fun View.goneIf(condition: Boolean) {
    visibility = if (condition) View.GONE else View.VISIBLE
}
