package com.fentalor.stock.module.quote.warrant.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantStock;
import com.fentalor.stock.views.hvscroll.HVSRecyclerAdapter;
import com.fentalor.stock.views.hvscroll.HVSRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import format.QuoteFormatter;

/**
 * The warrant list's rows. The list is as long as the whole result (total) but holds one page of
 * rows from offset on; rows outside that page show "--" until their page is loaded. With the quote
 * permission locked, the values show "--" as well. Rows of the market-wide list (fromAll) show the
 * warrant code under the name.
 */
public class WarrantAdapter extends HVSRecyclerAdapter<WarrantStock> {
    private static final int[] VALUE_IDS = {R.id.tv_price, R.id.tv_roc, R.id.tv_amount, R.id.tv_volume,
            R.id.tv_premium, R.id.tv_leverage, R.id.tv_outstanding_ratio, R.id.tv_maturity, R.id.tv_net_inflow};
    private final boolean fromAll;
    private int offset;
    private int total;
    private boolean permissionLocked;

    public WarrantAdapter(Context context, boolean fromAll) {
        super(context, new ArrayList<>(), R.layout.item_warrant, R.id.scroll_view);
        this.fromAll = fromAll;
    }

    /** Shows the page warrants starting at row offset of a list of total rows. */
    public void updateData(int offset, int total, List<WarrantStock> warrants) {
        this.offset = offset;
        this.total = total;
        setDataList(warrants);
    }

    public void setPermissionLocked(boolean locked) {
        if (permissionLocked != locked) {
            permissionLocked = locked;
            notifyDataSetChanged();
        }
    }

    /** The index in the loaded page of the row at position. */
    public int getStockPosition(int position) {
        int size = dataList == null ? 0 : dataList.size();
        return Math.max(0, Math.min(position - offset, size - 1));
    }

    @Override
    public WarrantStock getItem(int position) {
        return super.getItem(position - offset);
    }

    @Override
    public int getItemCount() {
        return Math.max(total, offset + super.getItemCount());
    }

    @Override
    protected HVSRecyclerViewHolder onCreateItemHolder(View itemView, int viewType) {
        return new WarrantHolder(itemView);
    }

    private class WarrantHolder extends HVSRecyclerViewHolder {
        WarrantHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void bindItem(int position, Object data) {
            WarrantStock stock = (WarrantStock) data;
            TextView name = getView(R.id.tv_name);
            TextView code = getView(R.id.tv_code);
            name.setText(stock == null ? "--" : stock.name);
            code.setText(stock == null ? "" : stock.code);
            code.setVisibility(fromAll ? View.VISIBLE : View.GONE);
            String[] values = stock == null || permissionLocked ? null : new String[]{
                    format(stock.price, "%.3f"), format(stock.roc, "%+.2f%%"), format(stock.amount, "%.0f"),
                    String.valueOf(stock.volume), format(stock.premium, "%.2f%%"), format(stock.leverage_ratio, "%.2f"),
                    format(stock.outstanding_ratio, "%.2f%%"), stock.maturity_date, format(stock.net_inflow, "%.0f")};
            int color = QuoteFormatter.getColorForChange(stock == null || permissionLocked ? 0.0 : stock.roc);
            for (int i = 0; i < VALUE_IDS.length; i++) {
                TextView view = getView(VALUE_IDS[i]);
                view.setText(values == null || values[i] == null ? "--" : values[i]);
                if (i < 2) view.setTextColor(color);
            }
        }

        private String format(double value, String pattern) {
            return String.format(Locale.ENGLISH, pattern, value);
        }
    }
}
