/*
 * Drives a RecyclerView of stocks that always ends with one footer row for adding stocks and for
 * empty or quote-permission hints. setDataList stores the list, rebuilds an id-to-position map and
 * a Hong Kong stock flag, then asks for a full rebind. During that rebind each stock row pulls
 * quote info and time-sharing data from the shared opt-stock manager. The list-mode,
 * name/code-mode and icon setters post integer payloads, so the payload overload of
 * onBindViewHolder refreshes only the affected views. The adapter fields displayMode, listMode,
 * nameCodeMode and optStockFull are read by both holder classes at bind time.
 */
package com.fentalor.stock.module.quote.optional.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.views.FundTrendView;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.StockIconView;
import com.fentalor.stock.views.trend.TrendView;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.optstock.OptListAction;
import com.yx.basic.model.optstock.StockIcon;
import com.yx.basic.model.optstock.utils.StockUtils;
import com.yx.basic.utils.UIUtil;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import binding.ViewClicks;

import kotlin.Unit;

import format.QuoteFormatter;

import app.lorrerel.QuoteTextHelper;

public class OptStockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;

    private final int pageType;
    /**
     * Raw list whose elements are cast to Stock wherever they are read; null is treated as an
     * empty list by getItemCount.
     */
    private List stockList;
    private int listMode;
    /**
     * Selects which figures bindQuoteInfo writes; 1 is the starting mode and shows the change rate
     * with the signed change beneath it.
     */
    private int displayMode = 1;
    /**
     * Snapshot of whether the stock list is full, refreshed only through updateFullState;
     * AddViewHolder hides the add button while it is true.
     */
    private boolean optStockFull = SingleManager.getOptStockManager().optStockisFull();
    private final static int ITEM_STOCK = 0; // 普通股票
    private final static int ITEM_ADD = 1; // 添加股票
    private final static int ITEM_GREY = 2; // 已停止交易股票
    /**
     * Payload codes for partial rebinds; updatePartial matches them and ignores any other payload.
     */
    private final static int ACTION_LIST_MODE = 100;
    private final static int ACTION_NAME_CODE_MODE = 101;
    private final static int ACTION_STOCK_ICON = 102;


    /**
     * Stock id to adapter position, filled by setDataList and read by getPositionById.
     */
    private final Map indexById = new ConcurrentHashMap<>();

    /**
     * Recomputed on every setDataList; together with HK quote permission 1 it selects the BMP
     * permission tip in the footer.
     */
    private boolean hasHkStock = false;

    /**
     * Value 1 swaps the name and code views in updateName; any other value uses the normal layout.
     */
    private int nameCodeMode;

    public interface AddStockListener {
    }

    /**
     * StockIcon objects matched to rows by id in updateIcon; setStockIcons replaces the whole set.
     */
    private final List stockIcons = new ArrayList<>();

    /**
     * The starting list mode and name/code mode come from OptListAction, so a new adapter opens
     * with those modes.
     */
    public OptStockAdapter(Context context, int pageType) {
        inflater = LayoutInflater.from(context);
        this.pageType = pageType;
        this.listMode = OptListAction.getOptListMode();
        this.nameCodeMode = OptListAction.getOptListNameCodeMode();
    }

    // No add-stock listener is attached, so clicks do nothing here.
    private void openAddStock() {
    }

    /**
     * Called from setDataList so the footer's add button reflects the current full state after
     * each data change.
     */
    private void updateFullState() {
        optStockFull = SingleManager.getOptStockManager().optStockisFull();
    }

    /**
     * Rebinds every row, the footer included, with the name/code payload, so only updateName runs
     * on stock holders.
     */
    public void setNameCodeMode(int nameCodeMode) {
        this.nameCodeMode = nameCodeMode;
        notifyItemRangeChanged(0, getItemCount(), ACTION_NAME_CODE_MODE);
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the footer: 3 stocks give 4 items and position 3 is the add row; a null
        // or empty list still yields the single footer.
        int stockCount = stockList == null ? 0 : stockList.size();
        return stockCount + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer test comes first so the last position is never typed as grey or as a stock.
        if (position == getItemCount() - 1) {
            return ITEM_ADD;
        } else if (isGreyItem(position)) {
            return ITEM_GREY;
        } else {
            return ITEM_STOCK;
        }
    }

    /**
     * The position must point at a stock; the footer position is past the end of stockList.
     */
    public Stock getStock(int pos) {
        return (Stock) stockList.get(pos);
    }

    /**
     * Null or empty input is ignored and the previously stored icons stay in place.
     */
    public void setStockIcons(List icons) {
        if (icons != null && !icons.isEmpty()) {
            stockIcons.clear();
            stockIcons.addAll(icons);
            notifyItemRangeChanged(0, getItemCount(), ACTION_STOCK_ICON);
        }
    }

    /**
     * A full rebind is used because the display mode changes the text, colour and visibility of
     * several views per row.
     */
    public void setDisplayMode(int mode) {
        displayMode = mode;
        notifyDataSetChanged();
    }

    public boolean isAddItem(int position) {
        return getItemViewType(position) == ITEM_ADD;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // The margin is set on every bind because recycled views keep their layout params: the
        // last item gets 60dp and any reused item goes back to 0.
        int bottomPadding = position == getItemCount() - 1 ? UIUtil.dip2px(60.0F) : 0;
        lp.setMargins(0, 0, 0, bottomPadding);
        if (holder instanceof StockViewHolder) {
            // Only non-footer positions get a StockViewHolder, so position is within stockList
            // here.
            Stock stock = (Stock) stockList.get(position);
            ((StockViewHolder) holder).bindStock(stock, position);
        } else if (holder instanceof AddViewHolder) {
            ((AddViewHolder) holder).bindState();
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Grey and normal rows share the stock layout; greyness is applied inside bindStock.
        if (viewType == ITEM_ADD) {
            return new AddViewHolder(inflater.inflate(R.layout.optional_stock_add_item, parent, false));
        } else {
            return new StockViewHolder(inflater.inflate(R.layout.optional_stock_item, parent, false));
        }
    }


    /**
     * Caches the row's views once; bindStock fills them all, while updatePartial touches only the
     * views tied to a payload.
     */
    class StockViewHolder extends RecyclerView.ViewHolder {
        FrameLayout cardView;
        StockIconView stockIcon;
        FrameLayout trendLayout;
        TextView stockName;
        TextView stockCode;
        TextView priceText;
        TextView indexText;
        TrendView trendView;
        FundTrendView fundTrendView;

        TextView delayText;
        TextView greyText;

        TextView abPriceText;
        TextView abIndexText;
        TextView greyTagText;

        TextView otherText1;
        TextView otherText2;

        StockViewHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.cardview);
            stockIcon = v.findViewById(R.id.stockIconView);
            trendLayout = v.findViewById(R.id.layout_trend);
            stockName = v.findViewById(R.id.stock_name);
            stockCode = v.findViewById(R.id.stock_code);
            priceText = v.findViewById(R.id.tv_price);
            indexText = v.findViewById(R.id.tv_index);
            trendView = v.findViewById(R.id.trend_view);
            fundTrendView = v.findViewById(R.id.fund_trend_view);
            delayText = v.findViewById(R.id.tv_delay);
            greyText = v.findViewById(R.id.tv_grey);
            abPriceText = v.findViewById(R.id.tv_ab_price);
            abIndexText = v.findViewById(R.id.tv_ab_index);
            greyTagText = v.findViewById(R.id.tvGreyTag);
            otherText1 = v.findViewById(R.id.tv_other_1);
            otherText2 = v.findViewById(R.id.tv_other_2);
            // throttleFirst passes the first click and drops any further clicks within the next
            // 500 ms.
            ViewClicks.clicks(v).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NextObserver<Unit>() {
                @Override
                public void onNext(Unit event) {
                    openAddStock();
                }
            });
            ViewClicks.clicks(indexText).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NextObserver<Unit>() {
                @Override
                public void onNext(Unit event) {
                    openAddStock();
                }
            });
        }

        /**
         * Icons appear only in list mode 2; with no icons loaded the row shows a default drawable,
         * otherwise each icon whose id equals the stock id is applied.
         */
        private void updateIcon(Stock stock) {
            if (listMode != 2) {
                stockIcon.setVisibility(View.GONE);
                return;
            }
            stockIcon.setVisibility(View.VISIBLE);
            if (stockIcons.isEmpty()) {
                stockIcon.setDefaultIcon(R.drawable.shape_divider_color);
                return;
            }
            for (Object obj : stockIcons) {
                StockIcon stockIcon = (StockIcon) obj;
                if (!stockIcon.getId().equals(stock.getId())) {
                    continue;
                }
                this.stockIcon.setStockIcon(stock, stockIcon);
            }

        }

        /**
         * Mode 1 shows the trend area, mode 2 the icon, and every other mode hides both.
         */
        private void updateTrend(Stock stock) {
            if (listMode == 1) {
                stockIcon.setVisibility(View.GONE);
                trendLayout.setVisibility(View.VISIBLE);
            } else if (listMode == 2) {
                trendLayout.setVisibility(View.GONE);
                updateIcon(stock);
            } else {
                stockIcon.setVisibility(View.GONE);
                trendLayout.setVisibility(View.GONE);
            }
        }

        private void updateName(Stock stock) {
            // Quote info supplies a fallback name when the stock has none.
            QuoteInfo quoteInfo = SingleManager.getOptStockManager().getQuoteInfo(stock, true, pageType);
            if (nameCodeMode == 1) {
                // mode 1 shows the name in the code view and the code in the name view
                stockCode.setText(TextUtils.isEmpty(stock.getName()) ? QuoteFormatter.getStockName(quoteInfo) : stock.getName());
                // US options and OTC funds show the bare code; any other stock gets an upper-cased
                // market suffix, so code 1234 in market "hk" becomes "1234.HK".
                if (stock.isUSStockOpt() || stock.isOtcFundStock()) {
                    stockName.setText(stock.getCode());
                } else {
                    stockName.setText(String.format("%s%s%s", stock.getCode(), ".", stock.getMarket().toUpperCase()));
                }
            } else {
                stockName.setText(TextUtils.isEmpty(stock.getName()) ? QuoteFormatter.getStockName(quoteInfo) : stock.getName());
                if (stock.isUSStockOpt() || stock.isOtcFundStock()) {
                    stockCode.setText(stock.getCode());
                } else {
                    stockCode.setText(String.format("%s%s%s", stock.getCode(), ".", stock.getMarket().toUpperCase()));
                }
            }
        }

        /**
         * The price becomes INVISIBLE so it keeps its space, while the extended-hours and
         * secondary views are removed with GONE.
         */
        private void hidePrices() {
            priceText.setVisibility(View.INVISIBLE);

            abPriceText.setVisibility(View.GONE);
            abIndexText.setVisibility(View.GONE);
            greyTagText.setVisibility(View.GONE);
            otherText1.setVisibility(View.GONE);
            otherText2.setVisibility(View.GONE);
        }

        /**
         * Several payloads can be merged into one list, so each is applied in turn.
         */
        public void updatePartial(Stock stock, @NonNull List payloads) {
            for (Object payload : payloads) {
                if (payload instanceof Integer && (int) payload == ACTION_LIST_MODE) {
                    updateTrend(stock);
                } else if (payload instanceof Integer && (int) payload == ACTION_NAME_CODE_MODE) {
                    updateName(stock);
                } else if (payload instanceof Integer && (int) payload == ACTION_STOCK_ICON) {
                    updateIcon(stock);
                }
            }
        }

        /**
         * Full bind: trend data, price and change, trading-status text, grey or delay label, and
         * finally the mode-dependent trend, name and icon.
         */
        public void bindStock(Stock stock, int position) {
            QuoteInfo quoteInfo = SingleManager.getOptStockManager().getQuoteInfo(stock, true, pageType);
            // OTC funds draw their own fund trend view and hide the standard one; every other
            // stock does the reverse.
            if (stock.isOtcFundStock()) {
                fundTrendView.setData(SingleManager.getOptStockManager().getTimeSharingFromFund(stock));
                fundTrendView.setVisibility(View.VISIBLE);
                trendView.setVisibility(View.GONE);
            } else {
                trendView.setData(SingleManager.getOptStockManager().getTimeSharing(stock, true, pageType));
                fundTrendView.setVisibility(View.GONE);
                trendView.setVisibility(View.VISIBLE);

            }
            // Colour and background are set before the status checks, so they still apply when a
            // status label replaces the prices.
            priceText.setTextColor(QuoteFormatter.getDayChangeColor(quoteInfo));
            indexText.setBackground(QuoteFormatter.getChangeIcon(quoteInfo, displayMode));
            // Resets to one line because the status 4 branch raises it to two and holders are
            // recycled.
            indexText.setMaxLines(1);
            if (quoteInfo != null && quoteInfo.getQuote_data() != null) {
                QuoteData quoteData = quoteInfo.getQuote_data();
                // The checks run in order and the first match wins: trading status 1, 3 (or a
                // pending auction), 5 and 4, then volatility halt, then pending open, each hiding
                // prices and showing its own label.
                if (quoteData.getTrading_status() == 1) {
                    hidePrices();
                    indexText.setText(R.string.suspended);

                    // Auto-size lets the status label shrink from 14sp down to 10sp in 1px steps;
                    // sizes are converted to pixels first, hence the pixel unit.
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(indexText, UIUtil.sp2px(10.0F), UIUtil.sp2px(14.0F), 1, TypedValue.COMPLEX_UNIT_PX);
                } else if (quoteData.getTrading_status() == 3 || QuoteTextHelper.isAuctionPending(quoteInfo)) {
                    hidePrices();
                    indexText.setText(R.string.unlisted);
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(indexText, UIUtil.sp2px(10.0F), UIUtil.sp2px(14.0F), 1, TypedValue.COMPLEX_UNIT_PX);
                } else if (quoteData.getTrading_status() == 5) {
                    hidePrices();
                    indexText.setText(R.string.delisted);
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(indexText, UIUtil.sp2px(10.0F), UIUtil.sp2px(14.0F), 1, TypedValue.COMPLEX_UNIT_PX);
                } else if (quoteData.getTrading_status() == 4) {
                    hidePrices();
                    indexText.setText(R.string.zanting);
                    indexText.setMaxLines(2);
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(indexText, UIUtil.sp2px(10.0F), UIUtil.sp2px(14.0F), 1, TypedValue.COMPLEX_UNIT_PX);
                } else if (QuoteTextHelper.isVolatilityHalted(quoteInfo)) {
                    hidePrices();
                    indexText.setText(R.string.volatility);
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(indexText, UIUtil.sp2px(10.0F), UIUtil.sp2px(14.0F), 1, TypedValue.COMPLEX_UNIT_PX);
                } else if (QuoteTextHelper.isPendingOpen(quoteInfo)) {
                    hidePrices();
                    indexText.setText(R.string.to_be_opened);
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(indexText, UIUtil.sp2px(10.0F), UIUtil.sp2px(14.0F), 1, TypedValue.COMPLEX_UNIT_PX);
                } else {
                    bindQuoteInfo(quoteInfo, indexText, priceText, abPriceText, abIndexText, greyTagText, otherText1, otherText2);
                    // Live quotes may auto-size up to 16sp, larger than the 14sp cap on status
                    // labels.
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(indexText, UIUtil.sp2px(10.0F), UIUtil.sp2px(16.0F), 1, TypedValue.COMPLEX_UNIT_PX);
                }
            } else {
                // Without quote data the row still goes through the normal price formatting.
                bindQuoteInfo(quoteInfo, indexText, priceText, abPriceText, abIndexText, greyTagText, otherText1, otherText2);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(indexText, UIUtil.sp2px(10.0F), UIUtil.sp2px(16.0F), 1, TypedValue.COMPLEX_UNIT_PX);
            }
            // A row is grey if its position is flagged or the stock itself carries the grey flag;
            // grey rows never show the delay label.
            if (isGreyItem(position) || stock.isGrey_flag()) {
                greyText.setVisibility(View.VISIBLE);
                delayText.setVisibility(View.GONE);
            } else {
                greyText.setVisibility(View.GONE);
                if (quoteInfo != null && !stock.isOtcFundStock()) {
                    // The delay label is visible only for quote level 0 and non-option stocks;
                    // INVISIBLE keeps its space otherwise.
                    delayText.setVisibility(stock.isUSStockOpt() || quoteInfo.getQuote_level() != 0 ? View.INVISIBLE : View.VISIBLE);
                } else {
                    delayText.setVisibility(View.INVISIBLE);
                }
            }
            // updateTrend already calls updateIcon in list mode 2, so in that mode the icon is set
            // twice.
            updateTrend(stock);
            updateName(stock);
            updateIcon(stock);
        }
    }

    /**
     * rateTv is the main change view; tvPointDiff and tvHourStatus are the two secondary lines,
     * and tvGrey carries the pre- or after-market label.
     */
    private void bindQuoteInfo(QuoteInfo quoteInfo, TextView rateTv, TextView priceTv, TextView abPriceText, TextView abIndexText, TextView tvGrey, TextView tvPointDiff, TextView tvHourStatus) {
        priceTv.setVisibility(View.VISIBLE);
        priceTv.setText(QuoteFormatter.formatNowPrice(quoteInfo));

        // convert according to display mode
        tvPointDiff.setVisibility(displayMode == 11 ? View.VISIBLE : View.GONE);
        // The point-diff line shows only in mode 11; the second line shows in modes 1, 2 and 11.
        tvHourStatus.setVisibility(displayMode == 2 || displayMode == 1 || displayMode == 11 ? View.VISIBLE : View.GONE);
        tvPointDiff.setTextColor(QuoteFormatter.getRocColor(quoteInfo));
        tvHourStatus.setTextColor(QuoteFormatter.getRocColor(quoteInfo));
        // For example, mode 2 puts the signed change in the main view and the rate below it, mode
        // 1 swaps them, mode 11 shows the year-to-date rate with both below, and any other mode
        // shows only the rate.
        switch (displayMode) {
            case 2://涨跌额
                rateTv.setText(QuoteFormatter.formatChangeSigned(quoteInfo));
                tvHourStatus.setText(QuoteFormatter.formatRoc(quoteInfo));
                break;
            case 11://本年涨幅/涨跌额/涨跌幅
                rateTv.setText(QuoteFormatter.formatThisYearRoc(quoteInfo));
                tvPointDiff.setText(QuoteFormatter.formatChangeSigned(quoteInfo));
                tvHourStatus.setText(QuoteFormatter.formatRoc(quoteInfo));
                break;
            case 1://涨幅/详细涨跌幅
                rateTv.setText(QuoteFormatter.formatRoc(quoteInfo));
                tvHourStatus.setText(QuoteFormatter.formatChangeSigned(quoteInfo));
                break;
            default:
                rateTv.setText(QuoteFormatter.formatRoc(quoteInfo));
                tvPointDiff.setVisibility(View.GONE);
                tvHourStatus.setVisibility(View.GONE);
        }

        // During simple-quote hours an extra price and rate row appears, labelled before-market or
        // after-market by isSimplePreHours.
        if (quoteInfo != null && quoteInfo.isSimpleQuoteHours()) {
            abPriceText.setVisibility(View.VISIBLE);
            abIndexText.setVisibility(View.VISIBLE);
            tvGrey.setVisibility(View.VISIBLE);
            abPriceText.setText(QuoteFormatter.formatSimpleNow(quoteInfo.getSimple_quote()));
            abIndexText.setText(QuoteFormatter.formatSimpleRoc(quoteInfo.getSimple_quote()));
            tvGrey.setText(ResUtils.getStringFromTop(quoteInfo.isSimplePreHours() ? R.string.before_plate : R.string.after_plate));
        } else {
            abPriceText.setVisibility(View.GONE);
            abIndexText.setVisibility(View.GONE);
            tvGrey.setVisibility(View.GONE);
        }

        // The container of the secondary lines is tvPointDiff's parent; it shows only in list mode
        // 2, for HK or HS-market stocks, or for US stocks outside simple-quote hours.
        View llArea = (View) tvPointDiff.getParent();
        if (listMode != 2) {
            llArea.setVisibility(View.GONE);
        } else if (quoteInfo != null) {
            Stock stock = quoteInfo.getStock();
            if (stock.isHKStock() || StockUtils.isHSMarket(stock.getMarket())) {
                llArea.setVisibility(View.VISIBLE);
            } else if (stock.isUSStock()) {
                llArea.setVisibility(quoteInfo.isSimpleQuoteHours() ? View.GONE : View.VISIBLE);
            } else {
                llArea.setVisibility(View.GONE);
            }
        } else {
            llArea.setVisibility(View.GONE);
        }

    }

    /**
     * Footer row: add button, empty-state image and text, optional import area, and a
     * quote-permission tip.
     */
    class AddViewHolder extends RecyclerView.ViewHolder {
        public ImageView emptyImage;
        public TextView emptyTip;
        private final View addLayout;
        public TextView permissionTip;
        public TextView permissionButton;
        public RelativeLayout tipsLayout;
        public TextView permissionTitle;
        public TextView addStockText;
        public TextView importStockText;
        private final View addPicLayout;

        public AddViewHolder(View v) {
            super(v);
            emptyImage = v.findViewById(R.id.empty_iv);
            emptyTip = v.findViewById(R.id.empty_tip_tv);
            addLayout = v.findViewById(R.id.layout_add);
            permissionTip = v.findViewById(R.id.tv_tip_for_quote_permission);
            permissionButton = v.findViewById(R.id.tv_btn_for_quote_permission);
            tipsLayout = v.findViewById(R.id.tips_layout);
            permissionTitle = v.findViewById(R.id.tv_title_quote_permission);
            addStockText = v.findViewById(R.id.tv_add_stock);
            importStockText = v.findViewById(R.id.tv_import_stock);
            addPicLayout = v.findViewById(R.id.layout_add_pic);
            // The import area is hidden once at creation when the feature is unsupported;
            // bindState hides it again for page type 8.
            if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_IMPORT)) {
                addPicLayout.setVisibility(View.GONE);
            }
            ViewClicks.clicks(addLayout).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NextObserver<Unit>() {
                @Override
                public void onNext(Unit event) {
                    openAddStock();
                }
            });
            // Bottom padding is one fifth of the screen width, e.g. 1080px wide gives 216px.
            v.setPadding(0, 0, 0, UIUtil.getWindowScreenWidth(v.getContext()) / 5);
        }

        public void bindState() {
            // The add button is hidden when the list is full or on page types 4, 5, 6 and 8.
            addLayout.setVisibility(optStockFull || pageType == 4 || pageType == 5 || pageType == 6 || pageType == 8 ? View.GONE : View.VISIBLE);
            if (stockList != null && !stockList.isEmpty()) {
                emptyImage.setVisibility(View.GONE);
                emptyTip.setVisibility(View.GONE);
                permissionButton.setVisibility(View.GONE);
                // HK permission 1 with at least one HK stock gives the two-part BMP tip, joined by
                // a newline.
                if (SingleManager.getUserInfo().getHKQuotePermission() == 1 && hasHkStock) {
                    String hkTip = ResUtils.getStringFromTop(R.string.tip_quote_permission_bmp) + "\n";
                    String upgradeTip = ResUtils.getStringFromTop(R.string.tip_quote_permission_bmp_upgrade);
                    tipsLayout.setVisibility(View.VISIBLE);
                    permissionTip.setText(String.format("%s%s", hkTip, upgradeTip));
                    permissionTitle.setText(R.string.title_bmp_quote_permission);
                } else if (SingleManager.getUserInfo().getHKQuotePermission() == 0
                        && pageType != 2
                        && pageType != 3
                        && pageType != 6) {
                    // Permission 0, outside page types 2, 3 and 6, shows the delayed-quote tip,
                    // worded by login state.
                    tipsLayout.setVisibility(View.VISIBLE);
                    permissionTip.setText(R.string.tip_quote_permission_delay);
                    permissionTitle.setText(R.string.title_delay_quote_permission);
                    if (SingleManager.getUserInfo().isLogin()) {
                        permissionTip.setText(R.string.tip_quote_permission_delay);
                    } else {
                        permissionTip.setText(R.string.tip_quote_permission_delay_no_login);
                    }
                } else {
                    tipsLayout.setVisibility(View.GONE);
                }
            } else {
                // Empty list: the empty-state image and text replace the permission tip.
                tipsLayout.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
                emptyTip.setVisibility(View.VISIBLE);
            }

            //基金就没有这块
            if (pageType == 8) {
                // The fund-page override runs last, so it wins over every branch above.
                addPicLayout.setVisibility(View.GONE);
                tipsLayout.setVisibility(View.GONE);
                emptyTip.setText(R.string.no_fund);
            }

        }
    }

    /**
     * The rebind runs on the next layout pass, by which time the id map and HK flag below have
     * been rebuilt.
     */
    public void setDataList(List stocks) {
        this.stockList = stocks;
        updateFullState();
        notifyDataSetChanged();
        indexById.clear();
        hasHkStock = false;
        if (stocks == null || stocks.isEmpty()) {
            return;
        }
        for (int i = 0; i < stocks.size(); i++) {
            Stock stock = (Stock) stocks.get(i);
            // With duplicate ids the later position overwrites the earlier one.
            indexById.put(stock.getId(), i);
            if (((Stock) stocks.get(i)).isHKStock()) {
                hasHkStock = true;
            }
        }
    }

    /**
     * Adjacent swaps shift the block between the two positions: moving 1 to 3 in [A,B,C,D] gives
     * [A,C,B,D] and then [A,C,D,B].
     */
    void moveItem(int fromPosition, int toPosition) {

        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(stockList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(stockList, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    public void setListMode(int listMode) {
        this.listMode = listMode;
        notifyItemRangeChanged(0, getItemCount(), ACTION_LIST_MODE);
    }

    /**
     * The size check keeps the footer and any out-of-range position from counting as grey.
     */
    public boolean isGreyItem(int position) {
        return stockList != null && stockList.size() > position && ((Stock) stockList.get(position)).isGrey_flag();
    }

    /**
     * Returns -1 for an id not present in the last list given to setDataList.
     */
    public int getPositionById(String id) {
        Integer index = (Integer) indexById.get(id);
        return index != null ? (int) index : -1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // Empty payloads mean a full bind through the two-argument overload; a footer holder with
        // payloads is left unchanged.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            //是Item的局部刷新
            if (holder instanceof StockViewHolder) {
                Stock stock = (Stock) stockList.get(position);
                ((StockViewHolder) holder).updatePartial(stock, payloads);
            }
        }
    }
}
