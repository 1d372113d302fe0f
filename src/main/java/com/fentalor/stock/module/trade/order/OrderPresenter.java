/*
 * Drives a trading order screen: it keeps per-stc price-step tables, turns a price into a pair of
 * price steps, subscribes to realtime quotes for the chosen stock and for grey-market IPOs, and
 * sends order entry, modification, quantity and range requests through TradeLoader, reporting
 * every result back to the TradeViewCallback. Request chains are bound to the lifecycle of
 * `activity`, which is set only when the view passed in is itself a BaseActivity, so the methods
 * that use it need such a view. Each repeatable request keeps its Disposable in a field, so a new
 * request of the same kind cancels the pending one, and releaseSubscriptions disposes all of them.
 * The step tables are read from saved preferences or a built-in default at construction and are
 * replaced when loadPriceGapTable fetches a new set.
 */
package com.fentalor.stock.module.trade.order;

import android.app.Activity;
import android.text.TextUtils;

import com.fentalor.stock.R;
import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs;
import com.fentalor.stock.module.quote.api.IPOLoader;
import com.fentalor.stock.module.quote.api.response.IpoGreyResponse;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.request.EntrustOrderRequest;
import com.fentalor.stock.module.trade.api.request.ModifiedRangeRequest;
import com.fentalor.stock.module.trade.api.request.ModifyConditionOrderRequest;
import com.fentalor.stock.module.trade.api.request.ModifyOrderRequest;
import com.fentalor.stock.module.trade.api.request.TradeQuantityRequest;
import com.fentalor.stock.module.trade.api.response.ModifyRangeResponse;
import com.fentalor.stock.module.trade.api.response.SpreadTableResponse;
import com.fentalor.stock.module.trade.api.response.StockTradeInfo;
import com.fentalor.stock.module.trade.api.response.StockTradeInfoResp;
import com.fentalor.stock.module.trade.api.response.TradeQuantityResponse;
import com.fentalor.stock.module.trade.bean.PriceGap;
import com.fentalor.stock.module.trade.views.OrderTypePopup;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.utils.TradeStockUtil;
import com.fentalor.stock.utils.UserHooks;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.IFeatureStrategy;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.constant.CurrencyType;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.TradeStatusResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.optstock.utils.StockUtils;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.conduct.http.api.StockID;
import com.yx.quote.domainmodel.base.DomainModelStream;
import com.yx.quote.domainmodel.base.SubscribableStream;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import trade.currency.CurrencyDict;
import mod.TradeSettings;
import observer.ResponseObserver;

/**
 * Implements TradeOrderActions for one order screen; one instance serves one view, and its state
 * is touched from main-thread callbacks.
 */
public class OrderPresenter implements TradeOrderActions {
    /**
     * Preferences key under which the raw, unscaled spread-table JSON from loadPriceGapTable is
     * stored and read back by initSpreadTables.
     */
    private static final String KEY_TRADE_PRICE_TABLE = "key_trade_price_table_v2";
    /**
     * Static, so it is shared by every presenter in the process; loadPriceGapTable sets it when a
     * fetch starts and clears it only on a failed response or an error.
     */
    private static boolean sTableFetching = false;
    private final TradeViewCallback view;
    private String defaultEntrustType = "1";
    /**
     * Pending modified-range query from submitOrder; dismissDialog and releaseSubscriptions
     * dispose it, and submitOrder uses it to debounce.
     */
    private Disposable rangeDisposable;
    /**
     * Quote stream subscriptions for subscribeQuote types 1, 2 and 3 in that order; each is
     * replaced when the same type is subscribed again.
     */
    private Disposable mainQuoteDisposable;
    private Disposable secondQuoteDisposable;
    private Disposable thirdQuoteDisposable;
    private Disposable priceCheckDisposable;
    private Disposable refreshDisposable;
    private Disposable modifyDisposable;
    private Disposable marginDisposable;
    private Disposable conditionModifyDisposable;
    /**
     * Pending tradable-quantity request from showConfirmDialog, used to debounce repeated price
     * changes.
     */
    private Disposable quantityDisposable;
    private boolean quietMode = false;
    private boolean isForceRefresh = false;
    /**
     * True unless updateHkRestriction saw an "hk" market and a user HK quote permission equal to
     * 1.
     */
    private boolean hkQuotePermissionLimit = true;
    /**
     * Step tables keyed by stc; calculateQuantities reads the first table whose stc matches, so
     * list order matters when stc values repeat.
     */
    private List<SpreadTableResponse.SpreadTabe> spreadTables = new ArrayList<>();
    private IFeatureStrategy iFeatureStrategy = SingleManager.getFeatureStrategy();
    /**
     * Stays null when the view is not a BaseActivity; most request methods dereference it without
     * a check.
     */
    private BaseActivity activity;
    /**
     * Grey-market IPO ids, rebuilt from scratch on each onIpoGreyLoaded and used for the single
     * shared IPO quote stream.
     */
    private List<StockID> ipostockIds = new ArrayList<>();
    private IPOLoader ipoLoader = new IPOLoader();
    /**
     * Latest IPO quote per stock id string; entries are overwritten by newer quotes and never
     * removed.
     */
    private Map<String, QuoteInfo> infoMap = new HashMap<>();
    private Disposable ipoDisposable = null;

    /**
     * Delegates with quietMode off.
     */
    public OrderPresenter(TradeViewCallback view) {
        this(view, false);
    }

    public OrderPresenter(TradeViewCallback view, boolean quietMode) {
        this.quietMode = quietMode;
        this.view = view;
        // The view doubles as the host activity for lifecycle binding, loading dialogs and string
        // lookups.
        if (view instanceof BaseActivity) {
            activity = (BaseActivity) view;
        }
        // Loaded here so calculateQuantities has tables before any network fetch finishes.
        initSpreadTables();
    }

