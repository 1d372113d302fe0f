/*
 * Lets an implementer write only moveItem and the drag range: the library's onMoveItem forwards to
 * moveItem, and the drag start and finish callbacks are empty defaults.
 */
package draggable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;

/** A drag-and-drop adapter that only moves its items; drag start and finish need nothing. */
public interface ItemDragAdapter<T extends RecyclerView.ViewHolder> extends DraggableItemAdapter<T> {

    void moveItem(int fromPosition, int toPosition);

    /**
     * Narrows the return type to ItemDragRange, a subclass of the library's range.
     */
    @Override
    ItemDragRange onGetItemDraggableRange(@NonNull T holder, int position);

    @Override
    default void onMoveItem(int fromPosition, int toPosition) {
        moveItem(fromPosition, toPosition);
    }

    @Override
    default void onItemDragStarted(int position) {
    }

    @Override
    default void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    }
}
