/*
 * Footer row for the scrolling list whose TextView shows one of two permission notices, chosen by
 * the type passed to the constructor.
 */
package com.fentalor.stock.module.quote.market;

import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.views.hvscroll.HVSRecyclerViewHolder;

public class BottomTipsItemViewHolder extends HVSRecyclerViewHolder {

    private int tipType;


    public BottomTipsItemViewHolder(View v, int type) {
        super(v);
        tipType = type;
    }


    @Override
    protected void bindTips(int position, Object object) {
        if (itemView instanceof TextView) {
            // A type other than 0 or 1, or an item view that is not a TextView, leaves the text
            // unchanged.
            switch (tipType) {
                case 0:
                    ((TextView) itemView).setText(itemView.getContext().getString(R.string.tip_quote_permission_delay));
                    break;
                case 1:
                    ((TextView) itemView).setText(itemView.getContext().getString(R.string.permission_tips_bmp));
                    break;
            }
        }
    }
}
