/*
 * Binds searched stocks to rows showing the name and a market-suffixed code, colouring every
 * case-insensitive match of the keyword. The watch-list button is shown only when an option
 * listener was given and the search type is not 3. Its icon reads the watch-list state from the
 * shared stock manager at bind time, and a tap calls the listener and then rebinds the row so the
 * icon follows the new state. Row taps pass the current position and the Stock to the item click
 * listener.
 */
package com.fentalor.stock.module.quote.search.adpter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.yx.basic.common.SingleManager;
import com.yx.quote.domainmodel.model.Stock;

import java.util.List;
import java.util.Locale;

/**
 * Stocks found by a keyword search: name and code with the keyword coloured, and, when a
 * listener is given, a button that adds the stock to or removes it from the watch list.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.Holder> {

    public interface OnStockOptionListener {
        void onStockOptionToggled(Stock stock);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, Object data);
    }

    private final Context context;
    /**
     * Raw list held by reference; each element is cast to Stock when bound, so any other element
     * type fails at bind.
     */
    private final List stocks;
    private final OnStockOptionListener optionListener;
    private OnItemClickListener itemClickListener;
    private String keyword;
    /**
     * Stays -1 until set; only the value 3 changes binding.
     */
    private int searchType = -1;

    public SearchAdapter(Context context, List stocks) {
        this(context, stocks, null);
    }

    public SearchAdapter(Context context, List stocks, OnStockOptionListener optionListener) {
        this.context = context;
        this.stocks = stocks;
        this.optionListener = optionListener;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setKeyword(String keyword) {
        // Does not refresh rows; callers must notify the adapter for new highlighting to show.
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    @Override
    public int getItemCount() {
        return stocks == null ? 0 : stocks.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.search_item_symbol, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Stock stock = (Stock) stocks.get(position);
        holder.name.setText(highlight(stock.getName()));
        // US stock options show the bare code; others get a dot and the upper-case market, so code
        // 00700 in market hk shows as 00700.HK.
        String code = stock.isUSStockOpt() ? stock.getCode() : stock.getCode() + "." + stock.getMarket().toUpperCase(Locale.ROOT);
        holder.code.setText(highlight(code));
        // Type 3 offers no watch-list button.
        if (optionListener == null || searchType == 3) {
            holder.like.setVisibility(View.GONE);
        } else {
            holder.like.setVisibility(View.VISIBLE);
            holder.like.setImageResource(SingleManager.getOptStockManager().isOptStock(stock)
                    ? R.drawable.ic_search_like : R.drawable.ic_search_like_normal);
            holder.like.setOnClickListener(v -> {
                optionListener.onStockOptionToggled(stock);
                // Rebinding after the listener runs makes the icon reread isOptStock, so the icon
                // matches whatever the listener did to the watch list.
                notifyItemChanged(holder.getAdapterPosition());
            });
        }
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                // getAdapterPosition is read at tap time, so the position reflects inserts or
                // moves made since the row was bound.
                itemClickListener.onItemClick(holder.getAdapterPosition(), stock);
            }
        });
    }

    private CharSequence highlight(String text) {
        // A null text becomes an empty builder, so the row shows nothing rather than the word
        // null.
        SpannableStringBuilder result = new SpannableStringBuilder(text == null ? "" : text);
        if (TextUtils.isEmpty(keyword) || text == null) {
            return result;
        }
        // Both sides are lower-cased with the root locale so matching ignores case without
        // locale-specific rules, while the spans are set on the original text.
        String lower = text.toLowerCase(Locale.ROOT);
        String key = keyword.toLowerCase(Locale.ROOT);
        int color = ContextCompat.getColor(context, R.color.search_sticky_highlight);
        // Each search resumes after the end of the last match, so matches never overlap: keyword
        // "aa" in "aaaa" gives spans 0 to 2 and 2 to 4, not one starting at 1.
        for (int i = lower.indexOf(key); i >= 0; i = lower.indexOf(key, i + key.length())) {
            result.setSpan(new ForegroundColorSpan(color), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView code;
        final ImageView like;

        Holder(View v) {
            super(v);
            name = v.findViewById(R.id.tv_stock_name);
            code = v.findViewById(R.id.tv_stock_code);
            like = v.findViewById(R.id.iv_like);
        }
    }
}
