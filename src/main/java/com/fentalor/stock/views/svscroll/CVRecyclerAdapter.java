/*
 * Keeps the horizontally scrollable views inside each row of a vertical list aligned with a
 * header. It holds a horizontal-offset array with one entry per id in viewIds. Those offsets are
 * applied to the matching row views when a holder is created, when it is bound, and when
 * setScrollXOffset pushes new values to every visible child. Row clicks pass through a delegate
 * that checks the position and, if the outer listener handles the click, cancels the header's
 * current drag. attachRecyclerView must run before setScrollXOffset, and scrollXOffset must be set
 * before any row is created or bound, because those paths dereference both.
 */
package com.fentalor.stock.views.svscroll;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.fentalor.stock.views.hvscroll.ItemClickListener;

public class CVRecyclerAdapter <T, V extends CVRecyclerViewHolder<T>> extends RecyclerView.Adapter<V> implements ScrollOffsetHandler {

    protected Context context;
    protected LayoutInflater inflater;
    protected int layoutId;
    /**
     * Raw SortedList that backs getItem and getItemCount; while it is null the list shows no rows.
     */
    protected SortedList items;
    /**
     * After CVScrollLayout.bindScrollHandler this is the header's own offset array, the same
     * reference, so the rows and the header read identical values.
     */
    protected int[] scrollXOffset;
    /**
     * Parallel to scrollXOffset: entry i is the id of the row view that scrolls to offset i, so it
     * needs at least as many entries as the offset array.
     */
    protected int[] viewIds;
    protected CVRecyclerView recyclerView;
    /**
     * Outer click listener that hvsDelegate consults; when it is null, every click reports
     * unhandled.
     */
    protected ItemClickListener hvsCallback;

    public CVRecyclerAdapter(Context context, int layoutId, int[] viewIds) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.viewIds = viewIds;
        setHasStableIds(false);
    }

    /**
     * The default holder is a plain CVRecyclerViewHolder cast unchecked to V and ignores viewType.
     * Subclasses with their own holder type override this.
     */
    protected V createHolder(View itemView, int viewType) {
        return (V) new CVRecyclerViewHolder<>(itemView);
    }

    /**
     * Called from CVRecyclerView.setAdapter. The pool for view type 0 keeps up to 30 spare
     * holders.
     */
    protected final void attachRecyclerView(CVRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setItemViewCacheSize(-1);
        this.recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 30);
    }

    /**
     * Returns null for a negative or too-large position, or when no list is set, rather than
     * throwing.
     */
    public Object getItem(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int[] getScrollXOffset() {
        return scrollXOffset;
    }

    @Override
    public int[] getScrollXOffsetMax() {
        return new int[0];
    }

    public void setItems(SortedList items) {
        this.items = items;
    }

    /**
     * Visible rows scroll at once, and rows that are off screen pick the values up in
     * onBindViewHolder. Example: offset {120, 0} scrolls view viewIds[0] of each child to x=120
     * and view viewIds[1] to x=0; ids missing from a row are skipped.
     */
    @Override
    public void setScrollXOffset(int[] offset) {
        scrollXOffset = offset;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            V holder = (V) recyclerView.getChildViewHolder(child);
            for (int offsetIndex = 0; offsetIndex < scrollXOffset.length; offsetIndex++) {
                View contentView = holder.getView(viewIds[offsetIndex]);
                if (contentView != null) {
                    contentView.scrollTo(scrollXOffset[offsetIndex], 0);
                }
            }

        }
    }

    /**
     * Only positions in [0, getItemCount()) reach hvsCallback. A handled click resets the header's
     * drag, so the tap does not also scroll the columns.
     */
    private ItemClickListener hvsDelegate = new ItemClickListener() {

        @Override
        public boolean onItemClick(int position) {
            if (hvsCallback != null && position >= 0 && position < getItemCount()) {
                if (hvsCallback.onItemClick(position)) {
                    recyclerView.cancelHMoved();
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onItemLongClick(int position) {
            if (hvsCallback != null && position >= 0 && position < getItemCount()) {
                if (hvsCallback.onItemLongClick(position)) {
                    recyclerView.cancelHMoved();
                    return true;
                }
            }
            return false;
        }
    };

    @Override
    public V onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = inflater.inflate(layoutId, parent, false);
        V viewHolder = createHolder(itemView, viewType);
        viewHolder.setItemClickListener(hvsDelegate);
        // A new row starts at the current shared offsets instead of at x=0.
        for (int offsetIndex = 0; offsetIndex < scrollXOffset.length; offsetIndex++) {
            View contentView = viewHolder.getView(viewIds[offsetIndex]);
            if (contentView != null) {
                contentView.scrollTo(scrollXOffset[offsetIndex], 0);
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(V holder, int position) {
        // A recycled holder may still carry the scroll from its previous row, so the offsets are
        // reapplied before the item is bound.
        for (int offsetIndex = 0; offsetIndex < scrollXOffset.length; offsetIndex++) {
            View contentView = holder.getView(viewIds[offsetIndex]);
            if (contentView != null) {
                contentView.scrollTo(scrollXOffset[offsetIndex], 0);
            }
        }
        Object item = getItem(position);
        holder.bindItem(position, item);
    }

}
