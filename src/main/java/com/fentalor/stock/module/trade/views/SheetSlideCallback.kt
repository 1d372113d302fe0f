package com.fentalor.stock.module.trade.views

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class SheetSlideCallback(private val dialog: BottomSheetDialog) : BottomSheetBehavior.BottomSheetCallback() {
    private var lastSlideOffset = 0f
    override fun onStateChanged(bottomSheet: View, newState: Int) {
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        // Once the sheet is more than 70% open, is opening and is not being dragged, it snaps fully expanded.
        val opening = slideOffset > lastSlideOffset
        lastSlideOffset = slideOffset
        if (slideOffset > 0.7f && opening && dialog.behavior.state != BottomSheetBehavior.STATE_DRAGGING) {
            dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }
}
