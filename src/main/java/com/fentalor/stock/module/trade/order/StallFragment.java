/*
 * Shows the bid/ask ladder for one stock inside the trade order screen and pushes tapped prices
 * into the hosting TradeOrderHost. A realtime quote stream, chosen by market, permission level and
 * a saved US gear, feeds updateQuote, which copies book levels into rows and rebinds a
 * RecyclerView whose first row is always a header. The number of gears comes from updateStock per
 * market plus a saved choice from the gear popup, and resetRows rebuilds the row list whenever it
 * changes. Redraws are throttled to one per 100 ms and broker updates to one per 500 ms, and the
 * stream is cancelled on pause and renewed on resume or stock switch.
 */
package com.fentalor.stock.module.trade.order;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs;
import com.fentalor.stock.module.quote.stockquote.views.DeepLayout;
import com.fentalor.stock.module.quote.view.deep.GearPopupWindow;
import com.fentalor.stock.module.quote.view.stockdetail.BrokerView;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.StockUtils2;
import com.fentalor.stock.views.ChangeAnimLayout;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.optstock.utils.StockUtils;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;
import com.yx.quote.conduct.http.api.StockID;
import com.yx.quote.domainmodel.base.DomainModelStream;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.CryptosPositionQuoteData;
import com.yx.quote.domainmodel.model.quote.data.PositionQuoteData;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import app.lorrerel.QuoteTextHelper;

import format.QuoteFormatter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import mod.NumberFormatUtil;

import stallitem.BidAskPrice;
import stallitem.GuideItem;
import stallitem.HeaderItem;

public class StallFragment extends BaseFragment {
    /**
     * Bundle key for the Stock stored by newInstance and read back in onCreate.
     */
    private static final String ARG_STOCK = "key_stock";
    /**
     * Preference keys for the gear count picked in the popup and for the US book choice, where 0
     * means Nasdaq, 1 national and -1 is read as unset.
     */
    private static final String KEY_STALL_COUNT = "key_trade_stall_count";
    private static final String KEY_US_GEAR = "KEY_stall_us_gear";

    private Stock stock;
    private QuoteInfo quoteInfo;
    private BrokerView brokerView;
    private ViewStub deepStub;
    private DeepLayout deepLayout;
    private SlimAdapter adapter;
    private GearPopupWindow gearPopup;

    // 2 selects the Nasdaq book, 5 the US national book; 3 is forced for grey-market stocks
    private int quoteLevel = 2;
    /**
     * Number of price rows under the header; resetRows keeps rows at stallCount + 1 entries, and
     * bindRow sizes every row from it, with 1 giving tall single rows.
     */
    private int stallCount;
    /**
     * Set once a quote reports a grey-market stock and never cleared here; it caps the gear count
     * at 5 and limits the popup to 1 or 5.
     */
    private boolean greyStock;
    /**
     * Guards the price highlight in bindRow so at most one cell per full rebind is marked.
     */
    private boolean highlightApplied;
    /**
     * Header label resources, switched by updateQuote between regular, pre-hours and post-hours
     * wording and read by the header injector.
     */
    private int buyGearsRes = R.string.buy_gears;
    private int sellGearsRes = R.string.sell_gears;
    /**
     * Timestamps in milliseconds that throttle updateBroker (500 ms) and updateQuote (100 ms).
     */
    private long lastBrokerUpdate;
    private long lastRefreshTime;

    /**
     * The current quote stream; subscribeQuote disposes it before starting another, so an older
     * stream stops before a new one feeds the rows.
     */
    private Disposable quoteSubscription;
    /**
     * Adapter data: index 0 is always a HeaderItem, followed either by BidAskPrice rows or by a
     * single GuideItem.
     */
    private final List rows = new ArrayList();
    /**
     * Latest book snapshot built from a quote; resetRows draws from it to fill rows when the gear
     * count changes, padding with empty BidAskPrice rows when it runs short.
     */
    private final List positionRows = new ArrayList();
    /**
     * Previous size per "position-side" key such as "2-buy", so computeDelta can report how much a
     * cell changed between binds.
     */
    private final HashMap lastValues = new HashMap();
    private StateLayout stateLayout;

