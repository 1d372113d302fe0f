/*
 * Rebuilds its rows from scratch on every setData call. Old rows are removed, one item view is
 * made per bean in list order, and visibility follows whether the list had entries. The type is
 * only stored and handed back here.
 */
package com.fentalor.stock.module.quote.market.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fentalor.stock.module.quote.api.response.PbSignalResponse;

import java.util.List;

/**
 * The derivative page's latest bull and bear signals of its derivative type, one
 * {@link BullAndBearItemView} each; hidden while there are none.
 */
public class BullAndBearView extends LinearLayout {
    private String type;

    public BullAndBearView(Context context) {
        this(context, null);
    }

    public BullAndBearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Starts hidden, so nothing shows before the first data arrives.
        setVisibility(GONE);
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setData(PbSignalResponse response) {
        // Clearing comes before the checks, so a null or empty response removes the old rows as
        // well as hiding the view.
        removeAllViews();
        List<PbSignalResponse.ListBean> list = response == null ? null : response.getList();
        if (list == null || list.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        for (PbSignalResponse.ListBean bean : list) {
            BullAndBearItemView item = new BullAndBearItemView(getContext());
            item.bindData(bean);
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        setVisibility(VISIBLE);
    }
}
