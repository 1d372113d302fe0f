/*
 * Shows the user's holdings as rows in a horizontally scrollable list, with one row for each entry
 * that refreshData copies from the caller's list into the base adapter's dataList. StockHolder
 * looks up its row views once, and bind refills them from a HoldInfo each time onBindViewHolder
 * runs. Two adapter fields are shared by every holder: selectedPosition decides which row shows
 * its operation bar, and masked decides whether values are replaced by asterisks. Action taps are
 * throttled and passed to the one ItemOperationListener with the row's item and an operation code.
 * Changes to the caller's list show only after refreshData is called.
 */
package com.fentalor.stock.module.trade.hold.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.response.HoldInfo;
import com.fentalor.stock.module.trade.hold.view.GrayTextHelper;
import com.fentalor.stock.utils.StockUtils2;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.hvscroll.HVSRecyclerAdapter;
import com.fentalor.stock.views.hvscroll.HVSRecyclerViewHolder;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.feature.IFeatureStrategy;
import com.yx.basic.model.optstock.utils.StockUtils;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;

import feature.FeatureSwitch;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import format.QuoteFormatter;

import mod.NumberFormatUtil;

import binding.ViewClicks;

public class HoldRecordAdapter extends HVSRecyclerAdapter {
    private Context context;
    /**
     * The caller's list, kept by reference; refreshData reads it again on every call, so rows
     * follow whatever it holds at that moment.
     */
    private List holdList;
    /**
     * Index of the row whose operation bar is open, or -1 when none is; onItemClick changes it and
     * bind compares each row's position with it.
     */
    private int selectedPosition = -1;
    /**
     * When true, bind hides values behind "***" and keeps every operation bar closed; setMasked
     * changes it.
     */
    private boolean masked = false;
    private LayoutInflater inflater;

    public HoldRecordAdapter(Context context, List holdList) {
        // The base adapter gets an empty list, and the rows are filled by the refreshData call at
        // the end of the constructor.
        super(context, new ArrayList(), R.layout.hold_trade_item, R.id.scroll_layout);
        this.context = context;
        this.holdList = holdList;
        inflater = LayoutInflater.from(context);
        refreshData();
    }

    /**
     * Clears dataList, copies in the current contents of holdList and redraws every row; an empty
     * holdList gives an empty list.
     */
    public void refreshData() {
        dataList.clear();
        dataList.addAll(holdList);
        notifyDataSetChanged();
    }

    @Override
    protected HVSRecyclerViewHolder createHolder(View itemView, int viewType) {
        return new StockHolder(itemView);
    }

    /**
     * Returns 1 for HoldInfo entries and 0 for anything else, but createHolder ignores the type
     * and returns a StockHolder either way.
     */
    @Override
    public int getItemViewType(int position) {
        if (dataList.get(position) instanceof HoldInfo) {
            return 1;
        }
        return 0;
    }

    /**
     * Redraws all rows so that bind either applies the masking or lifts it.
     */
    public void setMasked(boolean isMasked) {
        this.masked = isMasked;
        notifyDataSetChanged();
    }

    /**
     * Holds one row's views; the listeners and fixed labels are set up once here, and bind writes
     * only the parts that depend on the data.
     */
    public class StockHolder extends HVSRecyclerViewHolder {

        public TextView nameView;
        public TextView alertPriceView;
        public TextView exitPriceView;
        public TextView codeView;
        public TextView holdProfitView;
        public TextView holdProfitRateView;
        public TextView latestPriceView;
        public TextView buyPriceView;
        public TextView marketValueView;
        public TextView profitView;
        public TextView profitPercentView;
        public TextView labelView;
        public TextView detailView;
        public TextView quoteView;
        public TextView amountView;
        public TextView buyButton;
        public TextView sellButton;
        public TextView smartOrderButton;
        public TextView warrantButton;
        public TextView shareButton;
        public TextView stopProfitLossButton;
        public View container;
        public View opLayout;
        public View alertExitLayout;
        public View todayProfitLayout;

