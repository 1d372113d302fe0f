/*
 * Shows a broker's daily holding history as a plain list. setDataList replaces the adapter's own
 * copy of the items and redraws. Each row is a horizontal LinearLayout built in code with four
 * equal cells, and binding fills the cells through the EconomicChartUtil and Utils formatters.
 */
package com.fentalor.stock.module.quote.stockquote.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.module.quote.view.economic.EconomicChartUtil;
import com.fentalor.stock.module.quote.view.economic.EconomicHistoryItem;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/** Rows of a broker's daily holding: date, shares held, holding ratio, change of shares. */
public class EconomicHoldAdapter extends RecyclerView.Adapter<EconomicHoldAdapter.ViewHolder> {
    private final Context context;
    /**
     * The adapter's own copy, so later changes to the caller's list don't reach it until
     * setDataList is called again.
     */
    private final List<EconomicHistoryItem> items = new ArrayList<>();

    public EconomicHoldAdapter(Context context) {
        this.context = context;
    }

    public void setDataList(List<EconomicHistoryItem> list) {
        items.clear();
        // A null list just empties the table.
        if (list != null) items.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        // Fixed row height of 35dp, converted to pixels.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtil.dip2px(35f)));
        row.setGravity(Gravity.CENTER_VERTICAL);
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        EconomicHistoryItem item = items.get(position);
        holder.date.setText(EconomicChartUtil.formatDate(item.date));
        holder.volume.setText(EconomicChartUtil.formatVolume(item.holdVolume));
        // holdRatio is a fraction, so it is multiplied by 100 before Utils.reBuildNum with 2 and a
        // percent sign; a ratio of 0.1234 goes in as 12.34.
        holder.ratio.setText(Utils.reBuildNum(2, item.holdRatio * 100) + "%");
        holder.change.setText(EconomicChartUtil.formatVolume(item.changeVolume));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView date, volume, ratio, change;

        ViewHolder(LinearLayout row) {
            super(row);
            // Cells are added in this order, so from left to right they show the date, shares
            // held, ratio and change. The date is start-aligned and the numbers are end-aligned.
            date = cell(row, Gravity.START);
            volume = cell(row, Gravity.END);
            ratio = cell(row, Gravity.END);
            change = cell(row, Gravity.END);
        }

        private static TextView cell(LinearLayout row, int gravity) {
            TextView view = new TextView(row.getContext());
            view.setGravity(gravity);
            // Zero width with weight 1 gives each cell an equal share of the row.
            row.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            return view;
        }
    }
}
