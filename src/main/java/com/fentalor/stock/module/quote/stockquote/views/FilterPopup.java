package com.fentalor.stock.module.quote.stockquote.views;

import android.content.Context;

import java.util.List;

/** A drop-down of filter choices (value and label); the chosen row is highlighted and reported. */
public class FilterPopup extends BasePopup {

    public FilterPopup(Context context, int selected) {
        super(context);
        mSelected = selected;
        mRecyclerView.setAdapter(new TextRowAdapter());
    }

    @Override
    public void setData(List<?> data) {
        super.setData(data);
        if (mContext != null) setHeight(getRealHeight(mContext));
    }

    @Override
    protected CharSequence labelOf(Object item) {
        return ((FilterItem) item).getLabel();
    }

    /** A filter choice: the value sent to the server and its label. */
    public static class FilterItem {
        private final int value;
        private final String label;

        public FilterItem(int value, String label) {
            this.value = value;
            this.label = label;
        }

        public int getValue() {
            return value;
        }

        public String getLabel() {
            return label;
        }
    }
}