        public StockHolder(View v) {
            super(v);
            container = v.findViewById(R.id.container);
            nameView = v.findViewById(R.id.tv_name);
            codeView = v.findViewById(R.id.tv_code);
            holdProfitView = v.findViewById(R.id.tv_hold_profit_v);
            holdProfitRateView = v.findViewById(R.id.tv_hold_profit_rate);
            latestPriceView = v.findViewById(R.id.tv_now);
            buyPriceView = v.findViewById(R.id.tv_buy);
            marketValueView = v.findViewById(R.id.tv_market_valut);
            amountView = v.findViewById(R.id.tv_amount);
            labelView = v.findViewById(R.id.tv_label);
            opLayout = v.findViewById(R.id.layout_op);
            detailView = v.findViewById(R.id.layout_detail);
            quoteView = v.findViewById(R.id.layout_quote);

            profitView = v.findViewById(R.id.tv_profit);
            profitPercentView = v.findViewById(R.id.tv_profit_percent);
            todayProfitLayout = v.findViewById(R.id.layout_today_profit);
            alertExitLayout = v.findViewById(R.id.layout_alert_and_exit_price);
            alertPriceView = v.findViewById(R.id.tv_alert_price);
            exitPriceView = v.findViewById(R.id.tv_exit_price);
            // The labels and 20dp top icons of the action views are the same on every row, so they
            // are set once per holder rather than in bind.
            detailView.setText(ResUtils.getStringFromTop(R.string.detail));
            ResUtils.setTopDrawableFromRes(BaseApplication.get(), detailView, R.drawable.icon_order_detail, UIUtil.dip2px(20), UIUtil.dip2px(20));
            quoteView.setText(R.string.quotes);
            ResUtils.setTopDrawableFromRes(BaseApplication.get(), quoteView, R.drawable.quote, UIUtil.dip2px(20), UIUtil.dip2px(20));

            buyButton = v.findViewById(R.id.layout_trade_buy);
            buyButton.setText(R.string.buy);
            ResUtils.setTopDrawableFromRes(BaseApplication.get(), buyButton, R.drawable.ic_buy, UIUtil.dip2px(20), UIUtil.dip2px(20));
            sellButton = v.findViewById(R.id.layout_trade_sell);
            sellButton.setVisibility(View.VISIBLE);
            sellButton.setText(R.string.sale);
            ResUtils.setTopDrawableFromRes(BaseApplication.get(), sellButton, R.drawable.ic_sell, UIUtil.dip2px(20), UIUtil.dip2px(20));

            smartOrderButton = v.findViewById(R.id.layout_smart_order);
            smartOrderButton.setVisibility(View.VISIBLE);
            smartOrderButton.setText(R.string.smart_trade2);
            ResUtils.setTopDrawableFromRes(BaseApplication.get(), smartOrderButton, R.drawable.icon_op_smart_order, UIUtil.dip2px(20), UIUtil.dip2px(20));
            warrantButton = v.findViewById(R.id.layout_warrant);
            warrantButton.setText(R.string.warrant);
            ResUtils.setTopDrawableFromRes(BaseApplication.get(), warrantButton, R.drawable.icon_op_warrant, UIUtil.dip2px(20), UIUtil.dip2px(20));
            shareButton = v.findViewById(R.id.layout_share);
            shareButton.setText(R.string.share);
            ResUtils.setTopDrawableFromRes(BaseApplication.get(), shareButton, R.drawable.ic_share_hold, UIUtil.dip2px(20), UIUtil.dip2px(20));
            stopProfitLossButton = v.findViewById(R.id.layout_stop_profit_loss);
            stopProfitLossButton.setText(R.string.stop_profit_loss);
            ResUtils.setTopDrawableFromRes(BaseApplication.get(), stopProfitLossButton, R.drawable.ic_op_stop_profit_loss, UIUtil.dip2px(20), UIUtil.dip2px(20));

            // A tap on the row body opens or closes its operation bar and is not passed to the
            // listener.
            container.setOnClickListener((view) -> {
                onItemClick(v, view);
            });

            // throttleFirst lets through only the first tap in each one-second window, so a quick
            // double tap on an action calls the listener once.
            ViewClicks.clicks(detailView).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe((Unit event) -> onDetailClick(event));
            ViewClicks.clicks(quoteView).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe((Unit event) -> onQuoteClick(event));
            ViewClicks.clicks(buyButton).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe((Unit event) -> onBuyClick(event));
            ViewClicks.clicks(sellButton).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe((Unit event) -> onSellClick(event));
            ViewClicks.clicks(smartOrderButton).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe((Unit event) -> onSmartOrderClick(event));
            ViewClicks.clicks(warrantButton).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(this::onWarrantClick);
            ViewClicks.clicks(shareButton).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(this::onShareClick);
            ViewClicks.clicks(stopProfitLossButton).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(this::onStopProfitLossClick);

        }

