package com.fentalor.stock.module.trade.views

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class SheetSlideCallback(private val dialog: BottomSheetDialog) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        // Once the sheet is more than 70% open and is not being dragged, it snaps fully expanded.
        if (slideOffset > 0.7f && dialog.behavior.state != BottomSheetBehavior.STATE_DRAGGING) {
            dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }
}
