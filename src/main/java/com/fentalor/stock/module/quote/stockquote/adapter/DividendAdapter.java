/*
 * Binds dividend rows from either of two response bean types held in one data list. Fields are
 * picked by each item's runtime type, so T plays no part in choosing how a row is bound. Rows are
 * inflated from item_dividend, and onBindView, bindHolder and bindItem all end in bindHolder.
 * Collapsing and expanding come from BaseProfileAdapter.
 */
package com.fentalor.stock.module.quote.stockquote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.api.response.ProfileDetailResponse;
import com.yx.basic.model.http.api.ashare.response.AshareDividendResponse;

/**
 * Dividend rows (date, plan, ex-dividend date) of a profile page: A-share dividends (year, plan,
 * ex date) or other stocks' dividends (announcement date, plan, ex date). Three rows by default
 * until expanded.
 */
public class DividendAdapter<T> extends BaseProfileAdapter<RecyclerView.ViewHolder, T> {

    /**
     * Three rows show until the list is expanded.
     */
    public DividendAdapter(Context context) {
        this(context, 3);
    }

    public DividendAdapter(Context context, int previewCount) {
        super(context, previewCount);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateView(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dividend, parent, false));
    }

    @Override
    protected void onBindView(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateView makes only this ViewHolder.
        bindHolder((ViewHolder) holder, position);
    }

    public void bindHolder(ViewHolder holder, int position) {
        // An item of neither bean type leaves all three fields null, so the row shows "--" in
        // every cell.
        Object item = mDataList.get(position);
        String date = null, plan = null, exDate = null;
        if (item instanceof AshareDividendResponse.DividendBean) {
            AshareDividendResponse.DividendBean bean = (AshareDividendResponse.DividendBean) item;
            date = bean.getDividendYear();
            plan = bean.getDividendPlan();
            exDate = bean.getExDividendDate();
        } else if (item instanceof ProfileDetailResponse.DividendsBean) {
            ProfileDetailResponse.DividendsBean bean = (ProfileDetailResponse.DividendsBean) item;
            date = bean.getPublDate();
            plan = bean.getPlan();
            exDate = bean.getExDate();
        }
        holder.dateView.setText(shortDate(date));
        // A null plan shows "--", but an empty plan shows empty, unlike the two dates.
        holder.planView.setText(plan == null ? "--" : plan);
        holder.exDateView.setText(shortDate(exDate));
    }

    /**
     * Same as bindHolder, for callers that use this name.
     */
    public void bindItem(ViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    /** The date part of "yyyy-MM-dd HH:mm:ss", or "--". */
    private static String shortDate(String date) {
        // Keeps the text before the first space, so a date with a time part loses the time, and a
        // date without a space is returned whole.
        if (date == null || date.isEmpty()) return "--";
        return date.split(" ")[0];
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Package-private fields, read directly by bindHolder.
         */
        final TextView dateView;
        final TextView planView;
        final TextView exDateView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.tv_dividend_date);
            planView = itemView.findViewById(R.id.tv_dividend_plan);
            exDateView = itemView.findViewById(R.id.tv_dividend_ex_date);
        }
    }
}
