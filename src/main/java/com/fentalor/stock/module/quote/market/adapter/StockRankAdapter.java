/*
 * Adapts a paged stock ranking to a RecyclerView whose rows share one sideways scroll. updateData
 * records the window's first row and the list total, and getDataPosition maps every position into
 * that window. Outside the window getItem returns null and the holder draws dashes. getItemCount
 * covers the larger of total and the window's end, plus one footer row while footerVisible is set;
 * the footer has its own view type and layout. RankHolder builds fifteen value columns in code and
 * reads the adapter's flags on each bind, so a flag change takes effect through the redraw its
 * setter triggers.
 */
package com.fentalor.stock.module.quote.market.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.QuoteBean;
import com.fentalor.stock.views.hvscroll.HVSRecyclerAdapter;
import com.fentalor.stock.views.hvscroll.HVSRecyclerViewHolder;
import com.yx.basic.utils.UIUtil;

import java.util.List;
import java.util.Locale;

/**
 * Rows of a stock rank list: the name and code stay, the figures scroll sideways together (the
 * columns of the list's sortable title, in its order). The list holds total rows of which the
 * loaded window starts at firstIndex; rows outside it show dashes until loaded. An optional
 * footer row shows while the next window loads.
 */
public class StockRankAdapter extends HVSRecyclerAdapter<QuoteBean> {
    /**
     * View type of the footer; ordinary rows use 0.
     */
    private static final int TYPE_FOOTER = 1;

    private final String market;
    private int firstIndex;
    private int total;
    private boolean fromConstituent;
    /**
     * setLoading keeps this and footerVisible in step, while setFooterVisible alone changes only
     * the footer.
     */
    private boolean loading;
    private boolean footerVisible;
    private boolean delayQuote;
    private boolean usStock;
    private boolean showExtra = true;

    public StockRankAdapter(Context context, String market) {
        super(context, null, R.layout.item_stock_rank, R.id.scroll_layout);
        this.market = market;
    }

    public void setFromConstituent(boolean fromConstituent) {
        this.fromConstituent = fromConstituent;
        notifyDataSetChanged();
    }

    public boolean isFromConstituent() {
        return fromConstituent;
    }

    public String getMarket() {
        return market;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        setFooterVisible(loading);
    }

    public boolean isLoading() {
        return loading;
    }

    public void setFooterVisible(boolean visible) {
        // Redraws only when the value changes, so repeated calls with the same value do nothing.
        if (footerVisible != visible) {
            footerVisible = visible;
            notifyDataSetChanged();
        }
    }

    /** The window of rows from firstIndex out of total. */
    public void updateData(int firstIndex, int total, List<QuoteBean> data) {
        this.firstIndex = firstIndex;
        this.total = total;
        setDataList(data);
    }

    /** As updateData, for lists kept untyped (rows are QuoteBean). */
    @SuppressWarnings("unchecked")
    public void setRankData(int firstIndex, int total, List data) {
        // The cast is unchecked, so the caller must pass QuoteBean rows.
        updateData(firstIndex, total, (List<QuoteBean>) data);
    }

    /** Rows carry the delayed-quote tag. */
    public void setDelayQuote(boolean delayQuote) {
        this.delayQuote = delayQuote;
        notifyDataSetChanged();
    }

    /** A US list has no margin ratio column. */
    public void setUsStock(boolean usStock) {
        this.usStock = usStock;
        notifyDataSetChanged();
    }

    /** Whether the 5-day and 1-year change columns show. */
    public void setShowExtra(boolean showExtra) {
        this.showExtra = showExtra;
        notifyDataSetChanged();
    }

    /** The index of a row in the loaded window. */
    public int getDataPosition(int position) {
        // For example, with firstIndex 20, position 25 maps to data index 5 and position 3 maps to
        // -3, which getItem treats as not loaded.
        return position - firstIndex;
    }

    public int getListIndex(int position) {
        return getDataPosition(position);
    }

