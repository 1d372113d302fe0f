/*
 * Renders selectable index names given as string resource ids. The entry whose type code equals
 * selectedType is highlighted, and the divider after the last entry is hidden. typeOf turns each
 * resource id into the numeric type code that a click hands to the ValueChangeListener.
 */
package com.fentalor.stock.module.quote.optional.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.views.ValueChangeListener;

/**
 * Desc: 自选列表指标列的adapter
 */
public class OptIndexAdapter extends RecyclerView.Adapter<OptIndexAdapter.ViewHolder> {

    /**
     * String resource ids, shown in this order.
     */
    private int[] values;
    private Context context;
    //选择的类型
    private int selectedType;

    //监听指标值的改变
    private ValueChangeListener listener;

    public OptIndexAdapter(Context context, int[] values, int selectedType, ValueChangeListener listener) {
        this.context = context;
        this.values = values;
        this.selectedType = selectedType;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_opt_stock_index, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // setText with an int resolves it as a string resource id.
        holder.nameView.setText(values[position]);
        holder.nameView.setTextColor(ContextCompat.getColor(context
                , selectedType == typeOf(values[position]) ? R.color.colorAccent : R.color.dark_default_text_color));
        // A divider appears only between entries, so the last entry has none.
        holder.split.setVisibility(position == values.length - 1 ? View.GONE : View.VISIBLE);

    }

    @Override
    public int getItemCount() {
        return values.length;
    }

    /**
     * Unknown ids fall back to 1, the same code as index_roc. Such an entry is therefore
     * highlighted whenever roc is the selected type.
     */
    public int typeOf(int val) {
        if (val == R.string.index_roc) {
            return 1;
        } else if (val == R.string.index_change) {
            return 2;
        } else if (val == R.string.index_vol) {
            return 4;
        } else if (val == R.string.index_turnover) {
            return 5;
        } else if (val == R.string.index_after_or_before) {
            return 20;
        }
        return 1;
    }


    /**
     * Inner class, so each holder reads the enclosing adapter's values and listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public View split;

        public ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_index_name);
            split = itemView.findViewById(R.id.split);
            itemView.setOnClickListener(this::onItemClick);
        }


        private void onItemClick(View view) {
            if (listener != null) {
                // Reports the tapped entry's type code; this adapter does not change selectedType
                // on click.
                listener.onValueChanged(typeOf(values[getAdapterPosition()]));
            }
        }
    }
}
