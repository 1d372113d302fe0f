/*
 * Binds ETF quote rows (QuoteBean) to rows of the HVSRecyclerAdapter base, which inflates the row
 * layout with its scroll_layout id. The row count comes from the itemCount passed to setData, not
 * from the list, so positions with no data are bound as "--" placeholders. The adapter position
 * minus headerOffset gives the data index. For list types 0 and 1, one extra row at position
 * itemCount becomes a bottom tip TextView built in code. Until setData runs, itemCount is zero and
 * no data rows are reported.
 */
package com.fentalor.stock.module.quote.market.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.QuoteBean;
import com.fentalor.stock.module.quote.market.BottomTipsItemViewHolder;
import com.fentalor.stock.views.hvscroll.HVSRecyclerAdapter;
import com.fentalor.stock.views.hvscroll.HVSRecyclerViewHolder;
import com.yx.basic.utils.UIUtil;

import format.QuoteFormatter;

import java.util.List;

public class ETFStockRankAdapter extends HVSRecyclerAdapter<QuoteBean> {

    /**
     * Row count declared by the caller; it may exceed dataList's size, and the extra positions
     * show placeholders.
     */
    private int itemCount = 0;


    /**
     * Adapter position of the first data entry; getItem and toDataPosition subtract it.
     */
    private int headerOffset = 0;

    /**
     * Type 0 shows the delay logo on each row; types 0 and 1 add the tip row.
     */
    private int listType;

    public ETFStockRankAdapter(Context context, String market, int listType) {
        // The initial data list is null; rows get data only once setData hands a list to
        // setDataList.
        super(context, null, R.layout.layout_etf_stocks_rank_item, R.id.scroll_layout);
        this.listType = listType;
    }


    @Override
    protected HVSRecyclerViewHolder createViewHolder(View convertView, int viewType) {
        return new StockRankViewHolder(convertView);
    }


    /**
     * Types 0 and 1 report one row beyond itemCount. For example, itemCount 20 gives 21 rows, and
     * position 20 is the tip.
     */
    @Override
    public int getItemCount() {
        // list types 0 and 1 get an extra bottom tip row
        if (listType == 0 || listType == 1) {
            return itemCount + 1;
        }else if (listType == 2 || listType == 3) {
            return itemCount ;
        } else {
            return itemCount;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position itemCount is the tip type for any list type. Types 2 and 3 report exactly
        // itemCount rows, so that position is never reached for them.
        if (position == itemCount) {
            return 1;
        } else {
            return super.getItemViewType(position);
        }
    }

    /**
     * For example, headerOffset 1 and position 3 give data index 2.
     */
    public int toDataPosition(int position) {
        return position - headerOffset;
    }

    @Override
    public HVSRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The tip row is a plain TextView with 11dp margins on the left, top and right and 20dp at
        // the bottom. Its holder also receives listType.
        if (viewType == 1) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(UIUtil.dip2px(11.0F), UIUtil.dip2px(11.0F), UIUtil.dip2px(11.0F), UIUtil.dip2px(20.0F));
            TextView textView = new TextView(context);
            textView.setTextColor(context.getResources().getColor(R.color.colorTipHint));
            textView.setLayoutParams(lp);
            return new BottomTipsItemViewHolder(textView, listType);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * Offset and count are stored before the list is passed on, so any rebind that setDataList
     * triggers already uses the new bounds.
     */
    public void setData(int headerOffset, int itemCount, List<QuoteBean> data) {
        this.headerOffset = headerOffset;
        this.itemCount = itemCount;
        setDataList(data);
    }

    @Override
    public QuoteBean getItem(int position) {
        // Returns null for a negative index, an index past the list, or a null list, and bindTips
        // shows placeholders for that. For example, with headerOffset 0, itemCount 50 and 30
        // loaded beans, position 40 yields null.
        int i = position - headerOffset;
        if (dataList != null && i >= 0 && i < dataList.size()) {
            return dataList.get(i);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(HVSRecyclerViewHolder holder, int position) {
        System.nanoTime();
        super.onBindViewHolder(holder, position);
    }

    /**
     * Looks up the eight row views once when the holder is created, so binding only sets text,
     * color and visibility.
     */
    private class StockRankViewHolder extends HVSRecyclerViewHolder {
        private TextView nameView;
        private TextView codeView;
        private TextView priceView;
        private TextView rocView;
        private TextView changeView;
        private TextView volumeView;
        private TextView amountView;
        private TextView delayView;


        public StockRankViewHolder(View view) {
            super(view);

            nameView = view.findViewById(R.id.stock_name_tv);
            codeView = view.findViewById(R.id.stock_code_tv);
            priceView = view.findViewById(R.id.now_tv);
            rocView = view.findViewById(R.id.roc_tv);
            changeView = view.findViewById(R.id.change_tv);
            volumeView = view.findViewById(R.id.volume_tv);
            amountView = view.findViewById(R.id.amount_tv);
            delayView = view.findViewById(R.id.mDelayLogo);
        }

        @Override
        protected void bindTips(int positionInData, Object tips) {
            // The bean is fetched through getItem, so the same bounds checks apply and a miss
            // gives null.
            QuoteBean bean = getItem(positionInData);
            if (bean != null) {
                nameView.setText(bean.stockName);
                codeView.setText(bean.codeText);
                priceView.setText(bean.priceText);
                rocView.setText(bean.rocText);
                changeView.setText(QuoteFormatter.formatChange(bean.quoteInfo));
                // Price, change and ROC all share the bean's changeColor.
                priceView.setTextColor(bean.changeColor);
                changeView.setTextColor(bean.changeColor);
                rocView.setTextColor(bean.changeColor);
                volumeView.setText(bean.volume);
                amountView.setText(bean.turnover);
                // Visibility is set on every bind because holders are recycled; only list type 0
                // shows the delay logo.
                if (listType == 0) {
                    delayView.setVisibility(View.VISIBLE);
                } else {
                    delayView.setVisibility(View.GONE);
                }

            } else {
                // Every field is reset to "--" with the zero-change color and the logo is hidden,
                // so a recycled holder keeps none of its earlier row's values.
                int color = QuoteFormatter.getColorForChange(0.0);
                nameView.setText("--");
                codeView.setText("--");
                priceView.setText("--");
                changeView.setText("--");
                rocView.setText("--");
                priceView.setTextColor(color);
                changeView.setTextColor(color);
                rocView.setTextColor(color);
                volumeView.setText("--");
                amountView.setText("--");
                delayView.setVisibility(View.GONE);
            }
        }
    }
}
