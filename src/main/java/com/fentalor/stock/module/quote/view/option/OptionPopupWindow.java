package com.fentalor.stock.module.quote.view.option;

import android.content.Context;

import com.fentalor.stock.module.quote.stockquote.views.BasePopup;

import java.util.List;

/**
 * The option analysis page's drop-down of text choices: price types (popup type 0) or overlay
 * choices (type 1, wider rows). The chosen row is highlighted and reported with its text.
 */
public class OptionPopupWindow extends BasePopup {
    private int popupType;

    public OptionPopupWindow(Context context) {
        super(context);
        mSelected = 0;
        mRecyclerView.setAdapter(new TextRowAdapter());
    }

    public void setSelectedPosition(int position) {
        mSelected = position;
        if (mRecyclerView.getAdapter() != null) mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /** 0 for the price types, 1 for the overlay choices, whose rows are wider. */
    public void setPopupType(int popupType) {
        this.popupType = popupType;
        if (mContext != null) setWidth(getItemWidth(mContext) + 2 * mBubbleLayout.getShadowSize());
    }

    @Override
    protected int getItemWidth(Context context) {
        return (int) ((popupType == 1 ? 160 : 120) * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void setData(List<?> data) {
        super.setData(data);
        if (mContext != null) setHeight(getRealHeight(mContext));
    }
}
