/*
 * Shows the detail page's labels as a list of text rows. updateData copies the labels in and
 * redraws every row. Binding a row sets its text and hands that row's item to a LabelJumpConsumer,
 * which takes the row's clicks.
 */
package com.fentalor.stock.cryptos;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.databinding.ItemDetailLabelBinding;

import java.util.ArrayList;
import java.util.List;

import binding.ViewClicks;

/** The detail page's labels; a tap on one runs its jump. */
public class DetailLabelsAdapter extends RecyclerView.Adapter<DetailLabelsAdapter.LabelHolder> {

    private final List<BaseDetailViewModel.DetailLabelItem> items = new ArrayList<>();

    /**
     * A null list clears the rows. The caller's list is copied, so later edits to it show only
     * after another updateData.
     */
    public void updateData(List<BaseDetailViewModel.DetailLabelItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public LabelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed without attaching, because the RecyclerView adds the row itself.
        return new LabelHolder(ItemDetailLabelBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LabelHolder holder, int position) {
        BaseDetailViewModel.DetailLabelItem item = items.get(position);
        // The binding's root is the label's TextView itself.
        holder.binding.getRoot().setText(item.getText());
        // Each bind sets the row's click listener anew, so only the current item's jump runs.
        ViewClicks.clicks(holder.itemView).subscribe(new LabelJumpConsumer(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class LabelHolder extends RecyclerView.ViewHolder {
        final ItemDetailLabelBinding binding;

        LabelHolder(ItemDetailLabelBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
