/*
 * A HorizontalScrollView that reports its scroll events to a LinkHorizontalScrollListener. The
 * list code uses these reports to move sibling rows in step. If the init_direction attribute is
 * nonzero, a layout with overflowing content jumps to the right end. A `flag` name stored in
 * shared preferences limits that jump to once. The view also holds the parent class's internal
 * OverScroller, so a running fling can be stopped on demand.
 */
package com.fentalor.stock.views.linkscroll

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView
import android.widget.OverScroller
import com.fentalor.stock.R
import com.fentalor.stock.utils.ViewHelper
import com.yx.basic.utils.SharedPrefsUtils
import com.yx.basic.utils.log.YXLog

class LinkHorizontalScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * Only compared with 0. Any nonzero value enables the jump to the right end in onLayout.
     */
    private val direction: Int
    /**
     * Builds the preference key "LinkHorizontalScrollView_<flag>". When flag is null, hasRecord is
     * always false and record does nothing, so every layout with overflow scrolls to the end.
     */
    private val flag: String?
    var callback: LinkHorizontalScrollListener? = null
    /**
     * Makes flingBack one-shot for the life of this view.
     */
    private var animationEnd = false
    private var scroller: OverScroller? = null

    /**
     * Content width beyond the viewport. A 1200px child with no padding in an 800px view gives
     * 400. It is zero or negative when the content fits, and 0 with no child.
     */
    private val scrollRange: Int
        get() {
            val child = getChildAt(0)
            return child?.let { it.width + paddingLeft + paddingRight - width } ?: 0
        }

    init {
        isHorizontalFadingEdgeEnabled = false
        overScrollMode = OVER_SCROLL_NEVER
        initScroller()
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.LinkHorizontalScrollView
        )
        direction = typedArray.getInt(
            R.styleable.LinkHorizontalScrollView_init_direction, 0
        )
        flag = typedArray.getString(
            R.styleable.LinkHorizontalScrollView_flag
        )
        typedArray.recycle()
    }

    private fun hasRecord(): Boolean {
        return flag?.run {
            SharedPrefsUtils.getTools().getBoolean("LinkHorizontalScrollView_$this")
        } ?: false
    }

    /**
     * Reads the parent's private mScroller field so onStopScroll can abort its fling. On any
     * error, the error is logged, scroller stays null, and onStopScroll does nothing.
     */
    private fun initScroller() {
        try {
            val f = HorizontalScrollView::class.java.getDeclaredField("mScroller")
            f.isAccessible = true
            scroller = f[this] as? OverScroller
        } catch (e: Throwable) {
            YXLog.e("LinkHorizontalScrollView", e)
        }
    }

    private fun record(): Unit? {
        return flag?.run {
            SharedPrefsUtils.getTools().saveBoolean("LinkHorizontalScrollView_$this", true)
        }
    }

    /**
     * After 500 ms, flings leftward by the distance ViewHelper.flingDistance gives for the current
     * scrollX. Later calls do nothing.
     */
    fun flingBack() {
        if (!animationEnd) {
            postDelayed(
                { fling(-ViewHelper.flingDistance(scrollX.toDouble())) },
                500
            )
            animationEnd = true
        }
    }

    override fun onLayout(
        changed: Boolean, l: Int, t: Int, r: Int, b: Int
    ) {
        super.onLayout(changed, l, t, r, b)
        // Runs after super.onLayout, so child and own widths are final.
        val range = scrollRange
        if (direction != 0 && range > 0) {
            if (!hasRecord()) {
                scrollTo(range, 0)
                record()
            }
        }
    }

    /**
     * Every position change goes to the callback. The linked adapter's callback then syncs the
     * other rows to `l`.
     */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        callback?.onScrolled(this,l)
    }

    fun onStopScroll() {
        scroller?.abortAnimation()
    }

    /**
     * The parent handles scrolling first and its result is returned unchanged. DOWN is reported as
     * a scroll start, and UP or CANCEL as idle.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val handled = super.onTouchEvent(ev)
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                callback?.onScrollStart(this)
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                callback?.onScrollIdle()
            }
        }
        return handled
    }

    fun setScrollCallBack(callback: LinkHorizontalScrollListener) {
        this.callback = callback
    }
}
