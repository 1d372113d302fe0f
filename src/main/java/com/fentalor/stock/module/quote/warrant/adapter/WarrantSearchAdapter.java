/*
 * Holds a copy of the given stocks and binds each row's name and code, colouring every
 * case-insensitive occurrence of the current keyword. In history mode each row also shows a delete
 * button. Clicks go to listeners set from outside: the row's adapter position at click time plus
 * its stock, or the stock alone for delete. setKeyword and setHistoryMode only store a value and
 * take effect at the next bind, so callers set them before setDataList, which refreshes all rows.
 */
package com.fentalor.stock.module.quote.warrant.adapter;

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
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Underlying stocks found by a search, or the search history; history rows carry a delete
 * button. The keyword is coloured in names and codes.
 */
public class WarrantSearchAdapter extends RecyclerView.Adapter<WarrantSearchAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position, Object item);
    }

    public interface OnDeleteListener {
        void onDelete(Stock stock);
    }

    private final Context context;
    /**
     * A private copy: setDataList copies the list it is given, so later changes to the caller's
     * list are not seen.
     */
    private final List<Stock> stocks = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private OnDeleteListener deleteListener;
    private String keyword;
    private boolean historyMode;

    public WarrantSearchAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.deleteListener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setHistoryMode(boolean historyMode) {
        this.historyMode = historyMode;
    }

    /**
     * A null list empties the adapter.
     */
    public void setDataList(List<? extends Stock> list) {
        stocks.clear();
        if (list != null) {
            stocks.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return stocks.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_warrant_search, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Stock stock = stocks.get(position);
        holder.name.setText(highlight(stock.getName()));
        // The code shows as code.MARKET, for example 00700.HK from 00700 and hk, and the keyword
        // is matched against that whole string. The market must not be null here.
        holder.code.setText(highlight(stock.getCode() + "." + stock.getMarket().toUpperCase(Locale.ROOT)));
        holder.delete.setVisibility(historyMode ? View.VISIBLE : View.GONE);
        // Listeners are set again on every bind because holders are reused. Each one captures the
        // stock of this bind.
        holder.delete.setOnClickListener(v -> {
            if (deleteListener != null) {
                deleteListener.onDelete(stock);
            }
        });
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(holder.getAdapterPosition(), stock);
            }
        });
    }

    private CharSequence highlight(String text) {
        SpannableStringBuilder result = new SpannableStringBuilder(text == null ? "" : text);
        if (TextUtils.isEmpty(keyword) || text == null) {
            return result;
        }
        // Both sides are lower-cased with Locale.ROOT so the match ignores case, while the spans
        // go on the original text. For example, the keyword "te" in "Tencent" colours 0..2.
        String lower = text.toLowerCase(Locale.ROOT);
        String key = keyword.toLowerCase(Locale.ROOT);
        int color = ContextCompat.getColor(context, R.color.search_sticky_highlight);
        // Each search restarts after the previous match, so matches never overlap: "aa" in "aaaa"
        // marks 0..2 and 2..4.
        for (int i = lower.indexOf(key); i >= 0; i = lower.indexOf(key, i + key.length())) {
            result.setSpan(new ForegroundColorSpan(color), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView code;
        final ImageView delete;

        Holder(View v) {
            super(v);
            name = v.findViewById(R.id.tv_stock_name);
            code = v.findViewById(R.id.tv_stock_code);
            delete = v.findViewById(R.id.iv_delete);
        }
    }
}
