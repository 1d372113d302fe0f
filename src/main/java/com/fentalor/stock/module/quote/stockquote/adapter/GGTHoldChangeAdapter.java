/*
 * Lists the southbound holding changes from one response. setData copies the response's list into
 * the adapter and redraws. Each row is a LinearLayout built in code with three equal cells, and
 * binding formats the shares with EconomicChartUtil and the ratio with Utils.
 */
package com.fentalor.stock.module.quote.stockquote.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.module.quote.api.response.GGTHoldChangeResponse;
import com.fentalor.stock.module.quote.view.economic.EconomicChartUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/** Rows of the southbound holding change: period, changed shares, changed ratio; each row 35dp high. */
public class GGTHoldChangeAdapter extends RecyclerView.Adapter<GGTHoldChangeAdapter.ViewHolder> {
    private final Context context;
    /**
     * The adapter's own copy of the response's rows; it is replaced as a whole by each setData
     * call.
     */
    private final List<GGTHoldChangeResponse.ListBean> items = new ArrayList<>();

    public GGTHoldChangeAdapter(Context context) {
        this.context = context;
    }

    public void setData(GGTHoldChangeResponse data) {
        items.clear();
        // A null response or a null list empties the table.
        if (data != null && data.getList() != null) items.addAll(data.getList());
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtil.dip2px(35f)));
        row.setGravity(Gravity.CENTER_VERTICAL);
        // Children are centred vertically within the fixed row height.
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GGTHoldChangeResponse.ListBean bean = items.get(position);
        holder.period.setText(bean.getPeriod());
        holder.volume.setText(EconomicChartUtil.formatVolume(bean.getChangeVolume()));
        // Unlike the holding ratio in EconomicHoldAdapter, changeRatio is not scaled here: a value
        // of 1.5 reaches Utils.reBuildNum as 1.5 before the percent sign is added.
        holder.ratio.setText(Utils.reBuildNum(2, bean.getChangeRatio()) + "%");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView period, volume, ratio;

        ViewHolder(LinearLayout row) {
            super(row);
            // Cells are added in this order, so from left to right they show the period, changed
            // shares and changed ratio.
            period = cell(row, Gravity.START);
            volume = cell(row, Gravity.END);
            ratio = cell(row, Gravity.END);
        }

        private static TextView cell(LinearLayout row, int gravity) {
            TextView view = new TextView(row.getContext());
            view.setGravity(gravity);
            row.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            return view;
        }
    }
}