        /**
         * The same guard is used by every action handler below: the current adapter position is
         * read at tap time, and nothing is sent if there is no listener or the position is outside
         * dataList, such as -1 while the row is being removed. Otherwise the row's item is sent
         * with this handler's code.
         */
        private void onWarrantClick(Unit event) {
            int position = getAdapterPosition();
            if (listener != null && position >= 0 && position < dataList.size()) {
                listener.onClick(dataList.get(position), 8);
            }
        }

        private void onStopProfitLossClick(Unit event) {
            int position = getAdapterPosition();
            if (listener != null && position >= 0 && position < dataList.size()) {
                listener.onClick(dataList.get(position), 3);
            }
        }

        private void onSmartOrderClick(Unit event) {
            int position = getAdapterPosition();
            if (listener != null && position >= 0 && position < dataList.size()) {
                listener.onClick(dataList.get(position), 6);
            }
        }

        private void onQuoteClick(Unit event) {
            int position = getAdapterPosition();
            if (listener != null && position >= 0 && position < dataList.size()) {
                listener.onClick(dataList.get(position), 2);
            }
        }

        /**
         * Opens or closes the tapped row's operation bar and keeps at most one bar open.
         */
        private void onItemClick(View view, View item) {
            int position = getAdapterPosition();
            if (position >= 0 && position < dataList.size()) {
                int preSelectPosition = selectedPosition;
                // Tapping the open row closes it, and tapping any other row moves the selection
                // there. For example, with selectedPosition 2, a tap on row 5 sets it to 5, and a
                // second tap on row 5 sets it back to -1.
                selectedPosition = selectedPosition == position ? -1 : position;
                if (selectedPosition != -1) {
                    int tempSelectedPosition = preSelectPosition;
                    int[] location = UIUtil.getLocation(view);
                    if (tempSelectedPosition == -1 || tempSelectedPosition > selectedPosition) {
                        location[3] += UIUtil.dip2px(60);
                    }
                    // The old row is redrawn so its bar closes. When the same row is closed, the
                    // redraw below already covers it.
                    notifyItemChanged(preSelectPosition);
                }
            }
            // Redraws the tapped row so that bind shows or hides its bar to match
            // selectedPosition.
            notifyItemChanged(position);
        }


        private void onBuyClick(Unit event) {
            int position = getAdapterPosition();
            if (listener != null && position >= 0 && position < dataList.size()) {
                listener.onClick(dataList.get(position), 4);
            }
        }

        private void onDetailClick(Unit event) {
            int position = getAdapterPosition();
            if (listener != null && position >= 0 && position < dataList.size()) {
                listener.onClick(dataList.get(position), 1);
            }
        }

        private void onShareClick(Unit event) {
            int position = getAdapterPosition();
            if (listener != null && position >= 0 && position < dataList.size()) {
                listener.onClick(dataList.get(position), 7);
            }
        }

