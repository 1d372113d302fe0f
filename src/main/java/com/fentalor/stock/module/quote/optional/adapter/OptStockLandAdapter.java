/*
 * Binds each Stock row by looking up its QuoteInfo for this adapter's group in the shared
 * watch-list manager and formatting ten quote fields into the COLUMNS views. A missing quote or
 * field shows "--". The first three columns take a colour from the sign of change while the rest
 * stay grey. The static helpers turn a nullable Double into text, or into null, which then becomes
 * "--".
 */
package com.fentalor.stock.module.quote.optional.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.views.hvscroll.HVSRecyclerAdapter;
import com.fentalor.stock.views.hvscroll.HVSRecyclerViewHolder;
import com.yx.basic.common.SingleManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of the landscape watch list: name and code, then the quote columns in title order:
 * change rate, price, change, volume, amount, turnover, net inflow, main inflow, amplitude and
 * volume ratio. Rises are red and falls green.
 */
public class OptStockLandAdapter extends HVSRecyclerAdapter<Stock> {

    /**
     * Order must match the values array in bindStock index for index; the first three entries are
     * the coloured ones.
     */
    private static final int[] COLUMNS = {R.id.tv_roc, R.id.tv_price, R.id.tv_change, R.id.tv_volume, R.id.tv_amount,
            R.id.tv_turnover, R.id.tv_net_inflow, R.id.tv_main_inflow, R.id.tv_amp, R.id.tv_volume_ratio};
    private final int groupId;

    public OptStockLandAdapter(Context context, int groupId) {
        super(context, new ArrayList<>(), R.layout.item_opt_stock_land, R.id.scroll_layout);
        this.groupId = groupId;
    }

    /** The row of the stock with this id, or -1. */
    public int getPosition(String stockId) {
        // Linear scan by id; the first matching row wins.
        for (int i = 0; i < getItemCount(); i++) {
            Stock stock = getItem(i);
            if (stock != null && stock.getId().equals(stockId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected HVSRecyclerViewHolder onCreateItemHolder(View itemView, int viewType) {
        return new HVSRecyclerViewHolder(itemView) {
            @Override
            protected void bindItem(int position, Object data) {
                bindStock(this, (Stock) data);
            }
        };
    }

    private void bindStock(HVSRecyclerViewHolder holder, Stock stock) {
        if (stock == null) {
            return;
        }
        // The quote is fetched from the shared manager on every bind, not kept on the Stock, so
        // rebinding a row shows whatever the manager holds at that moment.
        QuoteInfo info = SingleManager.getOptStockManager().getQuoteInfo(stock, true, groupId);
        QuoteData q = info == null ? null : info.getQuote_data();
        ((TextView) holder.getView(R.id.stock_name)).setText(stock.getName());
        ((TextView) holder.getView(R.id.stock_code)).setText(stock.getCode() + "." + stock.getMarket().toUpperCase(Locale.ROOT));
        // Without a quote every slot stays null and so shows "--"; volume is turned into a double
        // first, with null kept as null.
        String[] values = q == null ? new String[COLUMNS.length] : new String[]{
                percent(q.getRoc()), number(q.getNow(), 3), signed(q.getChange()),
                big(q.getVolume() == null ? null : q.getVolume().doubleValue()), big(q.getAmount()), percent(q.getTurnover_rate()),
                big(q.getNetInflow()), big(q.getMainInflow()), percent(q.getAmp()), number(q.getVolume_ratio(), 2)};
        // e.g. a change of +0.5 gives red, -0.5 gives green, and 0 or a missing change gives grey.
        int color = q == null || q.getChange() == null || q.getChange() == 0 ? Color.GRAY
                : q.getChange() > 0 ? Color.parseColor("#E94359") : Color.parseColor("#2DB77D");
        for (int i = 0; i < COLUMNS.length; i++) {
            TextView view = holder.getView(COLUMNS[i]);
            view.setText(values[i] == null ? "--" : values[i]);
            view.setTextColor(i < 3 ? color : Color.GRAY);
        }
    }

    private static String number(Double value, int digits) {
        // e.g. number(12.3456, 3) gives "12.346"; Locale.ROOT keeps a dot as the decimal separator
        // in every locale.
        return value == null ? null : String.format(Locale.ROOT, "%." + digits + "f", value);
    }

    private static String signed(Double value) {
        // Always shows the sign, e.g. 0.25 gives "+0.250".
        return value == null ? null : String.format(Locale.ROOT, "%+.3f", value);
    }

    private static String percent(Double value) {
        return value == null ? null : String.format(Locale.ROOT, "%.2f%%", value);
    }

    /**
     * Scales by the largest of billion, million and thousand that fits the absolute value, so
     * negatives keep their sign: e.g. -2,500,000 gives "-2.50M", and 999 gives "999".
     */
    private static String big(Double value) {
        if (value == null) {
            return null;
        }
        double abs = Math.abs(value);
        if (abs >= 1e9) return String.format(Locale.ROOT, "%.2fB", value / 1e9);
        if (abs >= 1e6) return String.format(Locale.ROOT, "%.2fM", value / 1e6);
        if (abs >= 1e3) return String.format(Locale.ROOT, "%.2fK", value / 1e3);
        return String.format(Locale.ROOT, "%.0f", value);
    }
}
