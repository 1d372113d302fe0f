/*
 * A RecyclerView adapter base that keeps the horizontal scroll rows of a LinkRecyclerView in step.
 * Each LinkViewHolder's scroll view is bound once. Its scroll events go to a shared listener,
 * which forwards them to the RecyclerView for syncing and stores the latest offset in scrollX. A
 * draw listener then pushes that stored offset onto each attached row every frame, so recycled or
 * newly attached rows match the others. Subclasses bind their data in bindItem.
 */
package com.fentalor.stock.views.linkscroll

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

/**
 *定义一个adapter基类，实现业务无感知的横向联动功能.
 * 1.viewholder.itemView内部结构必须为：在根布局上有且只能有一个可横向滚动的HorizontalScrollView，或者其派生的控件。
 * 2.LinkRecyclerView内部每个item的结构必须相同，否则无法正常同步，这应该是相关业务内的基本要求
 * 3.获取HorizontalScrollView请重写getScrollView方法，以供横向联动测量
 */
abstract class LinkRecyclerAdapter<VH : RecyclerView.ViewHolder> constructor(recyclerView:
                                                                             LinkRecyclerView) :
    RecyclerView.Adapter<VH>() {
    private var context: Context = recyclerView.context

    var inflater: LayoutInflater = LayoutInflater.from(context)
        private set

    /**
     * A weak reference so the adapter does not keep the view alive. Once it is cleared, the sync
     * calls and isRefreshEnabled fall back to doing nothing or to false.
     */
    protected var recyclerRef: WeakReference<LinkRecyclerView> = WeakReference(recyclerView)
        private set

    /**
     * The last offset reported by any row. It is shared by every row this adapter binds.
     */
    private var scrollX = 0

    /**
     * Called from each row's draw listener. Rows the sync loop missed, such as those off screen at
     * the time, take this offset at their next draw.
     */
    private val offsetCaller =
        { scrollView: LinkHorizontalScrollView -> scrollView.scrollTo(scrollX, 0) }

    private val scrollCallback: LinkHorizontalScrollListener = object :
        LinkHorizontalScrollListener {
        override fun onScrolled(view: LinkHorizontalScrollView, x: Int) {
            recyclerRef.get()?.synScroll(view, x)
            scrollX = x
        }

        override fun onScrollIdle() {
            recyclerRef.get()?.onScrollEnd()
        }

        override fun onScrollStart(view: LinkHorizontalScrollView) {
            recyclerRef.get()?.onScrollStart(view)
        }
    }

    /**
     * Final, so the listener wiring always runs. The isBound check stops repeated binds of a
     * recycled holder from stacking attach and draw listeners.
     */
    final override fun onBindViewHolder(holder: VH, position: Int) {
        if (holder is LinkViewHolder) {
            if (!holder.isBound) {
                holder.bind(offsetCaller, this.scrollCallback)
            }
        }
        bindItem(holder, position)
    }

    abstract fun bindItem(holder: RecyclerView.ViewHolder, position: Int)

    /**
     * False while a touched horizontal drag is being synced. It becomes true again when that drag
     * ends or the list sees a move.
     */
    protected val isRefreshEnabled: Boolean
        get() = recyclerRef.get()?.refreshEnable ?: false


    abstract class LinkViewHolder(view: View) : RecyclerView.ViewHolder
        (view) {

        var isBound = false
            private set

        // When this is null, bind only marks the holder as bound.
        abstract val scrollView: LinkHorizontalScrollView?

        fun bind(
            offsetCaller: (LinkHorizontalScrollView) -> Unit,
            caller: LinkHorizontalScrollListener,
        ) {
            scrollView?.let { hs ->
                val drawListener = ViewTreeObserver.OnDrawListener { offsetCaller(hs) }
                // If the view is already attached, no attach callback fires for the current
                // attachment, so the draw listener is added now.
                if (hs.isAttachedToWindow) {
                    hs.viewTreeObserver?.addOnDrawListener(drawListener)
                }
                // The draw listener follows each attach and detach, so it always sits on the
                // observer of the current window.
                hs.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        v.viewTreeObserver?.addOnDrawListener(drawListener)
                    }

                    override fun onViewDetachedFromWindow(v: View) {
                        v.viewTreeObserver?.removeOnDrawListener(drawListener)
                    }
                })
                // Replaces any callback the scroll view already had.
                hs.callback = caller
            }
            isBound = true
        }

    }
}
