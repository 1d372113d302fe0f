/*
 * A RecyclerView that links the horizontal scroll of its visible LinkViewHolder rows, plus one
 * optional extra LinkHorizontalScrollView. The adapter's listener calls synScroll on each row
 * scroll, onScrollStart on touch down, and onScrollEnd on release. A touch down stops flings on
 * every other linked view. A synced move while touched clears refreshEnable, and release or a list
 * move sets it back. Taps and long presses under a child go to position callbacks.
 */
package com.fentalor.stock.views.linkscroll

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yx.basic.utils.log.YXLog

class LinkRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {
    private var mGestureDetector: GestureDetector = GestureDetector(context, object :
        GestureDetector.SimpleOnGestureListener() {
        // On a recognized single tap, returning true from the intercept hook makes the list claim
        // the event. The child under the touch then receives a cancel instead of the up. The
        // callback gets that child's layout position.
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val child = findChildViewUnder(e.x, e.y) ?: return false
            mClickCallBack?.invoke(getChildLayoutPosition(child))
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            super.onLongPress(e)
            findChildViewUnder(e.x, e.y)?.let {
                mLongClickCallBack?.invoke(getChildLayoutPosition(it))
            }
        }
    })
    private var mClickCallBack: ((Int) -> Unit)? = null
    private var mLongClickCallBack: ((Int) -> Unit)? = null
    /**
     * True from a row's touch down until its UP or CANCEL. It decides whether synScroll clears
     * refreshEnable.
     */
    private var touched = false
    var refreshEnable = true
        private set
    /**
     * An extra view kept in step outside the rows. It is compared by reference against the view
     * that started the scroll.
     */
    private var linkScrollview: LinkHorizontalScrollView? = null

    init {
        addOnItemTouchListener(object : OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                return mGestureDetector.onTouchEvent(e)
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })
    }

    /**
     * 横向联动，以供测量
     *
     * @param linkScrollview 横向联动的LinkHorizontalScrollView
     */
    fun linkScrollView(linkScrollview: LinkHorizontalScrollView?) {
        this.linkScrollview = linkScrollview
    }

    fun onScrollEnd() {
        YXLog.d("linkRecyclerView", "onScrollEnd")
        refreshEnable = true
        touched = false
    }

    /**
     * Aborts flings on every linked view except the one now touched, so leftover momentum does not
     * push offsets against the drag.
     */
    fun onScrollStart(start: LinkHorizontalScrollView?) {
        touched = true
        if (start != linkScrollview) {
            linkScrollview?.onStopScroll()
        }
        (layoutManager as? LinearLayoutManager)?.run {
            // Only visible rows are stopped. Rows outside this range are not touched here.
            for (i in findFirstVisibleItemPosition()..findLastVisibleItemPosition()) {
                (findViewHolderForAdapterPosition(i) as? LinkRecyclerAdapter.LinkViewHolder)?.let {
                    it.scrollView?.run {
                        if (start != this) onStopScroll()
                    }
                }
            }
        }
    }

    /**
     * Any ACTION_MOVE that reaches the list itself allows refreshing again.
     */
    override fun onTouchEvent(e: MotionEvent): Boolean {
        if (e.action == MotionEvent.ACTION_MOVE) {
            refreshEnable = true
        }
        return super.onTouchEvent(e)
    }

    fun setOnClickCallBack(mClickCallBack: ((Int) -> Unit)?) {
        this.mClickCallBack = mClickCallBack
    }

    fun setOnLongClickCallBack(longClickCallBack: ((Int) -> Unit)?) {
        this.mLongClickCallBack = longClickCallBack
    }

    /**
     * 可见区域的横向同步
     */
    fun synScroll(start: LinkHorizontalScrollView?, x: Int) {
        // A sync during a touched horizontal drag disables refresh until onScrollEnd or a list
        // move.
        if (touched) {
            YXLog.d("linkRecyclerView", "synScroll")
            refreshEnable = false
        }
        if (start != linkScrollview) {
            linkScrollview?.scrollTo(x, 0)
        }
        (layoutManager as? LinearLayoutManager)?.run {
            // Moving a row calls its onScrollChanged, which calls synScroll again from that row.
            // The chain ends because View.scrollTo reports no change for a view already at x.
            for (i in findFirstVisibleItemPosition()..findLastVisibleItemPosition()) {
                (findViewHolderForAdapterPosition(i) as? LinkRecyclerAdapter.LinkViewHolder)?.let {
                    it.scrollView?.run {
                        if (start != this) scrollTo(x, 0)
                    }
                }
            }
        }
    }
}
