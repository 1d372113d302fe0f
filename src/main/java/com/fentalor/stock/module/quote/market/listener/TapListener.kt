/*
 * Finds the row view under a single tap and reports its layout position through the owning
 * listener's callback, consuming the tap only when a row was hit.
 */
package com.fentalor.stock.module.quote.market.listener

import android.view.GestureDetector
import android.view.MotionEvent

class TapListener(private val listener: IndexItemClickListener) : GestureDetector.SimpleOnGestureListener() {

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        listener.getRecyclerView()?.findChildViewUnder(e.x, e.y)?.let {
            listener.callback.onCalled(listener.getRecyclerView()?.getChildLayoutPosition(it))
            return true
        }
        return super.onSingleTapUp(e)
    }

}
