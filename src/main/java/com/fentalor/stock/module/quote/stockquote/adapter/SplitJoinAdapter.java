/*
 * Lists share split and consolidation records: announcement date, effective date and a
 * description. The layout depends on the market string from setMarket. For "us" the announcement
 * column is hidden and the effective date aligns to the start. Any other value, including null,
 * shows the announcement column with the effective date aligned to the end.
 */
package com.fentalor.stock.module.quote.stockquote.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.api.response.ProfileDetailResponse;

public class SplitJoinAdapter extends BaseProfileAdapter<SplitJoinAdapter.SplitJoinViewHolder, ProfileDetailResponse.SplitShareBean> {

    /**
     * Null until setMarket is called; TextUtils.equals accepts null and the match is case
     * sensitive, so null or "US" take the non-"us" layout.
     */
    private String market;

    public SplitJoinAdapter(Context context, int previewCount) {
        super(context, previewCount);
    }



    @Override
    protected SplitJoinViewHolder onCreateView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_split_join, parent, false);
        return new SplitJoinViewHolder(view);
    }


    @Override
    protected void onBindView(SplitJoinViewHolder holder, int position) {
        ProfileDetailResponse.SplitShareBean model = mDataList.get(position);
        // Visibility and gravity are set on every bind because recycled holders keep whatever the
        // last bind left.
        holder.getAnnouncementDayView().setVisibility(TextUtils.equals("us",market)?View.GONE:View.VISIBLE);
        holder.getEffectDateView().setGravity(TextUtils.equals("us",market)? Gravity.START:Gravity.END);
        holder.getAnnouncementDayView().setText(model.getDirDeciPublDate());
        // Keeps only the text before the first space, dropping a time part after a date; a value
        // with no space is kept whole.
        holder.getEffectDateView().setText(model.getEffectDate().split(" ")[0]);
        holder.getDescriptionView().setText(model.getStatements());
    }

    /**
     * Does not notify, so call it before rows are bound or refresh afterwards.
     */
    public void setMarket(String market) {
        this.market = market;
    }

    static class SplitJoinViewHolder extends RecyclerView.ViewHolder {
        private TextView announcementDayView;
        private TextView effectDateView;
        private TextView descriptionView;

        public SplitJoinViewHolder(@NonNull View itemView) {
            super(itemView);
            announcementDayView = itemView.findViewById(R.id.tv_announcement_day);
            effectDateView = itemView.findViewById(R.id.tv_effective_date);
            descriptionView = itemView.findViewById(R.id.tv_program_description);
        }

        public TextView getEffectDateView() {
            return effectDateView;
        }

        public TextView getAnnouncementDayView() {
            return announcementDayView;
        }

        public TextView getDescriptionView() {
            return descriptionView;
        }
    }
}
