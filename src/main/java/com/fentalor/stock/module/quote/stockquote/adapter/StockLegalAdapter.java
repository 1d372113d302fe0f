/*
 * Lists top shareholders with name, shares held, percentage held and a fourth column chosen by the
 * stock passed to the constructor. For a Hong Kong stock (isHKStock) that column shows the holding
 * type description over any number of lines. Otherwise, including a null stock, it shows the
 * change in holding on one line. Zero shows the "unchanged" string and positive values get a plus
 * sign. Binding fetches the item through getItemPosition and leaves type checks to the holder.
 */
package com.fentalor.stock.module.quote.stockquote.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.api.response.StockProfileResponse;
import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.Stock;

import format.QuoteFormatter;

public class StockLegalAdapter extends BaseProfileAdapter<StockLegalAdapter.StockLegalViewHolder, StockProfileResponse.TopTenShareholdersBean> {
    /**
     * May be null, which selects the non-Hong-Kong branch for every row.
     */
    private final Stock stock;

    public StockLegalAdapter(Context context, int previewCount,Stock stock) {
        super(context, previewCount);
        this.stock = stock;
    }

    @Override
    protected StockLegalViewHolder onCreateView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stock_legal, parent, false);
        return new StockLegalViewHolder(view);
    }

    @Override
    protected void onBindView(StockLegalViewHolder holder, int position) {
        holder.bind(position, getItemPosition(position));
    }


    class StockLegalViewHolder extends RecyclerView.ViewHolder {
        TextView investorNameView, ownershipNumberView, ownershipProportionView, ownershipChangeView;

        public StockLegalViewHolder(View view) {
            super(view);
            investorNameView = view.findViewById(R.id.investor_name_tv);
            ownershipNumberView = view.findViewById(R.id.ownership_number_tv);
            ownershipProportionView = view.findViewById(R.id.ownership_proportion_tv);
            ownershipChangeView = view.findViewById(R.id.ownership_change_tv);
        }

        protected void bind(int position, Object data) {

                // Data of another type returns early, so the recycled row keeps its previous text.
                if (!(data instanceof StockProfileResponse.TopTenShareholdersBean)) {
                    return;
                }
                StockProfileResponse.TopTenShareholdersBean mode = (StockProfileResponse.TopTenShareholdersBean) data;
                // Null or empty investor names show "--".
                investorNameView.setText(TextUtils.isEmpty(mode.getInvestor()) ? "--" : mode.getInvestor());
                ownershipNumberView.setText(QuoteFormatter.formatLargeAmount(mode.getOwnershipNumber()));
                ownershipProportionView.setText(Utils.reBuildNum(2, mode.getProportion()) + "%");
                if (stock!=null&&stock.isHKStock()) {
                    String holdDesc = mode.getHoldTyeDesc();
                    // Max lines are set in both branches so wrapping depends only on the branch
                    // taken, not on what the recycled view last held.
                    ownershipChangeView.setMaxLines(Integer.MAX_VALUE);
                    ownershipChangeView.setText(!TextUtils.isEmpty(holdDesc)?holdDesc:"--");
                } else {
                    ownershipChangeView.setMaxLines(1);
                    // Exact comparison; -0.0 also equals 0.0 and shows as unchanged.
                    if (mode.getOwnershipChange() == 0.0d) {
                        ownershipChangeView.setText(R.string.stock_detail_share_unchanged);
                    } else {
                        String ownershipChange = QuoteFormatter.formatLargeAmount(mode.getOwnershipChange());
                        // Only positive changes get "+" prepended; negatives keep whatever sign
                        // the formatter gives, e.g. 1500 shows "+" before its formatted amount.
                        if (mode.getOwnershipChange() > 0) {
                            ownershipChange = "+" + ownershipChange;
                        }
                        ownershipChangeView.setText(ownershipChange);
                    }
                }

            }
        }
    }
