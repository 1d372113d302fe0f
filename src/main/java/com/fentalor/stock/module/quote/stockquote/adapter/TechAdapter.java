/*
 * Keeps its own copy of one chart area's indicator list and shows each entry's name in a row. The
 * drag library first asks onCheckCanStartDrag whether a touch may start a drag; this allows it
 * only inside the row's handle. It then calls moveItem so the list follows the rows, and
 * getDataList returns that reordered list to the caller. A click reports the row's current
 * position and indicator to the listener.
 */
package com.fentalor.stock.module.quote.stockquote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.view.kline_chart.settings.config.KlineTechConfig;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

import java.util.ArrayList;
import java.util.List;

import draggable.ItemDragAdapter;
import draggable.ItemDragRange;

/** The indicators of one chart area, reordered by dragging their handle; a click opens an indicator. */
public class TechAdapter extends RecyclerView.Adapter<TechAdapter.Holder> implements ItemDragAdapter<TechAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position, KlineTechConfig.TechItem data);
    }

    private final Context context;
    /**
     * The adapter's own list: moveItem reorders it in place, and getDataList hands out this same
     * list rather than a copy.
     */
    private List<KlineTechConfig.TechItem> dataList = new ArrayList<>();
    private OnItemClickListener listener;

    public TechAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setDataList(List<KlineTechConfig.TechItem> list) {
        // Copying means drags reorder the adapter's list and never the caller's; a null list gives
        // an empty adapter.
        dataList = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public List<KlineTechConfig.TechItem> getDataList() {
        return dataList;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the hash of the indicator's tech id, so an indicator keeps the same id
        // wherever it is dragged.
        return dataList.get(position).getTechId().hashCode();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_kline_tech, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        KlineTechConfig.TechItem item = dataList.get(position);
        holder.name.setText(item.getNameRes());
        holder.itemView.setOnClickListener(v -> {
            // Reads the position at click time rather than the one bound, since a drag may have
            // moved the row since binding; NO_POSITION means the row has no current place in the
            // adapter.
            int pos = holder.getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) {
                listener.onItemClick(pos, dataList.get(pos));
            }
        });
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) return;
        // Remove-then-insert shifts the rows between the two positions: for [A, B, C] and a move
        // from 0 to 2, removing A gives [B, C] and inserting at 2 gives [B, C, A].
        dataList.add(toPosition, dataList.remove(fromPosition));
    }

    /** A drag starts only on the handle. */
    @Override
    public boolean onCheckCanStartDrag(@NonNull Holder holder, int position, int x, int y) {
        View handle = holder.dragHandle;
        // Compares the touch point with the handle's edges, each edge counting as inside, so a
        // touch anywhere else in the row never starts a drag.
        return x >= handle.getLeft() && x <= handle.getRight() && y >= handle.getTop() && y <= handle.getBottom();
    }

    @Override
    public ItemDragRange onGetItemDraggableRange(@NonNull Holder holder, int position) {
        return null;
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        // Any drop position is accepted.
        return true;
    }

    public static class Holder extends AbstractDraggableItemViewHolder {
        final TextView name;
        final View dragHandle;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_tech_name);
            dragHandle = itemView.findViewById(R.id.iv_tech_drag);
        }
    }
}
