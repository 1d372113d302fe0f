/*
 * Lists buyback records in a profile section, one row each with date, share count and amount, on
 * top of BaseProfileAdapter's preview-count handling. Creation inflates item_repurchase_company,
 * and binding reads the record straight from mDataList by position and formats both numbers with
 * QuoteFormatter.formatPlainNumber.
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

import format.QuoteFormatter;

public class RepurchaseAdapter extends BaseProfileAdapter<RepurchaseAdapter.RepurchaseViewHolder, ProfileDetailResponse.BuybackBean> {
    public RepurchaseAdapter(Context context, int previewCount) {
        super(context, previewCount);
    }

    @Override
    protected RepurchaseViewHolder onCreateView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_repurchase_company, parent, false);
        return new RepurchaseViewHolder(view);
    }

    @Override
    protected void onBindView(RepurchaseViewHolder holder, int position) {
        // Indexes mDataList directly, unlike getItemPosition elsewhere, so position must lie
        // within the list or get throws.
        ProfileDetailResponse.BuybackBean model = mDataList.get(position);
        holder.getDateView().setText(model.getBackDate());
        // Share count and amount use the same plain-number formatting, with no large-amount units.
        holder.getNumberView().setText(QuoteFormatter.formatPlainNumber(model.getBuyBackSum()));
        holder.getMoneyView().setText(QuoteFormatter.formatPlainNumber(model.getBuyBackMoney()));
    }

    /**
     * Looks up the three text views once per inflated row, so binding only sets text.
     */
    class RepurchaseViewHolder extends RecyclerView.ViewHolder {
        private TextView dateView;
        private TextView numberView;
        private TextView moneyView;

        public RepurchaseViewHolder(@NonNull View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.tv_repurchase_date);
            numberView = itemView.findViewById(R.id.tv_repurchase_number);
            moneyView = itemView.findViewById(R.id.tv_repurchase_money);
        }

        public TextView getMoneyView() {
            return moneyView;
        }

        public TextView getDateView() {
            return dateView;
        }

        public TextView getNumberView() {
            return numberView;
        }
    }
}
