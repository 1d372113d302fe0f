/*
 * Reads taps and long presses on a watch-list RecyclerView through a GestureDetector. It reports
 * each one to an ItemClickCallback according to what lies under the finger: a stock row, the
 * trailing add row's picture-import or add button, or empty space. Every touch passes through
 * onInterceptTouchEvent, which feeds the detector and, on ACTION_DOWN, first asks the callback to
 * dismiss its popup. The listener never claims the gesture, so scrolling and child views still
 * receive the touches.
 */
package com.fentalor.stock.module.quote.optional.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;

/**
 * Turns taps on a watch-list RecyclerView into callbacks: a row tap or long press, a tap on the
 * add row's add or picture-import button, or a tap on empty space. A touch first closes an open popup.
 */
public class RecyclerClickListener implements RecyclerView.OnItemTouchListener {

    public interface ItemClickCallback {
        default void onItemClick(View view, int position) {
        }

        default void onItemLongClick(View view, int position) {
        }

        default void onEmptyClick() {
        }

        default void onSearchClick() {
        }

        /**
         * Unless overridden, an add-button tap is handled as a search tap.
         */
        default void onAddStockClick() {
            onSearchClick();
        }

        default void onPictureSearchClick() {
        }

        default void dismissPopup() {
        }

        default void onPopupDismiss() {
        }

        default void onDataRefresh() {
        }

        default void onDataChanged() {
        }

        default void onSortChanged() {
        }
    }

    private final RecyclerView recyclerView;
    private final ItemClickCallback callback;
    private final GestureDetector detector;

    public RecyclerClickListener(Context context, RecyclerView recyclerView, ItemClickCallback callback) {
        this.recyclerView = recyclerView;
        this.callback = callback;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                // A long press on empty space or on the add row reports nothing.
                int position = child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION && !isAddRow(position)) {
                    callback.onItemLongClick(child, position);
                }
            }
        });
    }

    /**
     * The add row is the adapter's last item and has view type 1. Both must hold, so a last row of
     * another view type counts as an ordinary stock row.
     */
    private boolean isAddRow(int position) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        return adapter != null && position == adapter.getItemCount() - 1 && adapter.getItemViewType(position) == 1;
    }

    private void onTap(MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        int position = child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION) {
            callback.onEmptyClick();
        } else if (isAddRow(position)) {
            // The picture button is checked before the add button, so it wins where the two
            // overlap. A tap elsewhere on the add row counts as empty space.
            if (hit(child.findViewById(R.id.layout_add_pic), e)) {
                callback.onPictureSearchClick();
            } else if (hit(child.findViewById(R.id.layout_add), e)) {
                callback.onAddStockClick();
            } else {
                callback.onEmptyClick();
            }
        } else {
            callback.onItemClick(child, position);
        }
    }

    /**
     * Tests whether a tap lands on a visible view. getGlobalVisibleRect gives root-view
     * coordinates, while the event is relative to the RecyclerView, so the list's window origin is
     * added. For example, a tap at (40, 30) in a list placed at (0, 200) is tested as (40, 230).
     */
    private boolean hit(View view, MotionEvent e) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        int[] origin = new int[2];
        recyclerView.getLocationInWindow(origin);
        return rect.contains((int) e.getX() + origin[0], (int) e.getY() + origin[1]);
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            callback.dismissPopup();
        }
        detector.onTouchEvent(e);
        // Returning false leaves the gesture to the RecyclerView and its children; the detector
        // only watches.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        detector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
