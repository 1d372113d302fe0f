/*
 * Builds a share panel with two horizontal lists and an optional cancel row. The first list uses
 * the recycler view, layout manager and adapter held by the LayoutHandler base class. The second
 * uses this class's own items list, adapter2 and layoutManager2. Items and a second layout manager
 * must be given before setupViews, which reads them once, wires both lists, shows or hides the
 * cancel row and then calls onViewsCreated. A tap on cancel is reported through the base class's
 * listener.
 */
package share

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fentalor.stock.R
import com.fentalor.stock.module.share.LayoutHandler

class SecondaryShareLayout(
    private val context: Context,
    private val enableCancelLayout: Boolean
) : LayoutHandler() {
    /**
     * Filled by setPrimaryItems and shown in the second recycler view through adapter2.
     */
    private val items: MutableList<ShareItem> by lazy(LazyThreadSafetyMode.NONE) { mutableListOf() }
    /**
     * Created on first use in setupViews and backed by the same list object, so later additions
     * land in the list this adapter holds.
     */
    private val adapter2: RecyclerView.Adapter<*> by lazy(LazyThreadSafetyMode.NONE) {
        createAdapter(items)
    }

    private var firstDivider: View? = null
    private var secondDivider: View? = null
    private var cancelText2: TextView? = null
    private var recyclerView2: RecyclerView? = null
    private var layoutManager2: RecyclerView.LayoutManager? = null

    fun setPrimaryItems(shareItems: Collection<ShareItem>) {
        // Primary items go into this class's own list, which feeds recycler_view_2, not the first
        // list.
        addShareItems(this.items, shareItems)
    }

    fun setSecondaryItems(shareItems: Collection<ShareItem>) {
        // Secondary items go into the base class's data.
        addShareItems(data, shareItems)
    }

    fun setSecondLayoutManager(layoutManager: RecyclerView.LayoutManager?) {
        // Read only in setupViews, so it must be set before that; if none is set, a horizontal
        // LinearLayoutManager is created there.
        this.layoutManager2 = layoutManager
    }

    override fun setupViews() {
        // Inflated with no parent, so the root has no parent layout params from this call.
        setRootView(LayoutInflater.from(context).inflate(R.layout.layout_common_share_second, null , false))
        getRootView()?.run {
            setRecyclerView(this.findViewById(R.id.recycler_view))
            firstDivider = this.findViewById(R.id.line1)
            recyclerView2 = this.findViewById(R.id.recycler_view_2)
            secondDivider = this.findViewById(R.id.line2)
            cancelText2 = this.findViewById(R.id.cancel_tv)
        }

        getRecyclerView()?.run {
            (layoutParams as ViewGroup.MarginLayoutParams?)?.run {
                // Integer division splits the value across both sides; for example, 5 gives 2 at
                // the start and 2 at the end.
                marginStart = getColumns() / 2
                marginEnd = getColumns() / 2
                // Reassigning the params is what makes the new margins take effect.
                layoutParams = this
            }

            // A horizontal manager is made only when the base class has none, so one set earlier
            // is kept.
            if (this@SecondaryShareLayout.layoutManager == null) {
                this@SecondaryShareLayout.setupLayoutManager(LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false))
            }
            layoutManager = this@SecondaryShareLayout.layoutManager
            adapter = this@SecondaryShareLayout.adapter
        }

        recyclerView2?.run {
            (layoutParams as ViewGroup.MarginLayoutParams?)?.run {
                marginStart = getColumns() / 2
                marginEnd = getColumns() / 2
                layoutParams = this
            }

            // Same fallback as the first list, but stored in this class so later reads see it.
            if (layoutManager2 == null) {
                layoutManager2 = LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false)
            }
            layoutManager = this@SecondaryShareLayout.layoutManager2
            adapter = this@SecondaryShareLayout.adapter2
        }

        // Both branches call onViewsCreated only when a root view exists; they differ only in
        // whether the cancel row is visible and clickable.
        if (!enableCancelLayout) {
            secondDivider?.visibility = View.GONE
            cancelText2?.visibility = View.GONE
            if (getRootView() != null) {
                onViewsCreated()
            }
        } else {
            secondDivider?.visibility = View.VISIBLE
            cancelText2?.visibility = View.VISIBLE
            cancelText2?.setOnClickListener { onCancelClick() }
            if (getRootView() != null) {
                onViewsCreated()
            }
        }
    }

    /**
     * Goes through the base class's listener, so the click does nothing when none is set.
     */
    private fun onCancelClick() {
        getListener()?.onCancel()
    }
}
