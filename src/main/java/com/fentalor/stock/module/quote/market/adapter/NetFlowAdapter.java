/*
 * Binds warrant net-inflow rank rows (WarrantInflowRank.NetFlowBean) through the
 * HVSRecyclerAdapter base. Each row shows the asset's name, code and market icon, a selected
 * derivative, and six net-inflow figures scaled by the asset's price base. A delay badge depends
 * on the user's quote permission for the market. The row count comes from setData's itemCount, and
 * the data index is the position minus headerOffset; rows with no bean show "--". A tap on the
 * stock area sends the bean to OnCommonCallback, and a tap on the selected derivative opens
 * StockDetailActivity for it.
 */
package com.fentalor.stock.module.quote.market.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.response.WarrantInflowRank;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.hvscroll.HVSRecyclerAdapter;
import com.fentalor.stock.views.hvscroll.HVSRecyclerViewHolder;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.callback.OnCommonCallback;
import com.yx.basic.utils.UIUtil;

import format.QuoteFormatter;

import java.util.List;

public class NetFlowAdapter extends HVSRecyclerAdapter<WarrantInflowRank.NetFlowBean> {

    /**
     * Row count reported to the list; it may exceed the loaded data.
     */
    private int itemCount = 0;

    /**
     * Subtracted from adapter positions to get data indexes.
     */
    private int headerOffset = 0;

    /**
     * May be null, and onItemClick checks it before use.
     */
    private OnCommonCallback callback;

    /**
     * Market key passed to the user's quote-permission lookup.
     */
    private String market;

    public NetFlowAdapter(Context context, String market, OnCommonCallback callback) {
        super(context, null, R.layout.layout_net_flow_item, R.id.scroll_layout);
        this.market = market;
        this.callback = callback;
    }


