/*
 * Sets a TextView's top compound drawable from a resource id, clearing the other three.
 */
package com.fentalor.stock.utils

import android.widget.TextView

object TextViewDrawables {

    @JvmStatic
    fun setTopDrawable(tv: TextView, res: Int) {
        tv.setCompoundDrawablesWithIntrinsicBounds(0, res, 0, 0)
    }
}
