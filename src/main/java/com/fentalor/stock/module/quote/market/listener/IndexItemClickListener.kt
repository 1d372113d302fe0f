/*
 * Turns taps on a RecyclerView's rows into a callback carrying the tapped row's layout position.
 * After attachTo or setRecyclerView stores and registers it, each intercepted touch goes to a
 * lazily built GestureDetector, whose TapListener reads the stored RecyclerView and callback back
 * from this object.
 */
package com.fentalor.stock.module.quote.market.listener

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.yx.basic.common.callback.OnCommonCallback

class IndexItemClickListener(val context: Context, listener: OnCommonCallback<Int>) : RecyclerView.OnItemTouchListener {

    private var recyclerView: RecyclerView? = null
    val callback: OnCommonCallback<Int> = listener
    val gestureDetectorLazy by lazy(LazyThreadSafetyMode.NONE) { GestureDetector(context, TapListener(this)) }

    fun setRecyclerView(recyclerView: RecyclerView){
        this.recyclerView = recyclerView
        this.recyclerView?.addOnItemTouchListener(this)
    }

    fun attachTo(recyclerView: RecyclerView) = setRecyclerView(recyclerView)

    fun getRecyclerView(): RecyclerView? {
        return recyclerView
    }

    /**
     * The detector returns true once TapListener has handled a tap, which makes the RecyclerView
     * intercept that event.
     */
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        return gestureDetectorLazy.onTouchEvent(e)
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

    }

}
