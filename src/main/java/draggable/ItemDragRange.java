package draggable;

import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;

/** The positions, start to end inclusive, an item may be dragged within. */
public class ItemDragRange extends ItemDraggableRange {

    public ItemDragRange(int start, int end) {
        super(start, end);
    }
}