        private void onSellClick(Unit event) {
            int position = getAdapterPosition();
            if (listener != null && position >= 0 && position < dataList.size()) {
                listener.onClick(dataList.get(position), 5);
            }
        }

        /**
         * Fills the row from holdInfo. Holders are reused, so most views get both their text and
         * their visibility set on every call, which keeps a row from showing leftovers of the item
         * it displayed before.
         */
        public void bind(HoldInfo holdInfo) {

            nameView.setText(holdInfo.getSymbolName());
            // Builds the code as symbol, a dot and the upper-cased market, for example "AAPL" with
            // "us" gives "AAPL.US". The crypto branch below may replace it.
            codeView.setText(holdInfo.getSymbol() + "." + holdInfo.getStockMarket().toUpperCase());
            // The alert and exit price block is shown only when the user info reports
            // currentIsHKDailyMarginAccount.
            alertExitLayout.setVisibility(SingleManager.getUserInfo().currentIsHKDailyMarginAccount() ? View.VISIBLE : View.GONE);

            // The colour is set only when a balance is present, while the text is always built
            // from String.valueOf of the balance.
            if (holdInfo.getHoldingBalance() != null) {
                StockUtils2.setPriceTextColor(holdInfo.getHoldingBalance(), holdProfitView);
            }
            String holdingBalanceText = Utils.addCommaForStr(2, String.valueOf(holdInfo.getHoldingBalance()), true);
            holdProfitView.setText(holdingBalanceText);

            if (holdInfo.getHoldingBalancePercent() != null) {
                // The percent arrives as a fraction and is multiplied by 100 before formatting:
                // 0.0523 becomes 5.23, which is formatted with 2 and then gets "%" appended.
                holdProfitRateView.setText(Utils.reBuildNumWidthSign(2, holdInfo.getHoldingBalancePercent().doubleValue() * 100) + "%");
                StockUtils2.setPriceTextColor(holdInfo.getHoldingBalancePercent(), holdProfitRateView);
            } else {
                holdProfitRateView.setText("--");
                // A missing percent shows "--" in the colour that getPriceTextColor gives for 0.0.
                holdProfitRateView.setTextColor(StockUtils2.getPriceTextColor(0.0));
            }

            if (holdInfo.getLatestPrice() != null) {
                latestPriceView.setText(holdInfo.getLatestPrice());
            } else {
                latestPriceView.setText("--");
            }

            if (holdInfo.getCostPrice() != null) {
                buyPriceView.setText(NumberFormatUtil.formatPriceDefault(holdInfo.getCostPrice()));
            } else {
                buyPriceView.setText("--");
            }

            if (holdInfo.getMarketValue() != null) {
                marketValueView.setText(Utils.addCommaForStr(2, String.valueOf(holdInfo.getMarketValueRaw()), false));
            } else {
                marketValueView.setText("--");
            }

            // The pattern groups thousands and keeps up to four decimals, rounding half up, so
            // 12345.67891 shows as "12,345.6789".
            amountView.setText(NumberFormatUtil.formatWithPattern(holdInfo.getCurrentAmount(), "###,##0.####", RoundingMode.HALF_UP));
            // The operation bar is visible only on the selected row and only while the list is
            // unmasked.
            opLayout.setVisibility(getBindingAdapterPosition() == selectedPosition && !masked ? View.VISIBLE : View.GONE);

            // Warrant and smart order are hidden for every row, and share is shown for every row,
            // whatever the constructor set.
            warrantButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.VISIBLE);
            smartOrderButton.setVisibility(View.GONE);

