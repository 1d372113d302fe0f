/*
 * Shows the stocks a user can pick for a k-line comparison in a RecyclerView. setDataList copies
 * the caller's list into dataList and redraws every row, and onBindViewHolder fills each row from
 * that list. Clicks go to the OnItemClickListener with the row's current position. The keyword
 * held here colours the matching parts of the name and code text through highlight. It is read at
 * bind time, so a new keyword shows only on rows bound after it is set, such as after the next
 * setDataList.
 */
package com.fentalor.stock.module.quote.kcompare;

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
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResUtils;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import compare.CompareStock;

/**
 * Stocks to pick for the k-line comparison: name and code (the current keyword coloured) and a
 * mark on the selected ones. A tap reports the row's position and stock.
 */
public class KSearchAdapter extends RecyclerView.Adapter<KSearchAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position, CompareStock stock);
    }

    private final LayoutInflater inflater;
    private final List<CompareStock> dataList = new ArrayList<>();
    private OnItemClickListener listener;
    private String keyword;

    public KSearchAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /** Copies the list, so later changes to the caller's list show only after the next call. */
    public void setDataList(List<CompareStock> list) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_k_compare_stock, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CompareStock item = dataList.get(position);
        Stock stock = item.getStock();
        holder.name.setText(highlight(stock.getName()));
        // The code line joins the code and the upper-cased market, so code 700 with market hk
        // gives 700.HK. Highlighting runs on that joined text, so a keyword can also match the
        // market part.
        holder.code.setText(highlight(stock.getCode() + "." + stock.getMarket().toUpperCase(Locale.ROOT)));
        holder.check.setImageResource(item.isSelected() ? R.drawable.ic_selected : R.drawable.ic_un_select);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, not taken from the bind, because rows can
            // move after binding. NO_POSITION means the row is being removed, and the tap is then
            // ignored.
            int pos = holder.getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) {
                listener.onItemClick(pos, dataList.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    private CharSequence highlight(String text) {
        SpannableStringBuilder result = new SpannableStringBuilder(text == null ? "" : text);
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(text)) {
            return result;
        }
        String lower = text.toLowerCase(Locale.ROOT);
        String key = keyword.toLowerCase(Locale.ROOT);
        int color = ResUtils.getColorFromTop(R.color.colorPrimary);
        // Matching is case-insensitive through root-locale lower case, and each search resumes
        // after the previous match, so matches never overlap: keyword aa in aaaa colours 0 to 2
        // and 2 to 4.
        for (int i = lower.indexOf(key); i >= 0; i = lower.indexOf(key, i + key.length())) {
            result.setSpan(new ForegroundColorSpan(color), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView code;
        final ImageView check;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            code = itemView.findViewById(R.id.tv_code);
            check = itemView.findViewById(R.id.iv_check);
        }
    }
}
