/*
 * Supplies sticky-header views for a RecyclerView, building each section's header once and caching
 * it by header id. On a cache miss it asks the HeaderAdapter for a holder, binds it to the
 * requested row, then measures and lays out the view itself so it has a size before it is drawn.
 * The header is exact to the list along the cross axis and free along the scrolling axis.
 * invalidate empties the cache so the next request rebuilds from the adapter.
 */
package stickyheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.utils.StickyOrientationHelper;

/** Builds one header view per section (by header id) and keeps it until invalidated. */
public class DefaultHeaderViewProvider implements HeaderViewProvider {
    private final HeaderAdapter adapter;
    private final StickyOrientationHelper orientationHelper;
    /**
     * Keyed by header id, so all rows of one section share one view; a bound view stays as it is
     * until invalidate clears it.
     */
    private final LongSparseArray<View> headers = new LongSparseArray<>();

    public DefaultHeaderViewProvider(HeaderAdapter adapter, StickyOrientationHelper orientationHelper) {
        this.adapter = adapter;
        this.orientationHelper = orientationHelper;
    }

    @Override
    public View getHeader(RecyclerView parent, int position) {
        // Only the first row requested in a section binds the header; later rows with the same id
        // get that cached view back unbound.
        long headerId = adapter.getHeaderId(position);
        View header = headers.get(headerId);
        if (header == null) {
            RecyclerView.ViewHolder holder = adapter.createHeaderViewHolder(parent);
            adapter.bindHeader(holder, position);
            header = holder.itemView;
            // getChildMeasureSpec below reads width and height from these params, so a header
            // without params gets wrap_content in both directions.
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            int widthSpec;
            int heightSpec;
            // Vertical list: width is exact to the parent and height is unspecified, so the header
            // takes its natural height; a horizontal list swaps the two.
            if (orientationHelper.getOrientation(parent) == LinearLayout.VERTICAL) {
                widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
                heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            } else {
                widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.UNSPECIFIED);
                heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.EXACTLY);
            }
            // Parent padding is subtracted: a 1080-wide list with 16 + 16 padding gives an exact
            // 1048 for match_parent and at most 1048 for wrap_content.
            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                    parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                    parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);
            header.measure(childWidth, childHeight);
            // Laid out at the origin; its on-screen position comes from HeaderDrawer translating
            // the canvas to the computed bounds.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            headers.put(headerId, header);
        }
        return header;
    }

    @Override
    public void invalidate() {
        // Needed after the data or the bindings change, since cached views keep showing their old
        // content.
        headers.clear();
    }
}