            // The market sets the name's line limit and whether the code shows. For crypto, the
            // code becomes the server market name drawn as an outlined tag. That tag, and a
            // one-line name, appear only when both account features in the call are supported;
            // otherwise the name gets two lines and the tag is hidden.
            if (StockUtils.isCryptosMarket(holdInfo.getMarket())) {
                boolean hasAccount = SingleManager.getFeatureStrategy().isSupportFeaturesAnd(Feature.TRADE_ACCOUNT_OSL, Feature.TRADE_ACCOUNT_HASHKEY);
                nameView.setMaxLines(hasAccount ? 1 : 2);
                codeView.setText(StockUtils.convertMarketToServer(holdInfo.getMarket()));

                codeView.setBackground(ResUtils.getTopDrawable(R.drawable.shape_stroke_1px_radius_2dp));
                codeView.setBackgroundTintList(ColorStateList.valueOf(ResUtils.getColorFromTop(R.color.textColorThird)));
                codeView.setPadding(UIUtil.dip2px(2), UIUtil.dip2px(1), UIUtil.dip2px(2), UIUtil.dip2px(1));
                codeView.setVisibility(hasAccount ? View.VISIBLE : View.GONE);
            } else if ("usoption".equalsIgnoreCase(holdInfo.getMarket())) {
                nameView.setMaxLines(2);
                codeView.setVisibility(View.GONE);
            } else {
                nameView.setMaxLines(1);
                codeView.setVisibility(View.VISIBLE);
            }
            // A "+" is added only for positive profit, so 1234.5 gets "+" before its formatted
            // value, while zero gets no sign. A missing value shows a grey "--".
            if (holdInfo.getTodayProfitLocal() != null) {
                double todayProfit = holdInfo.getTodayProfitLocal() == null ? 0 : holdInfo.getTodayProfitLocal();
                String profit = (todayProfit > 0 ? "+" : "") + Utils.addCommaForNumStr(2, todayProfit);
                profitView.setText(profit);
                profitView.setTextColor(QuoteFormatter.getColorForChange(todayProfit));
            } else {
                profitView.setText("--");
                GrayTextHelper.setGray(profitView);
            }
            // The whole today's-profit block is hidden for crypto markets, whatever its values
            // are.
            todayProfitLayout.setVisibility(StockUtils.isCryptosMarket(holdInfo.getMarket()) ? View.GONE : View.VISIBLE);

            // Uses the same sign and colour rules as today's profit, with "%" appended.
            if (holdInfo.getTodayProfitPercentLocal() != null) {
                double todayProfitPercent = holdInfo.getTodayProfitPercentLocal() == null ? 0 : holdInfo.getTodayProfitPercentLocal();
                String profitPercent = (todayProfitPercent > 0 ? "+" : "") + Utils.addCommaForNumStr(2, todayProfitPercent) + "%";
                profitPercentView.setText(profitPercent);
                profitPercentView.setTextColor(QuoteFormatter.getColorForChange(todayProfitPercent));
            } else {
                profitPercentView.setText("--");
                GrayTextHelper.setGray(profitPercentView);
            }

            // The label is chosen in order of priority. Options never get a label; a quote level
            // of 0 shows the delay label; otherwise pre-market or after-hours shows the matching
            // label, with pre-market winning if both are set; and in all other cases it is hidden.
            if ("usoption".equalsIgnoreCase(holdInfo.getMarket())) {
                labelView.setVisibility(View.GONE);
            } else if (holdInfo.getQuoteLevelLocal() == 0) {
                labelView.setText(ResUtils.getStringFromTop(R.string.delay));
                labelView.setVisibility(View.VISIBLE);
            } else if (holdInfo.isBefore() || holdInfo.isAfter()) {
                int resId = holdInfo.isBefore() ? R.string.before_plate : R.string.after_plate;
                labelView.setText(ResUtils.getStringFromTop(resId));
                labelView.setVisibility(View.VISIBLE);
            } else {
                labelView.setVisibility(View.GONE);
            }

            // These texts are visible only when the alert and exit block above is shown.
            alertPriceView.setText(holdInfo.getAlertPrice());
            exitPriceView.setText(holdInfo.getForceSellPrice());