    @Override
    protected HVSRecyclerViewHolder createViewHolder(View view, int viewType) {
        return new NetFlowViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // No extra tip row is added here; the count is exactly itemCount.
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    public int toDataPosition(int position) {
        return position - headerOffset;
    }


    /**
     * Offset and count are stored before setDataList receives the new list.
     */
    public void setData(int headerOffset, int itemCount, List<WarrantInflowRank.NetFlowBean> data) {
        this.headerOffset = headerOffset;
        this.itemCount = itemCount;
        setDataList(data);
    }

    @Override
    public HVSRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 gets an empty holder inflated from item_bmp_tip. That happens only if the
        // base getItemViewType produces type 1.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_bmp_tip, parent, false);
            return new EmptyViewHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public WarrantInflowRank.NetFlowBean getItem(int position) {
        // Returns null when the shifted index is negative, past the list, or the list is null.
        int i = toDataPosition(position);
        if (dataList != null && i >= 0 && i < dataList.size()) {
            return dataList.get(i);
        }
        return null;
    }

    /**
     * Holds no views of its own and binds nothing beyond what the base holder does.
     */
    private class EmptyViewHolder extends HVSRecyclerViewHolder {


        public EmptyViewHolder(View view) {
            super(view);

        }

    }


    private class NetFlowViewHolder extends HVSRecyclerViewHolder {
        private TextView stockNameView;
        private TextView stockCodeView;
        private TextView selectedView;
        private View delayView;

        private TextView longPosView;

        private TextView callView;

        private TextView bullView;

        private TextView shortPosView;

        private TextView putView;

        private TextView bearView;



        public NetFlowViewHolder(View view) {
            super(view);

            stockNameView = view.findViewById(R.id.stock_name_tv);
            stockCodeView = view.findViewById(R.id.stock_code_tv);
            selectedView = view.findViewById(R.id.tv_selected);
            longPosView = view.findViewById(R.id.tv_pos_long);
            callView = view.findViewById(R.id.tv_type_call);
            bullView = view.findViewById(R.id.tv_type_bull);
            shortPosView = view.findViewById(R.id.tv_pos_short);
            putView = view.findViewById(R.id.tv_type_put);
            bearView = view.findViewById(R.id.tv_type_bear);
            delayView = view.findViewById(R.id.tv_delay);


            // Handlers are attached once per holder and look up the current bean at click time, so
            // a recycled holder always acts on its present row.
            view.findViewById(R.id.laout_stock).setOnClickListener(this::onItemClick);

            selectedView.setOnClickListener(this::onDerivativeClick);
        }

        private void onDerivativeClick(View v) {
            // If the holder is detached, getAdapterPosition gives -1. Minus any non-negative
            // headerOffset, that index is negative, getItem returns null, and nothing opens.
            WarrantInflowRank.NetFlowBean netFlowBean = getItem(getAdapterPosition());
            if (netFlowBean != null) {
                if (netFlowBean.derivative != null) {
                    // Opens the detail screen for the derivative's market and symbol; nothing
                    // happens when there is no derivative.
                    StockDetailActivity.startActivity(context, netFlowBean.derivative.market, netFlowBean.derivative.symbol);
                }
            }
        }

        private void onItemClick(View v) {
            if (callback != null) {
                // The callback may receive null when the position has no loaded bean.
                WarrantInflowRank.NetFlowBean netFlowBean = getItem(getAdapterPosition());
                callback.onCalled(netFlowBean);
            }
        }

        @Override
        protected void bindTips(int positionInData, Object tips) {
            // The base binding runs first, and this method then overwrites the row's own views.
            super.bindTips(positionInData, tips);
            WarrantInflowRank.NetFlowBean bean = getItem(positionInData);
            if (bean != null) {
                // Draws the asset's market icon on the name view at 16 by 11 dp.
                ResUtils.setMarketIconFromRes(context, stockNameView, QuoteFormatter.getMarketIcon(bean.asset.market), UIUtil.dip2px(16.0F), UIUtil.dip2px(11.0F));
                stockNameView.setText(bean.asset.name);
                stockCodeView.setText(bean.asset.secuCode);
                selectedView.setText(bean.selectedStock());

                // The raw value is divided by 10 to the power of priceBase; for example, 123456
                // with priceBase 2 becomes 1234.56. It is then formatted with 2 decimals, and its
                // color comes from getColorForChange.
                double longPosNetIn = bean.asset.longPosNetIn / Math.pow(10, bean.asset.priceBase);
                longPosView.setText(QuoteFormatter.formatLargeNumber(longPosNetIn, 2, true));
                longPosView.setTextColor(QuoteFormatter.getColorForChange(longPosNetIn));

                // subNetIn fills the call column and uses the same scaling.
                double subNetIn = bean.asset.subNetIn / Math.pow(10, bean.asset.priceBase);
                callView.setText(QuoteFormatter.formatLargeNumber(subNetIn, 2, true));
                callView.setTextColor(QuoteFormatter.getColorForChange(subNetIn));


                double bullNetIn = bean.asset.bullNetIn / Math.pow(10, bean.asset.priceBase);
                bullView.setText(QuoteFormatter.formatLargeNumber(bullNetIn, 2, true));
                bullView.setTextColor(QuoteFormatter.getColorForChange(bullNetIn));


                double shortPosNetIn = bean.asset.shortPosNetIn / Math.pow(10, bean.asset.priceBase);
                shortPosView.setText(QuoteFormatter.formatLargeNumber(shortPosNetIn, 2, true));
                shortPosView.setTextColor(QuoteFormatter.getColorForChange(shortPosNetIn));


                double putNetIn = bean.asset.putNetIn / Math.pow(10, bean.asset.priceBase);
                putView.setText(QuoteFormatter.formatLargeNumber(putNetIn, 2, true));
                putView.setTextColor(QuoteFormatter.getColorForChange(putNetIn));


                double bearNetIn = bean.asset.bearNetIn / Math.pow(10, bean.asset.priceBase);
                bearView.setText(QuoteFormatter.formatLargeNumber(bearNetIn, 2, true));
                bearView.setTextColor(QuoteFormatter.getColorForChange(bearNetIn));

                // A quote permission level of 1 or below shows the delay badge.
                if (SingleManager.getUserInfo().getQuotePermission(market) <= 1) {
                    delayView.setVisibility(View.VISIBLE);
                } else {
                    delayView.setVisibility(View.GONE);
                }
            } else {
                // Every figure gets "--" and the zero-change color, and the badge is hidden, so a
                // recycled holder shows none of its earlier row's values.
                int color = QuoteFormatter.getColorForChange(0.0);
                stockNameView.setText("--");
                stockCodeView.setText("--");
                selectedView.setText("--");
                longPosView.setTextColor(color);
                callView.setTextColor(color);
                bullView.setTextColor(color);
                shortPosView.setTextColor(color);
                putView.setTextColor(color);
                bearView.setTextColor(color);

                longPosView.setText("--");
                callView.setText("--");
                bullView.setText("--");
                shortPosView.setText("--");
                putView.setText("--");
                bearView.setText("--");

                delayView.setVisibility(View.GONE);
            }
        }
    }
}
