/*
 * Callback for view clicks and toggles; toggle handling defaults to doing nothing.
 */
package com.fentalor.stock.views

import android.view.View

interface ViewActionListener {
    fun onViewClicked(view: View)

    fun onViewToggled(v: View, isChecked: Boolean) {
    }
}