            // Stop profit/loss is offered when the feature strategy supports condition order type
            // "43" or "33" for this holding's market.
            IFeatureStrategy featureStrategy = SingleManager.getFeatureStrategy();
            boolean isSupportStopProfitLoss = featureStrategy.isSupportConditionOrder(holdInfo.getMarket(), "43") ||
                    featureStrategy.isSupportConditionOrder(holdInfo.getMarket(), "33");
            stopProfitLossButton.setVisibility(isSupportStopProfitLoss ? View.VISIBLE : View.GONE);

            // Masking runs after every field has been filled, so its "***" texts and hidden views
            // override the values set above.
            if (masked) {
                nameView.setText("***");
                marketValueView.setText("***");
                latestPriceView.setText("***");
                holdProfitView.setText("***");
                profitView.setText("***");
                codeView.setVisibility(View.GONE);
                amountView.setVisibility(View.GONE);
                buyPriceView.setVisibility(View.GONE);
                holdProfitRateView.setVisibility(View.GONE);
                profitPercentView.setVisibility(View.GONE);
                alertPriceView.setText("***");
                exitPriceView.setText("***");
                GrayTextHelper.setGray(nameView);
                GrayTextHelper.setGray(marketValueView);
                GrayTextHelper.setGray(latestPriceView);
                GrayTextHelper.setGray(holdProfitView);

            } else {


                // Restores the default colours and the four views that masking hides. The code's
                // visibility is already set again by the market branch earlier in this method.
                nameView.setTextColor(ResUtils.getColorFromTop(R.color.dark_default_text_color));
                marketValueView.setTextColor(ResUtils.getColorFromTop(R.color.dark_default_text_color));
                latestPriceView.setTextColor(ResUtils.getColorFromTop(R.color.dark_default_text_color));

                amountView.setVisibility(View.VISIBLE);
                buyPriceView.setVisibility(View.VISIBLE);
                holdProfitRateView.setVisibility(View.VISIBLE);
                profitPercentView.setVisibility(View.VISIBLE);
            }

            // The detail action appears only when the hold-detail feature switch is on and the app
            // card type is one of 10, 11, 30, 40, 41 or 999.
            detailView.setVisibility(
                    FeatureSwitch.isEnabled(Feature.TRADE_ACCOUNT_HOLD_DETAIL)
                            && (holdInfo.getAppCardTypeLocal() == 30 || holdInfo.getAppCardTypeLocal() == 40
                            || holdInfo.getAppCardTypeLocal() == 10 || holdInfo.getAppCardTypeLocal() == 999
                            || holdInfo.getAppCardTypeLocal() == 41 || holdInfo.getAppCardTypeLocal() == 11)
                            ? View.VISIBLE : View.GONE
            );
        }
    }

    /**
     * May be null, in which case the action handlers send nothing. Row body taps never reach it.
     */
    private ItemOperationListener listener;

    public void setListener(ItemOperationListener listener) {
        this.listener = listener;
    }


    /**
     * Only delegates to the base class, which builds the row from the layout given in the
     * constructor and calls createHolder.
     */
    @Override
    public HVSRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(HVSRecyclerViewHolder holder, int position) {
        // The base class binds first, and then the row gets its HoldInfo. The cast means that an
        // entry which is not a HoldInfo fails inside the try.
        super.onBindViewHolder(holder, position);
        // Any exception thrown by bind is logged, and that row keeps what was bound before it.
        if (holder instanceof StockHolder) {
            try {
                ((StockHolder) holder).bind((HoldInfo) dataList.get(position));
            } catch (Exception e) {
                Log.e("HoldRecordAdapter", "bind failed at position " + position, e);
            }
        }
    }


    /**
     * One callback for every row action; opt says which action was tapped.
     */
    public interface ItemOperationListener {

        /**
         * @param item the data of the tapped row
         * @param opt 1 detail, 2 quote, 3 stop profit/loss, 4 buy, 5 sell, 6 smart order, 7 share, 8 warrant
         */
        void onClick(Object item, int opt);
    }
}
