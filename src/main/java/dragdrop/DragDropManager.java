package dragdrop;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

/**
 * The drag-and-drop manager with a listener whose callbacks all default to nothing, and a switch
 * that turns dragging off.
 */
public class DragDropManager extends RecyclerViewDragDropManager {

    public interface DragEventListener extends RecyclerViewDragDropManager.OnItemDragEventListener {
        default void onDragStarted(int position) {
        }

        default void onDragPositionChanged(int fromPosition, int toPosition) {
        }

        default void onDragFinished(int fromPosition, int toPosition, boolean result) {
        }

        default void onDragMoved(int offsetX, int offsetY) {
        }

        default void onItemDragStart(int position) {
        }

        default void onItemMove(int fromPosition, int toPosition) {
        }

        default void onItemSwapped(int oldPosition, int newPosition) {
        }

        default void onItemDropped(int fromPosition, int toPosition, boolean result) {
        }

        @Override
        default void onItemDragStarted(int position) {
            onDragStarted(position);
            onItemDragStart(position);
        }

        @Override
        default void onItemDragPositionChanged(int fromPosition, int toPosition) {
            onDragPositionChanged(fromPosition, toPosition);
            onItemMove(fromPosition, toPosition);
        }

        @Override
        default void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
            onDragFinished(fromPosition, toPosition, result);
            if (result && fromPosition != toPosition) {
                onItemSwapped(fromPosition, toPosition);
            }
            onItemDropped(fromPosition, toPosition, result);
        }

        @Override
        default void onItemDragMoveDistanceUpdated(int offsetX, int offsetY) {
            onDragMoved(offsetX, offsetY);
        }
    }

    public void setScale(float scale) {
        setDraggingItemScale(scale);
    }

    /** Dragging starts on a long press while enabled; disabled, no gesture starts it. */
    public void setDragEnabled(boolean enabled) {
        setInitiateOnLongPress(enabled);
        if (!enabled) {
            setInitiateOnTouch(false);
            setInitiateOnMove(false);
        }
    }

    /** The adapter to set on the list: the given one wrapped for dragging. */
    public RecyclerView.Adapter wrapAdapter(RecyclerView.Adapter adapter) {
        return createWrappedAdapter(adapter);
    }

    /** Starts watching the list's touches for drags; the list's adapter must come from wrapAdapter. */
    public void attachTo(RecyclerView recyclerView) {
        attachRecyclerView(recyclerView);
    }

    public void setDragEventListener(DragEventListener listener) {
        setOnItemDragEventListener(listener);
    }
}