    /**
     * Opens one realtime stream for every grey IPO id, first disposing any earlier IPO stream so
     * only one is ever active.
     */
    private void subscribeIpoQuote() {

        if (ipoDisposable != null && !ipoDisposable.isDisposed()) {
            ipoDisposable.dispose();
        }
        // With an empty id list nothing is subscribed; the old stream has already been disposed
        // above, so quotes simply stop.
        if (ipostockIds.size() == 0) {
            return;
        }




        QuoteManager qm = QuoteModelHelper.getQuoteManager();

        SubscribableStream sub = QuoteManager.buildRealtimeStream(ipostockIds, 1, 3);


        sub.setSubscribeEnable(true);

        // Resend frequency comes from global settings, the same value subscribeQuote uses for
        // pushed quotes.
        int freq = GlobalSettingManager.get().getQuoteResendFreq();


        // Only emissions that carry data and report success get through, and they are delivered on
        // the main thread, where infoMap and the view are updated.
        qm.beginWatchStream(sub, freq).filter(DomainModelStream::isDataSource).filter(DomainModelStream::isSuccessed).observeOn(AndroidSchedulers.mainThread()).subscribe(new NextObserver<RealtimeStream>() {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // Kept so the next subscribeIpoQuote or releaseSubscriptions can cancel this
                // stream.
                ipoDisposable = d;
            }

            @Override
            public void onNext(RealtimeStream realtimeStream) {
                super.onNext(realtimeStream);
                if (realtimeStream.getInfos() != null) {
                    for (QuoteInfo quoteInfo : realtimeStream.getInfos()) {
                        // Keyed by the quote's own stock id, so getQuoteInfo lookups must use the
                        // same string form.
                        infoMap.put(quoteInfo.getStockId(), quoteInfo);
                    }
                }



                // Passes the unchanged id list; the view is expected to read the new prices back
                // through getQuoteInfo.
                view.onOrdersLoaded(ipostockIds);
            }
        });
    }

    /**
     * Returns null until the IPO stream has delivered a quote for this id.
     */
    public QuoteInfo getQuoteInfo(String stockId) {
        return infoMap.get(stockId);
    }

    /**
     * Reached only for successful responses because loadGreyIpo filters the rest out; the old id
     * list is dropped completely.
     */
    private void onIpoGreyLoaded(BaseResponse<IpoGreyResponse> rsp) {
        ipostockIds.clear();
        for (IpoGreyResponse.GreyIpoInfo stockInfo : rsp.getData().getGreyIpoInfoDTOS()) {
            StockID stockID = new StockID(StockUtils.convertMarketToLocal(stockInfo.getExchangeType()), stockInfo.getStockCode());
            // Marks each id as grey-market so the stream requests grey quotes rather than regular
            // ones.
            stockID.setGreyMarket(1);
            ipostockIds.add(stockID);
        }

        // The view gets the new list before any quote exists, then subscribeIpoQuote fills infoMap
        // as data arrives.
        view.onOrdersLoaded(ipostockIds);
        subscribeIpoQuote();


    }

    /**
     * Divides every bound and step in place by 10 raised to base, e.g. base 3 turns a bound of 250
     * into 0.25 and a step of 5 into 0.005; calling it twice on the same objects would divide
     * twice.
     */
    private void scalePriceGaps(List<SpreadTableResponse.SpreadTabe> tables, int base) {
        double pow = Math.pow(10.0, base);
        for (SpreadTableResponse.SpreadTabe table : tables) {
            for (PriceGap priceGap : table.getData()) {
                priceGap.setFrom(priceGap.getFrom() / pow);
                priceGap.setTo(priceGap.getTo() / pow);
                priceGap.setValue(priceGap.getValue() / pow);
            }
        }
    }

    /**
     * Prefers the table saved by loadPriceGapTable; falls back to built-in defaults only when
     * nothing is stored.
     */
    private void initSpreadTables() {

        String s = SettingsPrefs.getPrefs()
                .getString(KEY_TRADE_PRICE_TABLE);
        // The stored JSON is the unscaled server data, so it must be scaled again after parsing to
        // match what loadPriceGapTable produced.
        if (!TextUtils.isEmpty(s)) {
            SpreadTableResponse rsp = (SpreadTableResponse) SingleManager.getGson().fromJson(s, SpreadTableResponse.class);
            spreadTables = rsp.getSpreadTabe();
            scalePriceGaps(spreadTables, rsp.getPriceBase());
            return;
        }


        // Built-in defaults are already in price units, so scalePriceGaps is not applied to them.
        SpreadTableResponse.SpreadTabe item1 = new SpreadTableResponse.SpreadTabe();
        item1.setStc(1);
        List<PriceGap> itemList = new ArrayList<>();
        itemList.add(new PriceGap(0.01, 0.25, 0.001));
        itemList.add(new PriceGap(0.25, 0.50, 0.005));
        itemList.add(new PriceGap(0.50, 10, 0.01));
        itemList.add(new PriceGap(10, 20, 0.02));
        itemList.add(new PriceGap(20, 100, 0.05));
        itemList.add(new PriceGap(100, 200, 0.10));
        itemList.add(new PriceGap(200, 500, 0.20));
        itemList.add(new PriceGap(500, 1000, 0.50));
        itemList.add(new PriceGap(1000, 2000, 1.00));
        itemList.add(new PriceGap(2000, 5000, 2.00));
        itemList.add(new PriceGap(5000, 9995, 5.00));
        item1.setData(itemList);

        SpreadTableResponse.SpreadTabe item2 = new SpreadTableResponse.SpreadTabe();
        item2.setStc(3);
        itemList = new ArrayList<>();
        // stc 3 has a single band; prices outside it fall back to a 0.05 step in
        // calculateQuantities.
        itemList.add(new PriceGap(0.5, 9999.95, 0.05));
        item2.setData(itemList);

        // stc 4 与 stc 1 共用同一价位表
        SpreadTableResponse.SpreadTabe item3 = new SpreadTableResponse.SpreadTabe();
        item3.setStc(4);
        item3.setData(item1.getData());

        SpreadTableResponse.SpreadTabe item4 = new SpreadTableResponse.SpreadTabe();
        item4.setStc(5);
        itemList = new ArrayList<>();
        itemList.add(new PriceGap(0.01, 1, 0.001));
        itemList.add(new PriceGap(1, 5, 0.002));
        itemList.add(new PriceGap(5, 10, 0.005));
        itemList.add(new PriceGap(10, 20, 0.01));
        itemList.add(new PriceGap(20, 100, 0.02));
        itemList.add(new PriceGap(100, 200, 0.05));
        itemList.add(new PriceGap(200, 500, 0.10));
        itemList.add(new PriceGap(500, 1000, 0.20));
        itemList.add(new PriceGap(1000, 2000, 0.50));
        itemList.add(new PriceGap(2000, 9999, 1.00));
        item4.setData(itemList);

        // Added in this order; calculateQuantities stops at the first table whose stc matches.
        spreadTables.add(item1);
        spreadTables.add(item2);
        spreadTables.add(item3);
        spreadTables.add(item4);
    }


    /**
     * 更新港股报价权限状态， 只用于港股
     */
    public void updateHkRestriction(String market) {
        // Only "hk" consults the user's permission; every other market is treated as limited.
        if ("hk".equalsIgnoreCase(market)) {
            hkQuotePermissionLimit = 1 != SingleManager.getUserInfo().getHKQuotePermission();
        } else {
            hkQuotePermissionLimit = true;
        }
    }


    @Override
    public double[] calculateQuantities(double price, int stc, String market, Stock mStock) {
        double[] result;
        // US stocks use a fixed boundary at 1: below it both steps are 0.0001, above it 0.01.
        if ("us".equals(market)) {
            if (price == 1) {
                result = new double[]{0.0001, 0.01};
            } else if (price < 1) {
                result = new double[]{0.0001, 0.0001};
            } else {
                result = new double[]{0.01, 0.01};
            }
        } else if ("usoption".equals(market)) {
            if (price == 3) {
                result = new double[]{0.01, 0.05};
            } else if (price < 3) {
                result = new double[]{0.01, 0.01};
            } else {
                result = new double[]{0.05, 0.05};
            }
        } else if (isAShareMarket(market)) {
            // A-share stocks whose getType3 equals 20102 use a 0.001 step; all other A-shares use
            // 0.01.
            if (mStock != null && mStock.getType3() == 20102) {
                result = new double[]{0.001, 0.001};
            } else {
                result = new double[]{0.01, 0.01};
            }
        } else {
            // Default when no table has this stc, or the matching table's stc has no fallback
            // branch below.
            result = new double[]{0.001, 0.001};
            for (SpreadTableResponse.SpreadTabe tabe : spreadTables) {
                if (stc == tabe.getStc()) {
                    List<PriceGap> priceGapList = tabe.getData();
                    int i = 0;
                    boolean match = false;
                    for (; i < priceGapList.size(); i++) {
                        // Bands are half-open, from inclusive and to exclusive, so a price equal
                        // to a band's upper bound is handled by the next check.
                        if (price >= priceGapList.get(i).getFrom() && price < priceGapList.get(i).getTo()) {
                            result = new double[]{priceGapList.get(i).getValue(), priceGapList.get(i).getValue()};
                            match = true;
                            break;
                        }
                        // On an exact upper bound the down step is this band's and the up step the
                        // next band's; e.g. with the stc 1 defaults price 10 gives {0.01, 0.02},
                        // and the last band repeats its own step.
                        if (price == priceGapList.get(i).getTo()) {
                            double val = priceGapList.get(i).getValue();
                            double val2 = (i + 1 < priceGapList.size() ? priceGapList.get(i + 1).getValue() : val);
                            result = new double[]{val, val2};
                            match = true;
                            break;
                        }
                    }
                    // A band match ends the search over tables as well.
                    if (match) {
                        break;
                    }

                    // Price outside every band: at the first band's lower bound the pair straddles
                    // 0.001 and 5, below it both steps are 0.001, otherwise (above the last band,
                    // e.g. 10000) both are 5.
                    if (tabe.getStc() == 1 || tabe.getStc() == 4) {
                        if (price == tabe.getData().get(0).getFrom()) {
                            result = new double[]{0.001, 5};
                        } else if (price < tabe.getData().get(0).getFrom()) {
                            result = new double[]{0.001, 0.001};
                        } else {
                            result = new double[]{5, 5};
                        }
                        break;
                    } else if (tabe.getStc() == 3) {
                        result = new double[]{0.05, 0.05};
                        break;
                    } else if (tabe.getStc() == 5) {
                        if (price == tabe.getData().get(0).getFrom()) {
                            result = new double[]{0.001, 1};
                        } else if (price < tabe.getData().get(0).getFrom()) {
                            result = new double[]{0.001, 0.001};
                        } else {
                            result = new double[]{1, 1};
                        }
                        break;
                    }

                }
            }
        }
        return result;
    }


    /**
     * Exact, case-sensitive match, unlike the equalsIgnoreCase checks used for other markets.
     */
    public boolean isAShareMarket(String market) {
        return "sh".equals(market) || "sz".equals(market);
    }

    @Override
    public String buildHintText(int currencyId, String market) {
        String hintText;
        String name = CurrencyType.getName(currencyId);
        if (!TextUtils.isEmpty(name)) {
            hintText = CurrencyDict.INSTANCE.translate(name);
        } else {
            if ("us".equalsIgnoreCase(market) || "usoption".equalsIgnoreCase(market)) {
                hintText = activity.getString(R.string.us_dollar);
            } else if (StockUtils.isCryptosMarket(market)) {
                hintText = "USD";
            } else if (StockUtils.isHSMarket(market)) {
                hintText = ResourceUtil.getStringFromTop(R.string.chinese_yuan);
            } else {
                hintText = activity.getString(R.string.hk_dollar);
            }
        }
        return hintText;
    }

    @Override
    public void submitEntrustOrder(String market, long userOrderId, EntrustOrderRequest booking, YXDialog confirmDialog) {
        // Only buy orders add the stock to the recent-stock list.
        if ("B".equalsIgnoreCase(booking.getEntrustSide())) {
            TradeStockUtil.recordRecentStock(Stock.newStock(booking.getMarket(), booking.getSymbol()));
        }
        Observable delegate;
        // Tab to show after success: 2 for normal orders, 3 for condition orders, 4 for smart
        // orders.
        int targetTabIndex = 2;// 正常委托
        // A condition type takes precedence, so a request that is both condition and smart goes to
        // the condition endpoint.
        boolean isConditionOrder = !TextUtils.isEmpty(booking.getConditionType());
        boolean isSmartOrder =OrderTypePopup.OrderType.fromCode( booking.getEntrustProp()).isSmartOrder();
        if (isConditionOrder) {
            delegate = TradeLoader.get().entrustConditionOrder(userOrderId, booking);
            targetTabIndex = 3;
        } else if (isSmartOrder) {
            delegate = TradeLoader.get().entrustSmartOrder(userOrderId, booking);
            targetTabIndex = 4;
        } else {
            delegate = TradeLoader.get().entrustOrder(userOrderId, booking);
        }
        final int finalTargetTabIndex = targetTabIndex;
        // The request is tied to the activity lifecycle and shows a loading dialog with the
        // entrusting text while it runs.
        delegate.compose(activity.bindToLifecycle()).compose(new WithLoading<>(activity, activity.getString(R.string.entrusting))).subscribe(new ResponseObserver<BaseResponse<?>>() {
            @Override
            public void onNext(BaseResponse<?> response) {
                super.onNext(response);
                if (confirmDialog != null && confirmDialog.isShowing()) {
                    // On 407295 the confirm dialog stays up because the user may continue, and the
                    // forced resubmit is handed the same dialog.
                    if (response.getCode() != 407295) {
                        confirmDialog.dismiss();
                    }
                }
                switch (response.getCode()) {
                    // Success switches the view to the order-list tab chosen above and shows its
                    // loading state.
                    case 0:
                        view.onTabSelected(finalTargetTabIndex);
                        view.showLoading();
                        break;
                    // These three codes offer a forced resubmit, which reuses the same request
                    // object and userOrderId with the force flag set.
                    case 407295:
                    case 410207:
                    case 410211:
                        Tip.showBasicDialog(
                                activity,
                                activity.getString(R.string.warm_prompt),
                                response.getMsg(),
                                activity.getString(R.string.continue_submit),
                                () -> submitForceEntrust(booking, market, userOrderId, confirmDialog),
                                activity.getString(R.string.cancel),
                                () -> dismissContinueDialog(confirmDialog),
                                false);
                        break;
                    // Prompts for the trade password; after trade login the order is resubmitted
                    // with a new id from the snowflake generator instead of userOrderId.
                    case 100058:
                        UserUtil.showTradePasswordDialog(activity, new UserUtil.TradePwdCallback() {
                            @Override
                            public boolean shouldShowErrorTip() {
                                return UserHooks.isEnabled(this);
                            }

                            @Override
                            public boolean showForgotPassword() {
                                return UserHooks.isAllowed(this);
                            }

                            @Override
                            public void onDialogShown(YXDialog dialog) {
                                UserHooks.onDialogShow(this, dialog);
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                UserHooks.onError(this, code, msg);
                            }

                            @Override
                            public void onSuccess(BaseResponse response) {
                                UserHooks.onResponse(this, response);
                            }

                            @Override
                            public void onTradeLoginSuccess() {
                                long newOrderId = SingleManager.getSnowflakeIdTools().nextId();
                                submitEntrustOrder(market, newOrderId, booking, confirmDialog);
                            }

                            @Override
                            public boolean supportsBiometric() {
                                return UserHooks.isBlocked(this);
                            }
                        });
                        break;
                    // Offers the knowledge-assessment web page; cancelling only closes the confirm
                    // dialog.
                    case 210002:
                        Tip.showBasicDialog(
                                activity,
                                activity.getString(R.string.warm_prompt),
                                response.getMsg(),
                                activity.getString(R.string.go_answer2),
                                () -> openKnowledgeAssessment(),
                                activity.getString(R.string.cancel),
                                () -> dismissKnowledgeDialog(confirmDialog),
                                false);
                        break;
                    // Untitled prompt that opens the professional-investor page.
                    case 210003:
                        Tip.showBasicDialog(
                                activity,
                                "",
                                response.getMsg(),
                                activity.getString(R.string.go_auth),
                                () -> openProfessionalInvestor(),
                                activity.getString(R.string.cancel),
                                () -> dismissAuthDialog(confirmDialog),
                                false);
                        break;
                    // Re-certification through the risk-assessment page.
                    case 210006:
                        Tip.showBasicDialog(
                                activity,
                                activity.getString(R.string.warm_prompt),
                                response.getMsg(),
                                activity.getString(R.string.re_certification),
                                () -> openRiskAssessment(),
                                activity.getString(R.string.let_me_think),
                                () -> dismissRiskDialog(confirmDialog),
                                false);
                        break;
                    // Re-certification through the crypto exam page.
                    case 210007:
                        Tip.showBasicDialog(
                                activity,
                                activity.getString(R.string.warm_prompt),
                                response.getMsg(),
                                activity.getString(R.string.re_certification),
                                () -> openCryptoExam(),
                                activity.getString(R.string.let_me_think),
                                () -> dismissProfessionDialog(confirmDialog),
                                false);
                        break;

                    // Handing off to TradeSettings.checkSpacTrade, with no dialog from this
                    // method.
                    case 416016:
                        TradeSettings.checkSpacTrade(activity);
                        break;
                    // Any other code, success included only for code 0, ends in a failure dialog
                    // showing the server message.
                    default:
                        Tip.showTitledConfirmDialog(activity, activity.getString(R.string.submit_failed), response.getMsg(), null, activity.getString(R.string.ok));
                }
            }

            // Sets the flag on the caller's request object, so the flag stays set for any later
            // submission of that same booking.
            private void submitForceEntrust(EntrustOrderRequest booking, String market, long userOrderId, YXDialog dialog) {
                booking.setForceEntrustFlag(true);
                submitEntrustOrder(market, userOrderId, booking, dialog);
            }

            // The dismiss helpers all close the confirm dialog only when it exists and is showing.
            private void dismissProfessionDialog(YXDialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            private void dismissRiskDialog(YXDialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            private void dismissAuthDialog(YXDialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            private void dismissKnowledgeDialog(YXDialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            private void dismissContinueDialog(YXDialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            // Each open helper starts the web view activity with an empty title and a URL built by
            // HttpDomainPath.
            private void openKnowledgeAssessment() {
                CommonWebViewActivity.start(activity, "", HttpDomainPath.buildWebUrl("/hqzx/market/knowledge-assessment.html"));
            }

            private void openRiskAssessment() {
                CommonWebViewActivity.start(activity, "", HttpDomainPath.buildWebUrl("/hqzx/market/risk-assessment.html"));
            }

            private void openProfessionalInvestor() {
                CommonWebViewActivity.start(activity, "", HttpDomainPath.buildWebUrl("/acct/professional-investor/profession.html#/"));
            }

            private void openCryptoExam() {
                CommonWebViewActivity.start(activity, "", HttpDomainPath.buildWebUrl("/hqzx/market/open-account-crypto.html#/exam"));

            }

        });
    }


    /**
     * Disposes only the three stock quote streams, leaving the IPO stream and the other requests
     * running; checkStreamData calls it on error 806109.
     */
    public void cancelQuoteStreams() {
        if (mainQuoteDisposable != null && !mainQuoteDisposable.isDisposed()) {
            mainQuoteDisposable.dispose();
        }
        if (secondQuoteDisposable != null && !secondQuoteDisposable.isDisposed()) {
            secondQuoteDisposable.dispose();
        }
        if (thirdQuoteDisposable != null && !thirdQuoteDisposable.isDisposed()) {
            thirdQuoteDisposable.dispose();
        }
    }

    /**
     * Binds to the activity passed in, not the field; unsuccessful responses are dropped and
     * errors are only logged.
     */
    public void loadGreyIpo(BaseActivity activity) {
        ipoLoader.queryIpoGrey()
                .compose(activity.bindToLifecycle())
                .filter(BaseResponse::isSuccess)
                .subscribe(this::onIpoGreyLoaded, e -> YXLog.i("OrderPresenter", "queryIpoGrey error:" + e));

    }


    @Override
    public void showConfirmDialog(String price, String entrustProp, Stock mStock, QuoteInfo quoteInfo) {

        if (mStock == null || TextUtils.isEmpty(mStock.getMarket()) || TextUtils.isEmpty(mStock.getCode())) {
            return;
        }

        // An empty price counts as 0; a non-numeric string makes Double.parseDouble throw.
        double entrustPrice = Double.parseDouble(TextUtils.isEmpty(price) ? "0" : price);
        long delay = 0L;
        // Debounce: if an earlier request is still pending it is cancelled and this one waits 500
        // ms, so a burst of price edits sends only the last after a pause.
        if (quantityDisposable != null && !quantityDisposable.isDisposed()) {
            quantityDisposable.dispose();
            delay = 500L;
        }
        TradeQuantityRequest booking = new TradeQuantityRequest();

        booking.setEntrustPrice(entrustPrice);
        // The market is sent in upper case.
        booking.setMarket(mStock.getMarket().toUpperCase());
        booking.setSymbol(mStock.getCode());
        booking.setEntrustProp(entrustProp);
        // Trade period: "G" for grey stocks, "AB" for US stocks whose quote reports simple hours,
        // otherwise "N".
        if (mStock.isGrey_flag()) {
            booking.setTradePeriod("G");
        } else if (mStock.isUSStock() && quoteInfo != null && quoteInfo.isSimpleHours()) {
            booking.setTradePeriod("AB");
        } else {
            booking.setTradePeriod("N");
        }
        final long finalDelay = delay;
        TradeLoader.get().getTradeQuantity(booking).delaySubscription(finalDelay, TimeUnit.MILLISECONDS).compose(activity.bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseObserver<BaseResponse<TradeQuantityResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // Stored so the next call can detect and cancel this request.
                quantityDisposable = d;
            }

            @Override
            public void onNext(BaseResponse<TradeQuantityResponse> tradeQuantityResponseBaseResponse) {
                super.onNext(tradeQuantityResponseBaseResponse);
                if (tradeQuantityResponseBaseResponse.isSuccess()) {
                    // Stamps the price used, so the view can match the answer to the price that
                    // asked for it.
                    tradeQuantityResponseBaseResponse.getData().requestPrice = entrustPrice;
                    view.onQuantityLoaded(tradeQuantityResponseBaseResponse.getData());
                } else {
                    Tip.showErrorToast(tradeQuantityResponseBaseResponse.getMsg());
                    // Failure and error both report null so the view can clear its quantity
                    // display.
                    view.onQuantityLoaded(null);
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.onQuantityLoaded(null);
            }
        });
    }

    @Override
    public void updateStockSelection(Stock selectedStock, boolean isForceRefresh) {
        // Stock selection always drives the main stream, type 1.
        subscribeQuote(selectedStock, isForceRefresh, 1);
    }


    @Override
    public void modifyConditionOrder(long userOrderId, Stock stock, ModifyConditionOrderRequest booking, YXDialog dialog) {

        TradeLoader.get().modifyConditionOrder(userOrderId, booking).compose(activity.bindToLifecycle()).compose(new WithLoading<>(activity)).subscribe(new ResponseObserver<BaseResponse<?>>() {
            @Override
            public void onNext(BaseResponse<?> response) {
                super.onNext(response);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (response.isSuccess()) {
                    Tip.showCopiedToast(R.string.modify_success);
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else {
                    Tip.showTitledConfirmDialog(activity, activity.getString(R.string.submit_failed), response.getMsg(), null, activity.getString(R.string.ok));
                }
            }

        });
    }

    @Override
    public void onStockSelected(Stock stock) {
        if (stock == null) {
            return;
        }
        // Cleared first so stale data from the previous stock is not shown while the request runs
        // or if it fails.
        view.onStockInfoLoaded(null);

        if (stock.isHKStock() || stock.isUSStock()) {
            if (!stock.isPlate() && !stock.isIndexStock() && stock.getCode() != null && !stock.getCode().isEmpty()) {

                List<String> codes = new ArrayList<>();
                codes.add(stock.getCode());
                TradeLoader.get().queryStockMarginRatio(codes, stock.getMarket()).compose(activity.bindToLifecycle()).filter(BaseResponse::isSuccess).subscribe(new ResponseObserver<BaseResponse<StockTradeInfoResp>>() {

                    @Override
                    public void onNext(BaseResponse<StockTradeInfoResp> response) {
                        super.onNext(response);
                        List<StockTradeInfo> result = response.getData().getList();
                        // An empty list leaves the info cleared; only the first entry is used.
                        if (!result.isEmpty()) {
                            view.onStockInfoLoaded(result.get(0));
                        }
                    }

                });
            }
        }
    }

    @Override
    public void dismissDialog() {
        if (rangeDisposable != null && !rangeDisposable.isDisposed()) {
            rangeDisposable.dispose();
        }
    }


    @Override
    public String formatStockCode(Stock mStock) {
        String stockCode = "";
        if (mStock.isUSStockOpt()) {
            stockCode = ResourceUtil.getStringFromTop(R.string.option_unit);
        } else if (mStock.isCryptosCoin()) {
            try {
                stockCode = mStock.getCode().split("/")[0];
            } catch (Exception e) {
                // Any exception while splitting the code, such as a null code, falls back to the
                // US dollar label.
                stockCode = ResourceUtil.getStringFromTop(R.string.us_dollar);
            }
        } else {
            stockCode = ResourceUtil.getStringFromTop(R.string.stock_unit);
        }
        return stockCode;
    }

    public void loadTradeStatus() {
        // Refreshes the trade-login flag, true only when status is 1, then asks the view to reset;
        // failed responses change nothing.
        UserLoader loader = new UserLoader();
        loader.getTradeStatus().compose(activity.bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse<TradeStatusResponse>>() {


            @Override
            public void onNext(BaseResponse<TradeStatusResponse> response) {
                super.onNext(response);
                if (response.isSuccess()) {
                    SingleManager.getUserInfo().setTradeLogin(response.getData().getStatus() == 1);
                    view.onTradeReset();
                }

            }
        });
    }

    @Override
    public void clearInput() {
        if (priceCheckDisposable != null && !priceCheckDisposable.isDisposed()) {
            priceCheckDisposable.dispose();
        }
    }

    /**
     * Disposes every tracked subscription, including the IPO stream; fields are not cleared, so
     * later calls see them as disposed and start fresh.
     */
    public void releaseSubscriptions() {
        if (quantityDisposable != null && !quantityDisposable.isDisposed()) {
            quantityDisposable.dispose();
        }

        if (rangeDisposable != null && !rangeDisposable.isDisposed()) {
            rangeDisposable.dispose();
        }
        if (mainQuoteDisposable != null && !mainQuoteDisposable.isDisposed()) {
            mainQuoteDisposable.dispose();
        }
        if (secondQuoteDisposable != null && !secondQuoteDisposable.isDisposed()) {
            secondQuoteDisposable.dispose();
        }
        if (thirdQuoteDisposable != null && !thirdQuoteDisposable.isDisposed()) {
            thirdQuoteDisposable.dispose();
        }
        if (priceCheckDisposable != null && !priceCheckDisposable.isDisposed()) {
            priceCheckDisposable.dispose();
        }
        if (refreshDisposable != null && !refreshDisposable.isDisposed()) {
            refreshDisposable.dispose();
        }
        if (modifyDisposable != null && !modifyDisposable.isDisposed()) {
            modifyDisposable.dispose();
        }
        if (marginDisposable != null && !marginDisposable.isDisposed()) {
            marginDisposable.dispose();
        }
        if (conditionModifyDisposable != null && !conditionModifyDisposable.isDisposed()) {
            conditionModifyDisposable.dispose();
        }

        if(ipoDisposable != null && !ipoDisposable.isDisposed()) {
            ipoDisposable.dispose();
        }
    }

    @Override
    public void submitOrder(Stock mStock, String orderId, long delay, double price, boolean cancel) {
        // The delay argument is replaced: 500 ms when a previous range query is still pending, 0
        // otherwise, giving the same debounce as showConfirmDialog.
        if (rangeDisposable != null && !rangeDisposable.isDisposed()) {
            rangeDisposable.dispose();
            delay = 500;
        } else {
            delay = 0;
        }
        ModifiedRangeRequest booking = new ModifiedRangeRequest();
        booking.setOrderId(orderId);
        booking.setEntrustPrice(price);

        TradeLoader.get().queryModifiedRange(mStock.getMarket(), booking).delaySubscription(delay, TimeUnit.MILLISECONDS).compose(activity.bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseObserver<BaseResponse<ModifyRangeResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                rangeDisposable = d;
            }

            @Override
            public void onNext(BaseResponse<ModifyRangeResponse> response) {
                ModifyRangeResponse rangeResponse = response.getData();
                // Failure or missing data is reported as a response whose three quantities are -1,
                // the same shape as the error path below.
                if (response.isSuccess() && rangeResponse != null) {
                    view.onModifyRangeLoaded(rangeResponse);
                } else {
                    ModifyRangeResponse response1 = new ModifyRangeResponse();
                    response1.setEntrustQty(-1);
                    response1.setModifiedLowerQty(-1);
                    response1.setModifiedUpperQty(-1);
                    view.onModifyRangeLoaded(response1);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ModifyRangeResponse response = new ModifyRangeResponse();
                response.setEntrustQty(-1);
                response.setModifiedUpperQty(-1);
                response.setModifiedLowerQty(-1);
                view.onModifyRangeLoaded(response);
            }
        });
    }


    /**
     * Type 1 is the main quote, 2 the second and 3 the third; other type values still subscribe
     * but are not tracked for disposal.
     */
    public void subscribeQuote(Stock mStock, boolean isForceRefresh, int type) {

        // An incomplete stock still calls onPreSubmit so the view can refresh its submit state.
        if (mStock == null || TextUtils.isEmpty(mStock.getMarket()) || TextUtils.isEmpty(mStock.getCode())) {

            view.onPreSubmit();
            return;
        }
        // Only the stream of the same type is cancelled, so the three types can run side by side.
        if (type == 1) {
            if (mainQuoteDisposable != null && !mainQuoteDisposable.isDisposed()) {
                mainQuoteDisposable.dispose();
            }
        } else if (type == 2) {
            if (secondQuoteDisposable != null && !secondQuoteDisposable.isDisposed()) {
                secondQuoteDisposable.dispose();
            }
        } else if (type == 3) {
            if (thirdQuoteDisposable != null && !thirdQuoteDisposable.isDisposed()) {
                thirdQuoteDisposable.dispose();
            }

        }
        // Level: grey HK stocks keep 3, grey non-HK stocks use 2, and others take the user's quote
        // permission for the market.
        int level = 3;
        if (mStock.isGrey_flag()) {
            if (!mStock.isHKStock()) {
                level = 2;
            }
        } else {
            level = SingleManager.getUserInfo().getQuotePermission(mStock.getMarket());
        }

        QuoteManager qm = QuoteModelHelper.getQuoteManager();
        SubscribableStream sub;
        // Grey-capable stocks subscribe by StockID with grey source 1, 2 or both, defaulting to 1
        // when neither is flagged, so one stream may carry several infos.
        if (mStock.isGrey_flag() || mStock.getSupportGreyMarkets() != 0) {
            List<StockID> ids = new ArrayList<>(2);
            if (mStock.isSupportPmpGrey()) {
                ids.add(new StockID(mStock.getMarket(), mStock.getCode(), 1));
            }
            if (mStock.isSupportFutuGrey()) {
                ids.add(new StockID(mStock.getMarket(), mStock.getCode(), 2));
            }
            if (ids.isEmpty()) {
                ids.add(new StockID(mStock.getMarket(), mStock.getCode(), 1));
            }
            sub = QuoteManager.buildRealtimeStream(ids, 0, level);
        } else if (mStock.isUSStock()) {
            // US stocks request the "rt" variant of the stream.
            sub = QuoteManager.buildRealtimeStream(mStock, 0, "rt", level);
        } else {
            sub = QuoteManager.buildRealtimeStream(mStock, 0, level);
        }


        int freq = 0;
        //如果没有这个权限 则不订阅
        if (level >= 2) {
            sub.setSubscribeEnable(true);
            freq = GlobalSettingManager.get().getQuoteResendFreq();
        } else {
            sub.setSubscribeEnable(false);
        }
        //如果是延时行情 使用延时行情的刷新频率
        if (level == 0) {
            freq = GlobalSettingManager.get().getDelayQuoteRealtimeFreq();
        }


        // Grey stocks always get pushes at the normal resend frequency, overriding the level
        // checks above.
        if (mStock.isGrey_flag()) {
            sub.setSubscribeEnable(true);
            freq = GlobalSettingManager.get().getQuoteResendFreq();
        }
        // checkStreamData runs before observeOn, on the thread the stream emits on; only data
        // emissions that succeeded reach onNext on the main thread.
        qm.beginWatchStream(sub, freq).compose(activity.bindToLifecycle()).filter(s -> checkStreamData(s)).observeOn(AndroidSchedulers.mainThread()).filter(OrderPresenter::isStreamSuccessful).subscribe(new ResponseObserver<RealtimeStream>() {
            @Override
            public void onNext(RealtimeStream s) {
                super.onNext(s);
                YXLog.i("OrderPresenter", "receive RealtimeStream:" + s.toString());
                // Types 3 and 2 forward the single info to their own callbacks and skip
                // onPreSubmit and the refresh toast.
                if (type == 3) {
                    view.onQuoteChanged(s.getSingleInfo());
                } else if (type == 2) {
                    view.onSecondQuoteChanged(s.getSingleInfo());
                } else {
                    if (mStock.isGrey_flag() || mStock.getSupportGreyMarkets() != 0) {
                        // Grey-capable stocks forward every info in the emission, one call each.
                        for (int i = 0; i < s.getInfos().size(); i++) {

                            QuoteInfo info = s.getInfos().get(i);

                            view.onQuoteReady(info, s.isRequestSource());
                        }
                    } else {
                        view.onQuoteReady(s.getSingleInfo(), s.isRequestSource());
                    }
                    // Called after the quotes so the view works with the new price.
                    view.onPreSubmit();


                    // Shown on each main-stream emission of a subscription opened with the
                    // force-refresh flag.
                    if (isForceRefresh) {
                        Tip.showErrorToast(activity.getString(R.string.refresh_success));
                    }
                }

            }

            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // Records the disposable in the field matching the type so the next subscription
                // of that type can cancel it.
                if (type == 1) {
                    mainQuoteDisposable = d;
                } else if (type == 2) {
                    secondQuoteDisposable = d;
                } else if (type == 3) {
                    thirdQuoteDisposable = d;
                }
            }
        });
    }


    /**
     * Logs errors and subscribe acknowledgements; error 806109 cancels all three quote streams,
     * and any error calls onPreSubmit. Returns true only for data emissions.
     */
    private boolean checkStreamData(RealtimeStream s) {
        if (s.getError() != null) {
            YXLog.i("OrderPresenter", "receive TimeSharingStream error:" + s.getError().toString());
            if (806109 == s.getError().getErrorCode()) {
                cancelQuoteStreams();

            }
            view.onPreSubmit();
        }


        if (s.isSubscribeSource()) {
            YXLog.i("OrderPresenter", "RealtimeStream subscribe response");
        }
        return s.isDataSource();
    }


    /**
     * Method reference target for the success filter in subscribeQuote.
     */
    private static boolean isStreamSuccessful(RealtimeStream s) {
        return s.isSuccessed();
    }

    /**
     * Fetches step tables for "hk" only, and never while a fetch is marked in progress by the
     * static flag.
     */
    public void loadPriceGapTable(String marketCode) {
        if (!"hk".equalsIgnoreCase(marketCode)) {
            return;
        }
        if (sTableFetching) {
            return;
        }
        sTableFetching = true;
        TradeLoader.get().queryPriceGapTableV2(marketCode).compose(activity.bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse<SpreadTableResponse>>() {
            @Override
            public void onNext(BaseResponse<SpreadTableResponse> response) {
                if (!response.isSuccess() || response.getData() == null) {
                    // Clearing the flag on failure lets a later call retry.
                    sTableFetching = false;
                } else {
                    // Saved before scaling, because initSpreadTables scales what it reads; saving
                    // after scaling would divide the values twice on the next load.
                    String s = SingleManager.getGson().toJson(response.getData());
                    SettingsPrefs.getPrefs().saveString(KEY_TRADE_PRICE_TABLE, s);
                    spreadTables = response.getData().getSpreadTabe();
                    scalePriceGaps(spreadTables, response.getData().getPriceBase());
                    // Tells the view to rebuild the order form with the new tables and hide its
                    // loading state.
                    view.onOrderReset();
                    view.hideLoading();
                }



            }

            @Override
            public void onError(Throwable e) {
                sTableFetching = false;
            }
        });
    }



    @Override
    public void modifyOrder(long userOrderId, Stock stock, ModifyOrderRequest booking, YXDialog dialog) {

        TradeLoader.get().modifyOrder(userOrderId, stock.getMarket(), booking).compose(activity.bindToLifecycle()).compose(new WithLoading<>(activity)).subscribe(new ResponseObserver<BaseResponse<?>>() {
            @Override
            public void onNext(BaseResponse<?> response) {
                super.onNext(response);
                if (dialog != null && dialog.isShowing()) {
                    if (response.getCode() != 407295) {
                        dialog.dismiss();
                    }
                }
                if (response.isSuccess()) {
                    Tip.showCopiedToast(R.string.modify_success);
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else {
                    if (response.getCode() == 100058) {
                        UserUtil.showTradePasswordDialog(activity, new UserUtil.TradePwdCallback() {
                            @Override
                            public boolean shouldShowErrorTip() {
                                return UserHooks.isEnabled(this);
                            }

                            @Override
                            public boolean showForgotPassword() {
                                return UserHooks.isAllowed(this);
                            }

                            @Override
                            public void onDialogShown(YXDialog pwdDialog) {
                                UserHooks.onDialogShow(this, pwdDialog);
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                UserHooks.onError(this, code, msg);
                            }

                            @Override
                            public void onSuccess(BaseResponse loginResponse) {
                                UserHooks.onResponse(this, loginResponse);
                            }

                            @Override
                            public void onTradeLoginSuccess() {
                                // Retries with a new snowflake id rather than the original
                                // userOrderId.
                                modifyOrder(SingleManager.getSnowflakeIdTools().nextId(), stock, booking, dialog);
                            }

                            @Override
                            public boolean supportsBiometric() {
                                return UserHooks.isBlocked(this);
                            }
                        });
                    } else if (response.getCode() == 407295) {
                        Tip.showBasicDialog(
                                activity,
                                activity.getString(R.string.warm_prompt),
                                response.getMsg(),
                                activity.getString(R.string.continue_submit),
                                () -> resubmitModifyForced(booking, stock, dialog),
                                activity.getString(R.string.cancel),
                                () -> dismissDialog(dialog),
                                false);

                    } else {
                        Tip.showTitledConfirmDialog(activity, activity.getString(R.string.submit_failed), response.getMsg(), null, activity.getString(R.string.ok));
                    }

                }
            }


            private void dismissDialog(YXDialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            // Sets the force flag on the caller's request object and resubmits with a new
            // snowflake id.
            private void resubmitModifyForced(ModifyOrderRequest booking, Stock stock, YXDialog dialog) {
                booking.setForceEntrustFlag(true);
                modifyOrder(SingleManager.getSnowflakeIdTools().nextId(), stock, booking, dialog);
            }

        });
    }


}
