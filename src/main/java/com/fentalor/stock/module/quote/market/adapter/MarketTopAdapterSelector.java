/*
 * Backs the rank filter grid: it supplies the eight cells, draws the selected one, and reports the
 * metric a rank query should sort by. selectedIndex picks the cell, and sortValue is what cell 7
 * shows. getSortType therefore returns a fixed metric for cells 0 to 6 and the popup's pick for
 * cell 7. Each setter redraws the grid through notifyDataSetChanged, and the many getter and
 * setter pairs are aliases of these two values.
 */
package com.fentalor.stock.module.quote.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentalor.stock.R;

/**
 * The rank filter grid of the market pages: eight cells, one selected. Cells 0 to 6 are fixed
 * metrics; cell 7 holds the metric picked in the rank index popup (market cap at first). A metric
 * is the string resource id of its name, as {@link rank.RankHelper} reads it.
 */
public class MarketTopAdapterSelector extends BaseAdapter {
    private static final int[] METRICS = {R.string.rank_metric_roc, R.string.rank_metric_price,
            R.string.rank_metric_amount, R.string.rank_metric_volume, R.string.rank_metric_turnover_rate,
            R.string.stock_detail_amplitude, R.string.stock_detail_vol_ratio};
    /**
     * Index of the cell whose metric comes from sortValue rather than METRICS; it equals
     * METRICS.length.
     */
    public static final int SORT_CELL = 7;

    private final Context context;
    private int selectedIndex;
    private int sortValue = R.string.stock_detail_mkt_cap;

    public MarketTopAdapterSelector(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Seven fixed metrics plus the sort cell give 8 cells.
        return METRICS.length + 1;
    }

    @Override
    public Integer getItem(int position) {
        return position == SORT_CELL ? sortValue : METRICS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled cell when the grid offers one.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_market_top_selector, parent, false);
        TextView name = view.findViewById(R.id.tv_name);
        name.setText(getItem(position));
        // Both the cell and its text get the selected state, so backgrounds and text colours can
        // follow it.
        view.setSelected(position == selectedIndex);
        name.setSelected(position == selectedIndex);
        return view;
    }

    /** The metric of the selected cell. */
    public int getSortType() {
        return getItem(selectedIndex);
    }

    public void setSortType(Integer metric) {
        if (metric != null) {
            // A null metric keeps the previous pick but still redraws the grid.
            sortValue = metric;
        }
        notifyDataSetChanged();
    }

    public int getIndex() {
        return selectedIndex;
    }

    public void setIndex(int index) {
        // The index must be 0 to 7, because getItem reads METRICS by it for any value other than
        // 7.
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return getIndex();
    }

    public void setSelectedIndex(int index) {
        setIndex(index);
    }

    public int getSelectedPosition() {
        return getIndex();
    }

    public void setSelectedPosition(int position) {
        setIndex(position);
    }

    public int getSelectedPlate() {
        return getSortType();
    }

    public void setSelectedValue(Integer metric) {
        setSortType(metric);
    }

    public int getRankIndex() {
        return getSortType();
    }

    public void setRankIndex(Integer metric) {
        setSortType(metric);
    }
}
