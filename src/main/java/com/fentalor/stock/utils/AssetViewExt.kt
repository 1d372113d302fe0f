package com.fentalor.stock.utils

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView

/** Sets the compound drawables at their own size; a side not given is cleared. */
fun TextView.setDrawables(left: Drawable? = null, top: Drawable? = null, right: Drawable? = null, bottom: Drawable? = null) {
    setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
}

/** A click listener that ignores clicks within intervalMillis of the last one it handled. */
fun <T : View> T.clickWithDebounce(intervalMillis: Long = 500L, action: (T) -> Unit) {
    var last = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now - last >= intervalMillis) {
            last = now
            action(this)
        }
    }
}

/** Colours textView as a rise, fall or flat value under the user's colour setting. */
fun setPriceTextColor(value: Double, textView: TextView) {
    textView.setTextColor(StockUtils2.getPriceColor(value))
}
