/*
 * Binds new-stock quote rows (QuoteBean) through the HVSRecyclerAdapter base, with price, ROC,
 * trade status, turnover rate, volume, amount and amplitude. For the "hk" market, winning-rate and
 * grey-ROC columns are added. The data index is the adapter position minus headerOffset, and
 * positions without a bean show "--". In list type 1, once itemCount reaches 20, one extra row is
 * reported, and positions from 20 on use a tip layout inflated from item_bmp_tip.
 */
package com.fentalor.stock.module.quote.market.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.QuoteBean;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.hvscroll.HVSRecyclerAdapter;
import com.fentalor.stock.views.hvscroll.HVSRecyclerViewHolder;
import com.yx.basic.utils.UIUtil;

import format.QuoteFormatter;

import java.util.List;

public class NewStockRankAdapter extends HVSRecyclerAdapter<QuoteBean> {

    /**
     * Row count given by setData; it may exceed the loaded list.
     */
    private int itemCount = 0;


    /**
     * Subtracted from positions by toDataPosition.
     */
    private int headerOffset = 0;

    /**
     * Shared by all holders and overwritten with the market icon of each bound bean.
     */
    private Drawable icon;

    /**
     * Type 1 enables the tip row, and type 0 shows the delay logo.
     */
    private int listType;

    /**
     * Only "hk" shows the winning-rate and grey-ROC columns.
     */
    private String market;

    public NewStockRankAdapter(Context context, int listType, String market) {
        super(context, null, R.layout.layout_new_stocks_rank_item, R.id.scroll_layout);
        this.listType = listType;
        this.market = market;
    }


    @Override
    protected HVSRecyclerViewHolder createViewHolder(View convertView, int viewType) {
        return new NewStockViewHolder(convertView);
    }

    @Override
    public int getItemCount() {
        // list type 1 with at least 20 items gets an extra bottom tip row
        if (listType == 1) {
            // For example, itemCount 20 reports 21 rows, while itemCount 19 reports 19 rows and no
            // tip.
            return itemCount >= 20 ? itemCount + 1 : itemCount;
        } else {
            return itemCount;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // In list type 1, every position from 20 upward gets view type 1, which onCreateViewHolder
        // builds from the tip layout.
        if (listType == 1 && position >= 20) {
            return 1;
        }
        return super.getItemViewType(position);
    }

    /**
     * Offset and count are stored before the base adapter receives the list.
     */
    public void setData(int headerOffset, int itemCount, List<QuoteBean> data) {
        this.headerOffset = headerOffset;
        this.itemCount = itemCount;
        setDataList(data);
    }

    @Override
    public HVSRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_bmp_tip, parent, false);
            return new EmptyViewHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(HVSRecyclerViewHolder holder, int position) {
        System.nanoTime();
        super.onBindViewHolder(holder, position);
    }

    @Override
    public QuoteBean getItem(int position) {
        // Returns null for an index below zero or past the list, and also when the list is null.
        int i = toDataPosition(position);
        if (dataList != null && i >= 0 && i < dataList.size()) {
            return dataList.get(i);
        }
        return null;
    }

    /**
     * For example, headerOffset 2 and position 5 give data index 3.
     */
    public int toDataPosition(int position) {
        return position - headerOffset;
    }

    /**
     * Tip holder; it has no views of its own to bind.
     */
    private class EmptyViewHolder extends HVSRecyclerViewHolder {


        public EmptyViewHolder(View view) {
            super(view);

        }

    }

    /**
     * Finds all twelve row views once, including the two market-specific columns.
     */
    private class NewStockViewHolder extends HVSRecyclerViewHolder {
        private TextView stockNameView;
        private TextView stockCodeView;
        private TextView nowView;
        private TextView rocView;
        private TextView changeView;
        private TextView turnoverView;
        private TextView volumeView;
        private TextView amountView;
        private TextView ampView;
        private TextView delayView;

        //港股独有
        private TextView winRateView;
        private TextView greyRocView;


        public NewStockViewHolder(View view) {
            super(view);

            stockNameView = view.findViewById(R.id.stock_name_tv);
            stockCodeView = view.findViewById(R.id.stock_code_tv);
            nowView = view.findViewById(R.id.now_tv);
            rocView = view.findViewById(R.id.roc_tv);
            changeView = view.findViewById(R.id.change_tv);
            turnoverView = view.findViewById(R.id.turnover_rate_tv);
            volumeView = view.findViewById(R.id.volume_tv);
            amountView = view.findViewById(R.id.amount_tv);
            ampView = view.findViewById(R.id.amp_tv);
            delayView = view.findViewById(R.id.mDelayLogo);

            winRateView = view.findViewById(R.id.winning_rate_tv);
            greyRocView = view.findViewById(R.id.grey_roc_tv);

        }

        @Override
        protected void bindTips(int positionInData, Object tips) {
            QuoteBean bean = getItem(positionInData);
            // Visibility is reapplied on each bind because holders are recycled. Grey ROC copies
            // the winning-rate visibility, so the winning rate must be set first.
            winRateView.setVisibility(TextUtils.equals(market, "hk") ? View.VISIBLE : View.GONE);
            greyRocView.setVisibility(winRateView.getVisibility());
            if (bean != null) {
                stockNameView.setText(bean.stockName);
                // Code text becomes "code.MARKET"; for example, "12345" with "hk" gives
                // "12345.HK". marketCode must be non-null here.
                stockCodeView.setText(String.format("%s.%s", bean.codeText, bean.marketCode.toUpperCase()));
                nowView.setText(bean.priceText);
                rocView.setText(bean.rocText);
                // The change column shows the trade status text, colored with changeColor.
                changeView.setText(bean.tradeStatus);
                turnoverView.setTextColor(bean.changeColor);
                changeView.setTextColor(bean.changeColor);
                // Amplitude and amount share the IPO accumulated-ROC color, while turnover uses
                // changeColor.
                ampView.setTextColor(bean.ipoAccuRocColor);
                amountView.setTextColor(bean.ipoAccuRocColor);
                volumeView.setText(bean.volume);
                amountView.setText(bean.turnover);
                turnoverView.setText(bean.turnoverRate);
                ampView.setText(bean.amplitudeText);
                winRateView.setText(bean.winningRate);
                greyRocView.setText(bean.greyRoc);
                greyRocView.setTextColor(bean.greyRocColor);

                // Only list type 0 shows the delay logo.
                if (listType == 0) {
                    delayView.setVisibility(View.VISIBLE);
                } else {
                    delayView.setVisibility(View.GONE);
                }
                // The icon is sized to 16 by 11 dp and stored in the shared field.
                icon = QuoteFormatter.getMarketIcon(bean.marketCode);
                icon.setBounds(0, 0, UIUtil.dip2px(16.0F), UIUtil.dip2px(11.0F));

            } else {
                // Placeholders use the flat color. The market columns keep the visibility already
                // set above and only get "--" text.
                int color = ResUtils.getColorFromTop(R.color.flat);
                stockNameView.setText("--");
                stockCodeView.setText("--");
                nowView.setText("--");
                changeView.setText("--");
                rocView.setText("--");
                turnoverView.setTextColor(color);
                changeView.setTextColor(color);
                ampView.setTextColor(color);
                amountView.setTextColor(color);
                volumeView.setText("--");
                amountView.setText("--");
                turnoverView.setText("--");
                ampView.setText("--");
                delayView.setVisibility(View.GONE);
                winRateView.setText("--");
                greyRocView.setText("--");
                greyRocView.setTextColor(color);
            }
        }
    }
}