    /**
     * Deferred redraw posted by updateQuote's throttle; it replays whatever quoteInfo was stored
     * last, so a burst of updates ends with the newest data drawn.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (quoteInfo != null) {
                updateQuote(quoteInfo);
            }
        }
    };

    /**
     * Left-half tap: vibrates 50 ms and copies the shown bid price into the order price unless it
     * is the "--" placeholder; clearing highlightApplied before the rebind lets the newly entered
     * price be marked.
     */
    private void onBuyPriceClick(TradeOrderHost host, View view) {
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(50);
        CharSequence text = ((TextView) view.findViewById(R.id.buy_price_tv)).getText();
        if (!text.equals("--")) {
            host.setOrderBookPrice(text);
            highlightApplied = false;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Right-half counterpart of onBuyPriceClick, copying the ask price instead.
     */
    private void onSellPriceClick(TradeOrderHost host, View view) {
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(50);
        CharSequence text = ((TextView) view.findViewById(R.id.sell_price_tv)).getText();
        if (!text.equals("--")) {
            host.setOrderBookPrice(text);
            highlightApplied = false;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs when the ViewStub inflates; configures grades, margins and row height, wires
     * StallDeepListener so depth taps reach the trade host, then attaches the current stock.
     */
    private void setupDeepLayout(ViewStub stub, View inflated) {
        this.deepLayout = (DeepLayout) inflated;
        this.deepLayout.setDeepGrade(Arrays.asList(new Integer[]{10, 20, 40, 60}));
        this.deepLayout.setTitleHorizontalMargin(UIUtil.dip2px(12.0f));
        this.deepLayout.setRowHeight(UIUtil.dip2px(30.0f));
        this.deepLayout.setDeepCallBack(new StallDeepListener(this));
        this.deepLayout.attachStock(stock);
    }

    private void initViews(View view) {
        brokerView = view.findViewById(R.id.broker_layout);
        brokerView.getContainerLayout().setPadding(0, 0, 0, 0);
        deepStub = view.findViewById(R.id.deep_layout);
        // The listener must be in place before setVisibility below, because making a ViewStub
        // visible inflates it and setupDeepLayout has to see that first inflation.
        deepStub.setOnInflateListener((stub, inflated) -> setupDeepLayout(stub, inflated));
        if (QuoteTextHelper.supportsArcaBook(stock)) {
            deepStub.setVisibility(View.VISIBLE);
        } else {
            deepStub.setVisibility(View.GONE);
        }
        stateLayout = view.findViewById(R.id.state_layout);
        stateLayout.showSuccessView();
        RecyclerView recycler = view.findViewById(R.id.recycler_view);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // Three row types share one adapter: the guide row that opens a web page, the bid/ask row
        // bound by bindRow, and the header carrying either the gear count or the US book toggle.
        adapter = SlimAdapter.create()
                .register(R.layout.stall_guide, new SlimInjector<GuideItem>() {
                    // Opens the US quote page in the in-app web view; levelType is 1 when the user
                    // lacks national permission and 0 otherwise.
                    private void openQuotesPage(View clickedView) {
                        String path = HttpDomainPath.buildWebUrl("/transaction/marketing/quotes.html#/index");
                        String url = String.format("%s?market=us&levelType=%d", path, !SingleManager.getUserInfo().hasUsNationPermission() ? 1 : 0);
                        CommonWebViewActivity.start(mActivity, "", url);
                    }

                    @Override
                    public void onInject(GuideItem item, IViewInjector injector) {
                        injector.text(R.id.tv_guide, ResUtils.getStringFromTop(item.getTextRes()));
                        injector.itemView().setOnClickListener(this::openQuotesPage);
                    }
                })
                .register(R.layout.stall_item, new SlimInjector<BidAskPrice>() {
                    @Override
                    public void onInject(BidAskPrice data, IViewInjector injector) {
                        bindRow(data, injector);
                    }
                })
                .register(R.layout.stall_header, new SlimInjector<HeaderItem>() {
                    @Override
                    public void onInject(HeaderItem item, IViewInjector injector) {
                        // US stocks hide the gear count and show the Nasdaq/national toggle only
                        // for users with full US access; the national tab is selected only when
                        // quoteLevel is 5 and that access holds, otherwise Nasdaq is.
                        TextView count = injector.findViewById(R.id.stall_gears_tv);
                        count.setText(String.valueOf(item.getCount()));
                        injector.text(R.id.buy_gears_tv, getString(buyGearsRes));
                        injector.text(R.id.sell_gears_tv, getString(sellGearsRes));
                        if ("us".equals(stock.getMarket())) {
                            injector.gone(R.id.stall_gears_layout);
                            if (SingleManager.getUserInfo().isAllUSQuoteAccess()) {
                                injector.visible(R.id.view_us_grade);
                            } else {
                                injector.gone(R.id.view_us_grade);
                            }
                            if (quoteLevel == 5 && SingleManager.getUserInfo().isAllUSQuoteAccess()) {
                                injector.selected(R.id.tv_nasdaq, false);
                                injector.selected(R.id.tv_national, true);
                            } else {
                                injector.selected(R.id.tv_nasdaq, true);
                                injector.selected(R.id.tv_national, false);
                            }
                            injector.clicked(R.id.tv_nasdaq, view -> onNasdaqClick(injector, view));
                            injector.clicked(R.id.tv_national, view -> onNationalClick(injector, view));
                        } else {
                            // Other markets show the count, but only HK users whose permission is
                            // not 2, and "sh" or "sz" stocks, get a tappable count that opens the
                            // gear popup; crypto and remaining markets hide the layout.
                            injector.visible(R.id.stall_gears_layout);
                            injector.gone(R.id.view_us_grade);
                            if (("hk".equals(stock.getMarket()) && SingleManager.getUserInfo().getQuotePermission(stock.getMarket()) != 2) || "sh".equals(stock.getMarket()) || "sz".equals(stock.getMarket())) {
                                count.setOnClickListener(view -> onGearsClick(item, injector, view));
                            } else if (stock.isCryptosCoin()) {
                                injector.gone(R.id.stall_gears_layout);
                            } else {
                                injector.gone(R.id.stall_gears_layout);
                            }
                        }
                        // Taps anywhere in the gear layout are forwarded to the count view, so
                        // they open the popup only where that view received a click listener
                        // above.
                        injector.findViewById(R.id.stall_gears_layout).setOnClickListener(view -> performClick(count, view));
                    }

                    // Ignores a tap on the tab that is already active. Otherwise switches to level
                    // 2 and resubscribes, and if the user lacks Nasdaq permission the price rows
                    // are replaced by the Nasdaq guide row.
                    private void onNasdaqClick(IViewInjector injector, View v) {
                        if (quoteLevel == 2) {
                            return;
                        }
                        applyUsGear(0);
                        injector.selected(R.id.tv_nasdaq, true);
                        injector.selected(R.id.tv_national, false);
                        if (!SingleManager.getUserInfo().hasUsNasdaqPermission()) {
                            refreshGuideRow(0);
                        }
                    }

                    // Mirror of onNasdaqClick for level 5, showing the national guide row when
                    // national permission is missing.
                    private void onNationalClick(IViewInjector injector, View v) {
                        if (quoteLevel == 5) {
                            return;
                        }
                        applyUsGear(1);
                        injector.selected(R.id.tv_nasdaq, false);
                        injector.selected(R.id.tv_national, true);
                        if (!SingleManager.getUserInfo().hasUsNationPermission()) {
                            refreshGuideRow(1);
                        }
                    }

                    private void onGearsClick(HeaderItem item, IViewInjector injector, View v) {
                        showGearPopup(item, injector);
                    }

                    private void performClick(TextView count, View v) {
                        count.performClick();
                    }
                })
                .attachTo(recycler);
        adapter.updateData(rows);
    }

    /**
     * Maps gear 1 to level 5 and anything else to 2, saves the choice, shrinks the list to a
     * single gear row through refreshGuideRow(-1), and resubscribes so the stream uses the new
     * level.
     */
    private void applyUsGear(int gear) {
        this.quoteLevel = gear == 1 ? 5 : 2;
        SettingsPrefs.getPrefs().saveInteger(KEY_US_GEAR, gear);
        refreshGuideRow(-1);
        subscribeQuote();
    }

    /**
     * Popup callback: shows the chosen count, rebuilds rows for it and saves it so updateStock
     * restores it later for "hk", "sh" and "sz" stocks.
     */
    private void saveStallCount(TextView countView, int index, Integer count) {
        countView.setText(String.valueOf(count));
        updateStallCount(count);
        SettingsPrefs.getPrefs().saveInteger(KEY_STALL_COUNT, count);
    }

    /**
     * A negative index resets to one gear row. Otherwise every non-header row is dropped and one
     * GuideItem appended, 1 giving the national guide and anything else the Nasdaq guide, so rows
     * becomes [header, guide].
     */
    private void refreshGuideRow(int index) {
        if (index < 0) {
            resetRows(1);
        } else {
            for (Iterator iterator = rows.iterator(); iterator.hasNext(); ) {
                if (!(iterator.next() instanceof HeaderItem)) {
                    iterator.remove();
                }
            }
            rows.add(new GuideItem(index == 1 ? R.string.us_national_guide : R.string.us_nasdaq_guide));
            notifyRowsChanged();
        }
    }

    /**
     * Binds one bid/ask row. Adapter position 1 is the first price row, because position 0 is the
     * header, so only that row gets the stronger background colours.
     */
    private void bindRow(BidAskPrice data, IViewInjector injector) {
        if (stock.isUSStock()) {
            injector.visible(R.id.tv_us_bid_name);
            injector.text(R.id.tv_us_bid_name, ResUtils.getStringFromTop(quoteLevel == 2 ? R.string.stall_us_nasdaq : R.string.stall_us_national));
            injector.visible(R.id.tv_us_sell_name);
            injector.text(R.id.tv_us_sell_name, ResUtils.getStringFromTop(quoteLevel == 2 ? R.string.stall_us_nasdaq : R.string.stall_us_national));
        } else {
            injector.gone(R.id.tv_us_bid_name);
            injector.gone(R.id.tv_us_sell_name);
        }

        if (injector.getItemPosition() == 1) {
            injector.background(R.id.left_layout, R.color.stall_buy_bg);
            injector.background(R.id.right_layout, R.color.stall_sell_bg);
        } else {
            injector.background(R.id.left_layout, R.color.stall_buy_second);
            injector.background(R.id.right_layout, R.color.stall_sell_second);
        }

        TextView bidPrice = injector.findViewById(R.id.buy_price_tv);
        bidPrice.setTextColor(data.getBidColor());
        // Null or zero prices show "--", which the tap handlers treat as nothing to copy; rows
        // carrying a crypto item use its preformatted strings, and all others go through
        // Utils.reBuildNum.
        if (data.getBidPrice() == null || data.getBidPrice() == 0.0) {
            bidPrice.setText("--");
        } else if (data.getItem() instanceof CryptosPositionQuoteData.CryptosPositionItem) {
            bidPrice.setText(((CryptosPositionQuoteData.CryptosPositionItem) data.getItem()).getBid_price_str());
        } else {
            bidPrice.setText(Utils.reBuildNum(3, data.getBidPrice()));
        }

        // A null size shows "--" while a zero size is still formatted. After this, each side's
        // size change since its last bind, keyed by row position and side, is handed to its
        // ChangeAnimLayout.
        if (data.getBidSize() == null) {
            injector.text(R.id.buy_count_tv, "--");
        } else if (data.getItem() instanceof CryptosPositionQuoteData.CryptosPositionItem) {
            injector.text(R.id.buy_count_tv, ((CryptosPositionQuoteData.CryptosPositionItem) data.getItem()).getBid_size_str());
        } else {
            injector.text(R.id.buy_count_tv, QuoteFormatter.formatFixedNumber(data.getBidSize(), 3));
        }

        ((ChangeAnimLayout) injector.findViewById(R.id.layout_buy)).start(computeDelta(data.getBidSize(), injector.getItemPosition() + "-buy"));
        ((ChangeAnimLayout) injector.findViewById(R.id.layout_sell)).start(computeDelta(data.getAskSize(), injector.getItemPosition() + "-sell"));

        TextView askPrice = injector.findViewById(R.id.sell_price_tv);
        askPrice.setTextColor(data.getAskColor());
        if (data.getAskPrice() == null || data.getAskPrice() == 0.0) {
            askPrice.setText("--");
        } else if (data.getItem() instanceof CryptosPositionQuoteData.CryptosPositionItem) {
            askPrice.setText(((CryptosPositionQuoteData.CryptosPositionItem) data.getItem()).getAsk_price_str());
        } else {
            askPrice.setText(Utils.reBuildNum(3, data.getAskPrice()));
        }

        if (data.getAskSize() == null) {
            injector.text(R.id.sell_count_tv, "--");
        } else if (data.getItem() instanceof CryptosPositionQuoteData.CryptosPositionItem) {
            injector.text(R.id.sell_count_tv, ((CryptosPositionQuoteData.CryptosPositionItem) data.getItem()).getAsk_size_str());
        } else {
            injector.text(R.id.sell_count_tv, QuoteFormatter.formatFixedNumber(data.getAskSize(), 3));
        }

        // Both bars share one scale, the largest bid or ask size in the list, and sizes are
        // truncated to int, so with a max of 3000 a bid of 1500.7 sets progress 1500, half the
        // bar. Null or zero sizes set progress 0 and leave max untouched.
        int max = maxVolume();
        ProgressBar buyProgress = injector.findViewById(R.id.buy_progress);
        if (data.getBidSize() == null || data.getBidSize() == 0.0) {
            buyProgress.setProgress(0);
        } else {
            buyProgress.setMax(max);
            buyProgress.setProgress(data.getBidSize().intValue());
            buyProgress.setVisibility(View.VISIBLE);
        }

        ProgressBar sellProgress = injector.findViewById(R.id.sell_progress);
        if (data.getAskSize() == null || data.getAskSize() == 0.0) {
            sellProgress.setProgress(0);
        } else {
            sellProgress.setMax(max);
            sellProgress.setProgress(data.getAskSize().intValue());
            sellProgress.setVisibility(View.VISIBLE);
        }

        // The row number shows for stocks that are neither US nor US options, except HK stocks
        // whose permission is 2; its text is the adapter position, so the first price row reads 1.
        boolean showOrderHint = !stock.isUSStock() && !stock.isUSStockOpt() && (!stock.isHKStock() || SingleManager.getUserInfo().getQuotePermission(stock.getMarket()) != 2);
        injector.visibility(R.id.order_tv, showOrderHint ? View.VISIBLE : View.GONE);
        injector.text(R.id.order_tv, String.valueOf(injector.getItemPosition()));

        // The highlight and the tap handlers need the host, so without an activity binding ends
        // here and the sizing below is not applied.
        TradeOrderHost host = (TradeOrderHost) getActivity();
        if (host == null) {
            return;
        }
        // Commas are stripped before comparing, so a price formatted as "1,234.5" matches an
        // entered "1234.5".
        String bidPriceText = NumberFormatUtil.formatPriceDefault(data.getBidPrice()).replace(",", "");
        // highlightApplied lets only the first price matching the host's getEnteredPrice() get the
        // triangle and bold text. notifyRowsChanged clears it before each full rebind.
        if (!highlightApplied && bidPriceText.equals(host.getEnteredPrice())) {
            injector.visible(R.id.buy_triangle);
            bidPrice.getPaint().setFakeBoldText(true);
            highlightApplied = true;
        } else {
            injector.invisible(R.id.buy_triangle);
            bidPrice.getPaint().setFakeBoldText(false);
        }

        String askPriceText = NumberFormatUtil.formatPriceDefault(data.getAskPrice()).replace(",", "");
        if (!highlightApplied && askPriceText.equals(host.getEnteredPrice())) {
            injector.visible(R.id.sell_triangle);
            askPrice.getPaint().setFakeBoldText(true);
            highlightApplied = true;
        } else {
            injector.invisible(R.id.sell_triangle);
            askPrice.getPaint().setFakeBoldText(false);
        }

        injector.clicked(R.id.left_layout, view -> onBuyPriceClick(host, view));
        injector.clicked(R.id.right_layout, view -> onSellPriceClick(host, view));

        // Single-gear mode uses 44 dp rows, 6 dp bars and text size 15, or 13 for HK quotes; any
        // other count uses 27 dp rows, 3 dp bars and size 11.
        int rowHeight = UIUtil.dip2px(stallCount == 1 ? 44.0f : 27.0f);
        int textSize = stallCount == 1 ? (QuoteFormatter.isHkMarket(quoteInfo) ? 13 : 15) : 11;
        int barHeight = UIUtil.dip2px(stallCount == 1 ? 6.0f : 3.0f);
        ViewGroup.LayoutParams itemLayoutParams = injector.itemView().getLayoutParams();
        itemLayoutParams.height = rowHeight;
        injector.itemView().setLayoutParams(itemLayoutParams);
        injector.textSize(R.id.tv_us_bid_name, textSize);
        injector.textSize(R.id.buy_price_tv, textSize);
        injector.textSize(R.id.buy_count_tv, textSize);
        injector.textSize(R.id.tv_us_sell_name, textSize);
        injector.textSize(R.id.sell_price_tv, textSize);
        injector.textSize(R.id.sell_count_tv, textSize);
        ViewGroup.LayoutParams buyLayoutParams = buyProgress.getLayoutParams();
        buyLayoutParams.height = barHeight;
        buyProgress.setLayoutParams(buyLayoutParams);
        ViewGroup.LayoutParams sellLayoutParams = sellProgress.getLayoutParams();
        sellLayoutParams.height = barHeight;
        sellProgress.setLayoutParams(sellLayoutParams);
    }

    /**
     * Scans rows from index 1, skipping the header, for the largest bid or ask size, reading each
     * row as a BidAskPrice; with only the header present it returns 0.
     */
    private int maxVolume() {
        int rowPosition = rows.size();
        if (rowPosition <= 1) {
            return (int) 0.0d;
        }
        double max = 0.0;
        for (int index = 1; index < rows.size(); index++) {
            BidAskPrice row = (BidAskPrice) rows.get(index);
            if (row.getBidSize() != null && row.getBidSize() > max) {
                max = row.getBidSize();
            }
            if (row.getAskSize() != null && row.getAskSize() > max) {
                max = row.getAskSize();
            }
        }
        return (int) max;
    }

    /**
     * The popup is built once with the gear count at that moment and then reused. Options are 1 or
     * 5 for grey, "sh" and "sz" stocks, only 5 for crypto and 1, 5 or 10 otherwise. Opening it
     * dims the window to 0.8 until dismissal restores 1.0.
     */
    private void showGearPopup(HeaderItem item, IViewInjector injector) {
        TextView view = injector.findViewById(R.id.stall_gears_tv);
        View anchorView = injector.findViewById(R.id.stall_gears_layout);
        if (gearPopup == null) {
            gearPopup = new GearPopupWindow(getContext(), stallCount, (index, count) -> saveStallCount(view, index, (Integer) count));
        }
        if (greyStock || "sh".equals(stock.getMarket()) || "sz".equals(stock.getMarket())) {
            gearPopup.setData(Arrays.asList(new Integer[]{1, 5}));
        } else if (stock.isCryptosCoin()) {
            gearPopup.setData(Arrays.asList(new Integer[]{5}));
        } else {
            gearPopup.setData(Arrays.asList(new Integer[]{1, 5, 10}));
        }
        gearPopup.setOnDismissListener(() -> onPopupDismissed());
        gearPopup.showAsDropDown(anchorView);
        setWindowAlpha(0.8f);
    }

    private void onPopupDismissed() {
        setWindowAlpha(1.0f);
    }

    /**
     * Rebuilds rows for the count, then notifies the host through onDialogDismiss.
     */
    private void updateStallCount(int count) {
        resetRows(count);
        TradeOrderHost host = (TradeOrderHost) getActivity();
        if (host != null) {
            host.onDialogDismiss();
        }
    }

    /**
     * Rebuilds rows as a header plus count price rows, copying from positionRows and padding with
     * empty rows; with count 5 and 3 cached levels that gives the header, 3 filled and 2 blank
     * rows, 6 entries in all. The popup's selection is synced afterwards.
     */
    private void resetRows(int count) {
        stallCount = count;
        rows.clear();
        rows.add(new HeaderItem(count));
        for (int index = 0; index < count; index++) {
            if (index < positionRows.size()) {
                rows.add(positionRows.get(index));
            } else {
                rows.add(new BidAskPrice());
            }
        }
        notifyRowsChanged();
        if (gearPopup != null) {
            gearPopup.setSelectValue(count);
        }
    }

    /**
     * Every full rebind starts with the highlight flag cleared so bindRow can mark one matching
     * price again.
     */
    public void notifyRowsChanged() {
        highlightApplied = false;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Converts stock book levels into standalone rows coloured against prevClose, widening sizes
     * to double. These rows do not carry the source item, so bindRow formats them through the
     * generic path.
     */
    private void buildPositionRows(double prevClose, List items) {
        positionRows.clear();
        for (Object item : items) {
            PositionQuoteData.PositionItem source = (PositionQuoteData.PositionItem) item;
            BidAskPrice row = new BidAskPrice();
            row.setBidPrice(source.getBid_price());
            row.setBidSize((double) source.getBid_size());
            row.setAskPrice(source.getAsk_price());
            row.setAskSize((double) source.getAsk_size());
            row.setBidColor(StockUtils2.getPriceTextColor(source.getBid_price() - prevClose));
            row.setAskColor(StockUtils2.getPriceTextColor(source.getAsk_price() - prevClose));
            positionRows.add(row);
        }
    }

    /**
     * Crypto counterpart of buildPositionRows; these rows also do not carry the source item.
     */
    private void buildCryptosRows(double prevClose, List items) {
        positionRows.clear();
        for (Object item : items) {
            CryptosPositionQuoteData.CryptosPositionItem source = (CryptosPositionQuoteData.CryptosPositionItem) item;
            BidAskPrice row = new BidAskPrice();
            row.setBidPrice(source.getBid_price());
            row.setBidSize(source.getBid_size());
            row.setAskPrice(source.getAsk_price());
            row.setAskSize(source.getAsk_size());
            row.setBidColor(StockUtils2.getPriceTextColor(source.getBid_price() - prevClose));
            row.setAskColor(StockUtils2.getPriceTextColor(source.getAsk_price() - prevClose));
            positionRows.add(row);
        }
    }

    /**
     * Skipped while hidden or within 500 ms of the last accepted call, so broker data arriving in
     * between is dropped. The panel shows only for stocks passing isHkBrokerStock and only once a
     * broker quote is present.
     */
    public void updateBroker(QuoteInfo quoteInfo) {
        if (!isShowing()) {
            return;
        }
        if (System.currentTimeMillis() - lastBrokerUpdate < 500L) {
            return;
        }
        lastBrokerUpdate = System.currentTimeMillis();
        brokerView.updateDate(quoteInfo);
        if (isHkBrokerStock() && brokerView.getQuoteInfo() != null && brokerView.getQuoteInfo().getBroker_quote() != null) {
            brokerView.setVisibility(View.VISIBLE);
        } else {
            brokerView.setVisibility(View.GONE);
        }
    }

    /**
     * Requires an HK stock, HK permission 3, no grey flag, and a type1 of 2 or less, 4 or 5; a
     * type1 of 3 or above 5 fails.
     */
    private boolean isHkBrokerStock() {
        return stock.isHKStock()
                && SingleManager.getUserInfo().getHKQuotePermission() == 3
                && !stock.isGrey_flag()
                && (stock.getType1() <= 1 || stock.getType1() == 2 || stock.getType1() == 5 || stock.getType1() == 4);
    }

    /**
     * Returns the current value minus the previous one for the key and stores the current value; a
     * null current counts as 0, and a key seen for the first time returns 0. With "2-buy"
     * previously 300 and now 450, the result is 150 and 450 is stored.
     */
    private double computeDelta(Double currentValue, String key) {
        double resolvedValue = currentValue == null ? 0.0 : currentValue;
        Double previous = (Double) lastValues.get(key);
        double delta = previous == null ? 0.0 : resolvedValue - previous;
        lastValues.put(key, resolvedValue);
        return delta;
    }

    /**
     * Stores the stock in the arguments so onCreate can restore it, including after the fragment
     * is recreated.
     */
    public static StallFragment newInstance(Stock stock) {
        StallFragment fragment = new StallFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_STOCK, stock);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Applies the alpha only when the context is an Activity; otherwise the call does nothing.
     */
    public void setWindowAlpha(float alpha) {
        Context context = getContext();
        if (context instanceof Activity) {
            UIUtil.setBackgroundAlpha((Activity) context, alpha);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            stock = args.getParcelable(ARG_STOCK);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before updateStock, because updateStock rebuilds rows into the
        // adapter. Here updateStock receives the same stock as this.stock, so it only sets the
        // gear count and does not subscribe.
        View view = inflater.inflate(R.layout.stall_fragment, container, false);
        initViews(view);
        updateStock(stock);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // quoteLevel starts at the market permission, grey stocks force 3, and a saved US gear
        // then overrides it: 1 gives 5 with full US access or 2 without, 0 gives 2, and an unset
        // -1 keeps the earlier value. The stream starts here, once the views exist.
        quoteLevel = SingleManager.getUserInfo().getQuotePermission(stock.getMarket());
        if (stock.isGrey_flag()) {
            quoteLevel = 3;
        }
        int gear = SettingsPrefs.getPrefs().getInteger(KEY_US_GEAR, -1);
        if (gear == 1) {
            quoteLevel = SingleManager.getUserInfo().isAllUSQuoteAccess() ? 5 : 2;
        } else if (gear == 0) {
            quoteLevel = 2;
        }
        subscribeQuote();
    }

    /**
     * Subscribes only when permission is at least 2 and quoteLevel lies between 2 and that
     * permission; for example, permission 3 with level 5 subscribes nothing and leaves any current
     * stream running. Crypto uses chart type "all", other stocks "ob". Updates that are not a data
     * source or that carry an error are filtered out, and the rest reach updateQuote on the main
     * thread.
     */
    private void subscribeQuote() {
        int permissionLevel = SingleManager.getUserInfo().getQuotePermission(stock.getMarket());
        if (stock.isGrey_flag()) {
            permissionLevel = 3;
            quoteLevel = 3;
        }
        if (permissionLevel >= 2 && quoteLevel >= 2 && quoteLevel <= permissionLevel) {
            cancelQuoteSubscription();
            String chartType = stock.isCryptosCoin() ? "all" : "ob";
            RealtimeStream realtimeStream = QuoteManager.buildRealtimeStream(new StockID(stock), 0, chartType, quoteLevel);
            int frequency = GlobalSettingManager.get().getQuoteResendFreq();
            QuoteModelHelper.getQuoteManager().beginWatchStream(realtimeStream, frequency)
                    .filter(DomainModelStream::isDataSource)
                    .filter((realtimeStream1) -> hasNoError(realtimeStream1))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new NextObserver<RealtimeStream>() {
                        @Override
                        public void onNext(RealtimeStream model) {
                            super.onNext(model);
                            QuoteInfo quoteInfo = model.getSingleInfo();
                            updateQuote(quoteInfo);
                        }

                        @Override
                        public void onSubscribe(Disposable disposable) {
                            super.onSubscribe(disposable);
                            // Kept so that pausing, a stock switch or a resubscribe can dispose
                            // this stream.
                            quoteSubscription = disposable;
                        }
                    });
        }
    }

    private void cancelQuoteSubscription() {
        if (quoteSubscription != null && !quoteSubscription.isDisposed()) {
            quoteSubscription.dispose();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops any deferred redraw so it cannot run after the fragment has left its activity.
        SingleManager.getHandlerTools().mUiHandler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Streams stop while paused; onResume restarts only a stream that was disposed, not one
        // that was never created.
        cancelQuoteSubscription();
        if (deepLayout != null) {
            deepLayout.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (deepLayout != null) {
            deepLayout.onResume();
        }
        if (quoteSubscription != null && quoteSubscription.isDisposed()) {
            subscribeQuote();
        }
    }

    /**
     * Replays the cached quote on becoming visible, since updateQuote only stores it while the
     * fragment is hidden.
     */
    @Override
    protected void onVisibleChange(boolean visible) {
        super.onVisibleChange(visible);
        if (visible && quoteInfo != null) {
            updateQuote(quoteInfo);
        }
    }

    private static boolean hasNoError(RealtimeStream model) {
        return model.getError() == null;
    }

    /**
     * Stores the quote before anything else so later replays use it, then returns early while the
     * fragment is hidden.
     */
    public void updateQuote(QuoteInfo quoteInfo) {
        this.quoteInfo = quoteInfo;
        if (!isShowing()) {
            return;
        }
        // Updates arriving too close together are deferred to the UI handler
        long elapsed = System.currentTimeMillis() - lastRefreshTime;
        if (elapsed < 100L) {
            SingleManager.getHandlerTools().removeCallbacksFromUi(refreshRunnable);
            SingleManager.getHandlerTools().postDelayToUi(refreshRunnable, elapsed);
            return;
        }
        // supportsArcaBook is rechecked on every update, and making the stub visible for the first
        // time inflates the depth view.
        if (QuoteTextHelper.supportsArcaBook(stock)) {
            deepStub.setVisibility(View.VISIBLE);
        } else {
            deepStub.setVisibility(View.GONE);
        }
        if (deepLayout != null) {
            deepLayout.updateQuoteInfo(quoteInfo);
        }
        lastRefreshTime = System.currentTimeMillis();
        // Stock book path. Colours compare against prevClose: pre-hours and regular hours use
        // pclose and post-hours uses close, with the header labels changing to match.
        if (quoteInfo.getQuote_data() != null && QuoteFormatter.getPositionQuote(quoteInfo) != null) {
            double prevClose = 0.0;
            if (quoteInfo.isSimpleHours()) {
                if (quoteInfo.isSimplePreHours()) {
                    buyGearsRes = R.string.stall_buy_gears_pre;
                    sellGearsRes = R.string.stall_sell_gears_pre;
                    prevClose = quoteInfo.getQuote_data().getPclose();
                } else {
                    buyGearsRes = R.string.stall_buy_gears_post;
                    sellGearsRes = R.string.stall_sell_gears_post;
                    prevClose = quoteInfo.getQuote_data().getClose();
                }
            } else {
                buyGearsRes = R.string.buy_gears;
                sellGearsRes = R.string.sell_gears;
                prevClose = quoteInfo.getQuote_data().getPclose();
            }
            // A missing or empty level list leaves the rows untouched.
            List items = QuoteFormatter.getPositionQuote(quoteInfo).getPosition_list();
            if (items == null || items.isEmpty()) {
                return;
            }
            buildPositionRows(prevClose, items);
            // A US level without the matching permission shows the guide row instead and skips the
            // prices.
            boolean switchedToUsNation = stock.isUSStock() && quoteLevel == 5 && !SingleManager.getUserInfo().hasUsNationPermission();
            boolean switchedToUsNasdaq = stock.isUSStock() && quoteLevel == 2 && !SingleManager.getUserInfo().hasUsNasdaqPermission();
            if (switchedToUsNation) {
                refreshGuideRow(1);
                return;
            }
            if (switchedToUsNasdaq) {
                refreshGuideRow(0);
                return;
            }
            // For grey stocks with more than 5 gears the list is cut to 5 through
            // updateStallCount, which rebuilds from the freshly filled positionRows, so the
            // in-place copy below is skipped.
            Stock latestStock = quoteInfo.getStock();
            if (latestStock != null && latestStock.isGrey_flag()) {
                greyStock = true;
                if (stallCount > 5) {
                    stallCount = 5;
                    updateStallCount(stallCount);
                    return;
                }
            }
            // Copies levels in place: row i takes item i-1 and the loop stops when items run out.
            // With 5 gears and 3 levels, rows 1 to 3 update and rows 4 and 5 keep their old
            // values.
            for (int rowIndex = 1; rowIndex < rows.size(); rowIndex++) {
                int itemIndex = rowIndex - 1;
                if (itemIndex >= items.size()) {
                    break;
                }
                BidAskPrice row = (BidAskPrice) rows.get(rowIndex);
                PositionQuoteData.PositionItem item = (PositionQuoteData.PositionItem) items.get(itemIndex);
                row.setBidPrice(item.getBid_price());
                row.setBidSize((double) item.getBid_size());
                row.setAskPrice(item.getAsk_price());
                row.setAskSize((double) item.getAsk_size());
                row.setItem(item);
                row.setBidColor(StockUtils2.getPriceTextColor(item.getBid_price() - prevClose));
                row.setAskColor(StockUtils2.getPriceTextColor(item.getAsk_price() - prevClose));
            }
            notifyRowsChanged();
        } else if (quoteInfo.getCryptos_quote_data() != null && quoteInfo.getCryptos_position_quote() != null) {
            bindCryptosQuote(quoteInfo);
        }
    }

    /**
     * Crypto path: header labels are always the regular ones, and colours compare against the
     * pclose parsed from its string.
     */
    private void bindCryptosQuote(QuoteInfo quoteInfo) {
        buyGearsRes = R.string.buy_gears;
        sellGearsRes = R.string.sell_gears;
        double prevClose = Double.parseDouble(quoteInfo.getCryptos_quote_data().getPclose());
        List items = quoteInfo.getCryptos_position_quote().getPosition_list();
        if (items == null || items.isEmpty()) {
            return;
        }
        buildCryptosRows(prevClose, items);
        Stock latestStock = quoteInfo.getStock();
        // Same grey-stock cap and in-place copy as the stock path, using crypto items.
        if (latestStock != null && latestStock.isGrey_flag()) {
            greyStock = true;
            if (stallCount > 5) {
                stallCount = 5;
                updateStallCount(stallCount);
                return;
            }
        }
        for (int rowIndex = 1; rowIndex < rows.size(); rowIndex++) {
            int itemIndex = rowIndex - 1;
            if (itemIndex >= items.size()) {
                break;
            }
            BidAskPrice row = (BidAskPrice) rows.get(rowIndex);
            CryptosPositionQuoteData.CryptosPositionItem item = (CryptosPositionQuoteData.CryptosPositionItem) items.get(itemIndex);
            row.setBidPrice(item.getBid_price());
            row.setBidSize(item.getBid_size());
            row.setAskPrice(item.getAsk_price());
            row.setAskSize(item.getAsk_size());
            row.setItem(item);
            row.setBidColor(StockUtils2.getPriceTextColor(item.getBid_price() - prevClose));
            row.setAskColor(StockUtils2.getPriceTextColor(item.getAsk_price() - prevClose));
        }
        notifyRowsChanged();
    }

    /**
     * Adopts the stock when none is set yet, in which case switched is false. A switch means a
     * change of market or code and recomputes quoteLevel the same way onViewCreated does.
     */
    public void updateStock(Stock stock) {
        if (this.stock == null) {
            this.stock = stock;
        }
        boolean switched = !stock.getMarket().equals(this.stock.getMarket()) || !stock.getCode().equals(this.stock.getCode());
        if (switched) {
            quoteLevel = SingleManager.getUserInfo().getQuotePermission(stock.getMarket());
            if (stock.isGrey_flag()) {
                quoteLevel = 3;
            }
            int usGear = SettingsPrefs.getPrefs().getInteger(KEY_US_GEAR, -1);
            if (usGear == 1) {
                quoteLevel = SingleManager.getUserInfo().isAllUSQuoteAccess() ? 5 : 2;
            } else if (usGear == 0) {
                quoteLevel = 2;
            }
        }
        // The cached book and quote are dropped so the previous stock's levels are not shown for
        // the new one.
        this.stock = stock;
        positionRows.clear();
        quoteInfo = null;
        // Gear count by market: "hk" reads the saved count (default 5), then caps it at 5 for grey
        // stocks above 5, or otherwise forces 1 when HK permission is 2; "sh" and "sz" read it
        // capped at 5; "us" and "usoption" use 1; crypto markets use 5; any other market keeps the
        // previous count.
        if ("hk".equals(this.stock.getMarket())) {
            stallCount = SettingsPrefs.getPrefs().getInteger(KEY_STALL_COUNT, 5);
            if (greyStock && stallCount > 5) {
                stallCount = 5;
            } else if (SingleManager.getUserInfo().getHKQuotePermission() == 2) {
                stallCount = 1;
            }
        } else if ("sh".equals(this.stock.getMarket()) || "sz".equals(this.stock.getMarket())) {
            stallCount = SettingsPrefs.getPrefs().getInteger(KEY_STALL_COUNT, 5);
            if (stallCount > 5) {
                stallCount = 5;
            }
        } else if ("us".equals(this.stock.getMarket()) || "usoption".equals(this.stock.getMarket())) {
            stallCount = 1;
        } else if (StockUtils.isCryptosMarket(this.stock.getMarket())) {
            stallCount = 5;
        }
        updateStallCount(stallCount);
        // The previous stock's streams stop, and the new stock's book is watched in their place.
        if (switched) {
            cancelQuoteSubscription();
            subscribeQuote();
            // The depth view, if already inflated, is pointed at the new stock.
            if (deepLayout != null) {
                deepLayout.attachStock(stock);
            }
        }
    }
}