    @Override
    public QuoteBean getItem(int position) {
        int i = getDataPosition(position);
        // Returns null for any position before the window or past its end, and when there is no
        // data; bindItem draws such rows as dashes.
        return dataList != null && i >= 0 && i < dataList.size() ? dataList.get(i) : null;
    }

    @Override
    public int getItemCount() {
        // For example, total 50 with 10 rows loaded from index 20 gives 50 rows. If total is 0 and
        // 10 rows are loaded from index 0, it still gives 10, so loaded rows are never cut off.
        int rows = Math.max(total, firstIndex + (dataList == null ? 0 : dataList.size()));
        return rows + (footerVisible ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is the last position, after every data row.
        return footerVisible && position == getItemCount() - 1 ? TYPE_FOOTER : 0;
    }

    @NonNull
    @Override
    public HVSRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // The footer gets a plain holder with its own layout instead of the scrolling row
            // layout.
            return new HVSRecyclerViewHolder(inflater.inflate(R.layout.item_rank_footer, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    protected HVSRecyclerViewHolder onCreateItemHolder(View itemView, int viewType) {
        return new RankHolder(itemView, this);
    }

    private static class RankHolder extends HVSRecyclerViewHolder {
        /**
         * Matches the values array built in bindItem, one column per value.
         */
        private static final int COLUMNS = 15;
        /**
         * Column 12 is the margin ratio. The columns after it are the 5-day and 1-year changes
         * that showExtra controls.
         */
        private static final int MARGIN_COLUMN = 12;
        private final TextView[] columns = new TextView[COLUMNS];
        private final StockRankAdapter adapter;

        RankHolder(View itemView, StockRankAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            LinearLayout row = itemView.findViewById(R.id.ll_columns);
            for (int i = 0; i < COLUMNS; i++) {
                TextView tv = new TextView(itemView.getContext());
                tv.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                tv.setMaxLines(1);
                // Every column is 84dp wide and fills the row's height.
                row.addView(tv, new LinearLayout.LayoutParams(UIUtil.dip2px(84), ViewGroup.LayoutParams.MATCH_PARENT));
                columns[i] = tv;
            }
        }

        @Override
        protected void bindItem(int position, Object data) {
            TextView name = getView(R.id.tv_name);
            TextView code = getView(R.id.tv_code);
            // The delay tag shows only on loaded rows, and only when delayQuote is set.
            getView(R.id.tv_delay).setVisibility(adapter.delayQuote && data instanceof QuoteBean ? View.VISIBLE : View.GONE);
            for (int i = 0; i < COLUMNS; i++) {
                // Visibility is reset on every bind because holders are recycled across flag
                // changes.
                boolean hidden = (i == MARGIN_COLUMN && adapter.usStock) || (i > MARGIN_COLUMN && !adapter.showExtra);
                columns[i].setVisibility(hidden ? View.GONE : View.VISIBLE);
            }
            if (!(data instanceof QuoteBean)) {
                name.setText("--");
                code.setText("");
                for (TextView tv : columns) {
                    tv.setText("--");
                }
                return;
            }
            QuoteBean q = (QuoteBean) data;
            name.setText(q.stockName);
            code.setText(q.codeText == null ? "" : q.codeText.toUpperCase(Locale.ROOT));
            String[] values = {q.priceText, q.rocText, q.accerText, q.volume, q.turnover, q.turnoverRate,
                    q.amplitudeText, q.volumeRatio, q.peRatio, q.pbRatio, q.marketValue, q.dividendYield,
                    q.marginRatio, q.pctChg5dayText, q.pctChg1yearText};
            for (int i = 0; i < COLUMNS; i++) {
                columns[i].setText(values[i] == null ? "--" : values[i]);
                // The first three values, priceText, rocText and accerText, take the row's change
                // colour; the rest use the name's colour.
                columns[i].setTextColor(i < 3 ? q.changeColor : name.getCurrentTextColor());
            }
        }
    }
}
