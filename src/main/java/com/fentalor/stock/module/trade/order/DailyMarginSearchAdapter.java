/*
 * Binds stock search results into rows that show the name and a CODE.MARKET label, coloring the
 * part of each that matches the current keyword. The keyword is set through setKeyword before rows
 * bind, and indexOfIgnoreCase finds its first case-insensitive occurrence. Each binding reads the
 * keyword again, so a new keyword shows only after the list rebinds.
 */
package com.fentalor.stock.module.trade.order;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.views.SpanTextView;
import com.fentalor.stock.views.adapter.SimpleRecyclerAdapter;
import com.yx.quote.domainmodel.model.Stock;

public class DailyMarginSearchAdapter extends SimpleRecyclerAdapter<DailyMarginSearchAdapter.ItemHolder, Stock> {

    /**
     * Null until setKeyword is called; a null or empty keyword turns highlighting off because
     * indexOfIgnoreCase then returns -1.
     */
    private String  keyword;

    public DailyMarginSearchAdapter(Context context) {
        super(context);
    }

    @Override
    protected ItemHolder onCreateView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.daily_margin_search_item, parent, false);
        return new ItemHolder(view);
    }

    @Override
    protected void onBindView(ItemHolder holder, int position) {
        Stock  stock = mDataList.get(position);
        holder.nameView.setText(stock.getName());
        // The span starts at the match in the upper-cased name and runs keyword.length()
        // characters: keyword "ten" in "Tencent" matches at 0 and colors characters 0 to 3.
        int nameIndexStart = indexOfIgnoreCase(keyword, stock.getName());
        if (nameIndexStart != -1) {
            holder.nameView.setSpanTextColor(ContextCompat.getColor(mContext, R.color.textColorPrimary), nameIndexStart, nameIndexStart + keyword.length());
        }
        // Code "00700" with market "hk" shows "00700.HK". The match is searched in the code alone,
        // which sits at the start of the label, so its index lines up with the shown text.
        holder.codeView.setText(String.format("%s.%s", stock.getCode(), stock.getMarket().toUpperCase()));
        int codeIndexStart = indexOfIgnoreCase(keyword, stock.getCode());
        if (codeIndexStart != -1) {
            holder.codeView.setSpanTextColor(ContextCompat.getColor(mContext, R.color.textColorPrimary), codeIndexStart, codeIndexStart + keyword.length());
        }

    }

    class ItemHolder extends RecyclerView.ViewHolder {
        public SpanTextView nameView;
        public SpanTextView codeView;
        public View dividerView;

        public ItemHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.stock_name_tv);
            codeView = itemView.findViewById(R.id.stock_code_tv);
            dividerView = itemView.findViewById(R.id.divider_view);
        }
    }


    private int indexOfIgnoreCase(String keyword, String name) {
        // TextUtils.isEmpty is true for null as well as for empty, so either missing string yields
        // -1, and callers only use keyword.length() after a real match.
        return (TextUtils.isEmpty(name) || TextUtils.isEmpty(keyword)) ? -1 : name.toUpperCase().indexOf(keyword.toUpperCase());
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
