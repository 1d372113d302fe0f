/*
 * Reserves room in front of every item that HeaderPolicy treats as a section start, and paints the
 * matching header views over the list once the children are drawn. In getItemOffsets, HeaderPolicy
 * decides whether an adapter position gets a header, and the header's laid-out size plus the
 * insets from HeaderMeasurer set a top or left offset. In onDrawOver, each visible child that is a
 * header position or sits at a header edge gets a bounds Rect from HeaderPolicy, and HeaderDrawer
 * paints the header into it. The delegates are built once in the constructor chain and share one
 * orientation helper, measurer and view provider.
 */
package com.fentalor.stock.module.quote.monitor.view.stickyRecyclerHeader;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.utils.LinearStickyProvider;
import com.fentalor.stock.utils.StickyOrientationHelper;

import stickyheaders.DefaultHeaderViewProvider;
import stickyheaders.HeaderAdapter;
import stickyheaders.HeaderDrawer;
import stickyheaders.HeaderMeasurer;
import stickyheaders.HeaderPolicy;
import stickyheaders.HeaderViewProvider;

/**
 * A class that draws section headers in a {@link RecyclerView}.
 **/
public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {

    private final HeaderAdapter adapter;
    private final HeaderViewProvider headerViewProvider;
    private final StickyOrientationHelper orientationHelper;
    private final HeaderDrawer headerDrawer;
    private final HeaderMeasurer headerMeasurer;
    private final HeaderPolicy headerPolicy;

    /**
     * Bounds are cached by adapter position and handed to HeaderPolicy to fill on every draw pass,
     * so no new Rect is created per frame for a position already seen.
     */
    private final SparseArray<Rect> headerRects = new SparseArray<>();
    /**
     * A scratch Rect that setHeaderOffsets overwrites on each call; its values are only valid
     * until the next measurement.
     */
    private final Rect decorationInsets = new Rect();

    /**
     * @param adapter the adapter that supplies the header positions and views
     */
    public StickyRecyclerHeadersDecoration(HeaderAdapter adapter) {
        // Vertical or horizontal handling comes from LinearStickyProvider, and a fresh
        // HeaderMeasurer is used; the constructors below build the remaining delegates from these
        // two.
        this(adapter, new LinearStickyProvider(), new HeaderMeasurer());
    }

    private StickyRecyclerHeadersDecoration(HeaderAdapter adapter,
                                            StickyOrientationHelper orientationHelper,
                                            HeaderMeasurer headerMeasurer) {
        // The drawer and the default view provider get the same orientation helper, so layout
        // direction is read consistently everywhere.
        this(adapter, orientationHelper, headerMeasurer, new HeaderDrawer(orientationHelper),
                new DefaultHeaderViewProvider(adapter, orientationHelper));
    }


    private StickyRecyclerHeadersDecoration(HeaderAdapter adapter,
                                            StickyOrientationHelper orientationHelper,
                                            HeaderMeasurer headerMeasurer,
                                            HeaderDrawer headerDrawer,
                                            HeaderViewProvider headerViewProvider) {
        // The policy is built from the same adapter, view provider, helper and measurer. The next
        // constructor takes the drawer as its second argument, unlike this one, so keep the order
        // straight when editing.
        this(adapter, headerDrawer, orientationHelper, headerMeasurer, headerViewProvider,
                new HeaderPolicy(adapter, headerViewProvider, orientationHelper,
                        headerMeasurer));
    }

    private StickyRecyclerHeadersDecoration(HeaderAdapter adapter,
                                            HeaderDrawer headerDrawer,
                                            StickyOrientationHelper orientationHelper,
                                            HeaderMeasurer headerMeasurer,
                                            HeaderViewProvider headerViewProvider,
                                            HeaderPolicy headerPolicy) {
        this.adapter = adapter;
        this.headerViewProvider = headerViewProvider;
        this.orientationHelper = orientationHelper;
        this.headerDrawer = headerDrawer;
        this.headerMeasurer = headerMeasurer;
        this.headerPolicy = headerPolicy;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // A view that is being removed or not yet bound has no adapter position, and it keeps
        // whatever offsets the superclass set.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // The reverse-layout flag goes to the policy along with the position, so the same position
        // can count as a header in one direction and not in the other.
        if (headerPolicy.isHeaderPosition(position, orientationHelper.isReverseLayout(parent))) {
            View headerView = getHeaderView(parent, position);
            setHeaderOffsets(outRect, headerView, orientationHelper.getOrientation(parent));
        }
    }

    public View getHeaderView(RecyclerView parent, int position) {
        return headerViewProvider.getHeader(parent, position);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // Headers are drawn only when there are attached children and the adapter is not empty.
        final int childCount = parent.getChildCount();
        if (childCount <= 0 || adapter.getItemCount() <= 0) {
            return;
        }

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);

            if (childPosition == RecyclerView.NO_POSITION) {
                continue;
            }

            boolean isHeader = false;
            // Edge detection runs first because its result is needed twice: to decide whether to
            // draw, and to let calculateHeaderRect place an edge header differently from one at a
            // plain header position.
            boolean isAtEdge = headerPolicy.isAtHeaderEdge(child, orientationHelper.getOrientation(parent),
                    childPosition);
            if (isAtEdge || headerPolicy.isHeaderPosition(childPosition,
                    orientationHelper.isReverseLayout(parent))) {
                isHeader = true;
            }

            if (isHeader) {
                View headerView = headerViewProvider.getHeader(parent, childPosition);
                Rect headerRect = getHeaderBounds(childPosition);

                // The cached Rect is filled in place, then handed to the drawer.
                headerPolicy.calculateHeaderRect(headerRect, parent, headerView, child, isAtEdge);
                headerDrawer.drawHeader(parent, c, headerView, headerRect);
            }
        }
    }

    private void setHeaderOffsets(Rect outRect, View header, int orientation) {
        headerMeasurer.measure(decorationInsets, header);
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Only one side is set. For a header 40 high with insets top 8 and bottom 4, the item
            // is pushed down by 40 + 8 + 4 = 52 pixels. Any orientation other than VERTICAL takes
            // the horizontal branch, which uses width and left/right insets instead.
            outRect.top = header.getHeight() + decorationInsets.top + decorationInsets.bottom;
        } else {
            outRect.left = header.getWidth() + decorationInsets.left + decorationInsets.right;
        }
    }


    private Rect getHeaderBounds(int index) {
        // The Rect is created on first use for a position and the same instance is returned
        // afterwards.
        Rect headerRect = headerRects.get(index);
        if (headerRect == null) {
            headerRect = new Rect();
            headerRects.put(index, headerRect);
        }
        return headerRect;
    }

}
