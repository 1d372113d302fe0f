/*
 * Base for a share panel. A subclass builds the root and list views in setupViews and registers
 * them through the protected setters. It gets a RecyclerView adapter, which createAdapter builds
 * on the first read of adapter, over the shared data list. Items added to that list appear after
 * refreshAdapter. Item width is read at bind time and the listener at click time, so both can be
 * set before or after the adapter exists.
 */
package com.fentalor.stock.module.share

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import share.ShareActionListener
import share.ShareConfig
import share.ShareItem

abstract class LayoutHandler {
    private var rootView: View? = null
    private var recyclerView: RecyclerView? = null
    private var listener: ShareActionListener? = null

    fun setShareConfig(config: ShareConfig?) {

    }

    protected fun getShareConfig(): ShareConfig? {
        return null
    }

    private var columns = 0
    protected fun getColumns() = columns

    /**
     * Initialised without synchronisation, so a first access from two threads at once can create
     * two lists.
     */
    protected val data: MutableList<ShareItem> by lazy(
        LazyThreadSafetyMode.NONE,
        ::ArrayList
    )

    protected var layoutManager: RecyclerView.LayoutManager? = null
        set(value) {
            field = value
        }

    fun setupLayoutManager(layoutManager: RecyclerView.LayoutManager?) {
        this.layoutManager = layoutManager
    }

    /**
     * Appends to whatever list is passed, which is data only if the caller passes it. An empty
     * collection changes nothing, and the adapter is not notified here.
     */
    fun addShareItems(datas: MutableList<ShareItem>, shareItems: Collection<ShareItem>) {
        val allow = shareItems.isNotEmpty()
        if (allow) {
            datas.addAll(shareItems)
        }
    }

    fun refreshAdapter(adapter: RecyclerView.Adapter<*>) {
        // Rebinds every row, since the call does not say which items changed.
        adapter.notifyDataSetChanged()
    }

    /**
     * Defaults to WRAP_CONTENT; createAdapter applies it to each item's container on bind.
     */
    private var itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT
    /**
     * Passing data itself lets the adapter see additions to that list without being rebuilt.
     */
    private val adapterLazy = lazy(LazyThreadSafetyMode.NONE) { createAdapter(data) }

    protected fun getItemWidth() = itemWidth

    val adapter: RecyclerView.Adapter<*>
        get() = adapterLazy.value

    protected fun setRootView(view: View?) {
        this.rootView = view
    }

    protected fun setRecyclerView(view: RecyclerView?) {
        this.recyclerView = view
    }

    protected fun getRecyclerView(): RecyclerView? {
        return recyclerView
    }

    protected fun getRootView(): View? {
        return rootView
    }

    open fun getView(): View? {
        return rootView
    }

    /** Inflates the root view and wires the lists; getView returns the result. */
    abstract fun setupViews()

    /** Called by setupViews once the root view exists: shows the items added so far. */
    protected open fun onViewsCreated() {
        refreshAdapter(adapter)
    }

    protected fun getListener() = listener

    fun setListener(listener: ShareActionListener?) {
        this.listener = listener
    }

    fun setItemWidth(itemWidth: Int) {
        this.itemWidth = itemWidth
    }

    // Int.MIN_VALUE leaves that dimension unchanged
    protected fun setViewSize(view: View, width: Int = Int.MIN_VALUE, height: Int = Int.MIN_VALUE) {
        // A view with no layout params yet is left alone.
        val lp = view.layoutParams ?: return
        when {
            // When both values are below WRAP_CONTENT, as with both defaults, nothing changes.
            width < ViewGroup.LayoutParams.WRAP_CONTENT && height < ViewGroup.LayoutParams.WRAP_CONTENT -> {
                return
            }
        }
        // For example, width WRAP_CONTENT (-2) with the default height: -2 is not below -2, so
        // only lp.width becomes -2.
        if (width != Int.MIN_VALUE) {
            lp.width = width
        }
        if (height != Int.MIN_VALUE) {
            lp.height = height
        }
        // Reassigning the params makes the view request a new layout.
        view.layoutParams = lp
    }


    open fun createAdapter(datas: List<ShareItem>): RecyclerView.Adapter<*> {
        return object : ShareAdapter(datas) {

            private fun onItemClick(
                handler: LayoutHandler,
                data: ShareItem,
                v: View
            ) {
                handler.getListener()?.onShareItemClick(data)
            }

            override fun onBindViewHolder(holder: ShareViewHolder, position: Int) {
                val data = datas[position]
                val itemView = holder.getContainer()
                // Only the width is set; the height keeps its default, so it stays as inflated.
                setViewSize(itemView, getItemWidth())

                val icon = holder.getIcon()
                icon.setImageResource(data.icon)

                val name = holder.getName()
                name.text = data.name

                // The listener is set on every bind because recycled holders show other items; the
                // listener itself is looked up at click time.
                holder.itemView.setOnClickListener { v ->
                    onItemClick(this@LayoutHandler, data, v)
                }

                getShareConfig().let {

                }
            }
        }
    }

    open class ShareAdapter(private val items: List<ShareItem>) : RecyclerView.Adapter<ShareAdapter.ShareViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareViewHolder {
            // The item is inflated with no parent, so the layout root's XML layout params are not
            // applied here.
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.common_item_share, null, false)
            return ShareViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: ShareViewHolder, position: Int) {}

        override fun getItemCount(): Int {
            // Reads the list size on each call, so the count follows additions to the shared list.
            return items.size
        }

        class ShareViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Each lookup throws if the layout lacks that id, because the fields have non-null
             * types.
             */
            private val container: FrameLayout = itemView.findViewById(R.id.container)
            private val tieContainer: LinearLayout = itemView.findViewById(R.id.tie_container)
            private val othersContainer: FrameLayout = itemView.findViewById(R.id.others_fl)
            private val icon: ImageView = itemView.findViewById(R.id.icon)
            private val name: TextView = itemView.findViewById(R.id.name)

            fun getContainer() = container

            fun getName() = name

            fun getIcon() = icon

        }

    }
}
