/*
 * Shows a paged list of stock order records for one market, filtered by date range, order status
 * and stock, and fetched through TradeLoader.queryAllOrderRecord. newInstance packs the arguments,
 * getBundleData reads them into fields, and initBaseView with bindListeners wires the views and
 * filter controls. queryOrders fills the shared orders list page by page, and buildItems turns it
 * into adapter rows with date section titles and per-order actions. Each filter popup changes
 * status, dateFlag with startDate/endDate, or stock, then calls refreshOrders to clear the list
 * and request page 1. Event-bus subscriptions made in onResume react to stock picks and asset
 * changes until the fragment pauses.
 */
package com.fentalor.stock.module.trade.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.request.TradeOrderRequest;
import com.fentalor.stock.module.trade.api.response.OrderQueryOptionResp;
import com.fentalor.stock.module.trade.api.response.TradeOrderResponse;
import com.fentalor.stock.module.trade.hold.view.OrderFilterPop;
import com.fentalor.stock.module.trade.order.adapter.OrderListAdapter;
import com.fentalor.stock.module.trade.views.DateFilterPopup;
import com.fentalor.stock.module.trade.views.NumberInputView;
import com.fentalor.stock.module.trade.views.StockSearchPopup;
import com.fentalor.stock.module.trade.views.TickTitleDecoration;
import com.fentalor.stock.utils.ConfigRepository;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.TradeUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.feature.IFeatureStrategy;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.optstock.utils.StockUtils;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.model.Stock;

import app.ui.event.AssetChangeEvent;
import app.ui.event.StockHolder;

import kotlin.Unit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.trello.rxlifecycle4.android.FragmentEvent;

import observer.ResponseObserver;

import placeholder.OrderItem;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import binding.ViewClicks;

/**
 * 股票委托记录Fragment
 */
public class StockOrderRecordFrag extends BaseFragment implements
        OnRefreshListener, OnLoadMoreListener {
    /**
     * Argument keys read in getBundleData; newInstance writes only KEY_MARKET itself, and the
     * other keys arrive through the caller's extra bundle.
     */
    private static final String KEY_MARKET = "key_market";
    private static final String KEY_IS_HISTORY = "KEY_IS_HISTORY";
    private static final String KEY_DATE_FLAG = "key_date_flag";
    private static final String KEY_START_DATE = "key_start_date";
    private static final String KEY_END_DATE = "key_end_date";
    private static final String KEY_STOCK_ID = "key_stock_id";
    private static final String KEY_STOCK_NAME = "key_stock_name";
    /**
     * Date-filter configuration taken once at construction; when it is null the date popup falls
     * back to a resource array and clampDateRange changes nothing.
     */
    private final OrderQueryOptionResp queryOption;
    private boolean isHistory;
    private String serverDate;
    private String startDate;
    private String endDate;
    /**
     * Page to request on load-more; a successful response for page p sets it to p + 1, and
     * refreshAfterChange reads the value 1 as nothing loaded yet.
     */
    private int nextPage = 1;
    /**
     * Rows requested per page; refreshAfterChange sends the cached row count in this position
     * instead.
     */
    private final int pageSize = 30;
    /**
     * Index of the chosen quick date range, with 6 meaning the custom startDate/endDate range; it
     * is sent to the server as a string.
     */
    private int dateFlag = 1;
    /**
     * Order status code filter; null means all statuses, matching the "all" option in
     * buildStatusOptions.
     */
    private String status;
    /**
     * Stock filter; null means all stocks, and requests then send an empty code.
     */
    private Stock stock;
    private DateFilterPopup dateFilterPopup;
    private OrderFilterPop filterPop;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private TextView statusTv;
    private TextView stockTv;
    private TextView dateTv;
    private StateLayout stateLayout;
    private OrderListAdapter adapter;
    /**
     * Every record loaded so far across pages; buildItems renders from it, and error handlers keep
     * showing it instead of an error view when it is not empty.
     */
    private ArrayList<TradeOrderResponse.ListBean> orders = new ArrayList<>();
    private String market;
    /**
     * Subscription of the latest queryOrders request, disposed before the next one and in
     * onDestroy so a stale page response cannot be applied.
     */
    private Disposable disposable;
    private NumberInputView cryptoPop;

    public StockOrderRecordFrag() {
        // Takes the refreshed query option here, so each new fragment instance sees the option
        // current at creation.
        this.queryOption = ConfigRepository.INSTANCE.getRefreshedOrderQueryOption();
    }

    /**
     * The market is stored first and the extras are copied over it afterwards, so a KEY_MARKET
     * inside the bundle wins; a null or empty bundle adds nothing.
     */
    public static StockOrderRecordFrag newInstance(@NonNull String market,
                                                   @Nullable Bundle bundle) {
        StockOrderRecordFrag fragment = new StockOrderRecordFrag();
        Bundle argument = new Bundle();
        argument.putString(KEY_MARKET, market);

        if (bundle != null && !bundle.isEmpty()) {
            argument.putAll(bundle);
        }

        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    protected void getBundleData() {
        super.getBundleData();
        if (getArguments() != null) {
            this.market = getArguments().getString(KEY_MARKET);
            this.isHistory = getArguments().getBoolean(KEY_IS_HISTORY);
            String stDate = getArguments().getString(KEY_START_DATE);
            String edDate = getArguments().getString(KEY_END_DATE);
            String dateFlagArg = getArguments().getString(KEY_DATE_FLAG);
            // Absent or unparsable text keeps the current dateFlag, which is 1 at this point.
            dateFlag = dateFlagToIndex(dateFlagArg);
            if (!TextUtils.isEmpty(stDate) && !TextUtils.isEmpty(edDate)) {
                dateFlag = 6;
                startDate = stDate;
                endDate = edDate;
            }
            String stockId = getArguments().getString(KEY_STOCK_ID);
            // Stock.newStock may give null, for example when no id was passed, which leaves the
            // filter at all stocks.
            this.stock = Stock.newStock(stockId);
            if (stock != null) {
                stock.setName(getArguments().getString(KEY_STOCK_NAME));
            }
        }
        if (TextUtils.isEmpty(market)) {
            market = "hk";
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_record;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        statusTv = view.findViewById(R.id.tv_status);
        stockTv = view.findViewById(R.id.tv_stock);
        dateTv = view.findViewById(R.id.tv_date);

        // status is still null here, because no argument sets it, so this shows the label
        // TradeUtils gives for no status.
        statusTv.setText(TradeUtils.getOrderStatusName(status));
        // A custom range shows its yyyyMMdd start and end on two lines. A quick range shows the
        // label for its index.
        if (dateFlag == 6) {
            dateTv.setText(String.format("%s-\n%s", startDate, endDate));
        } else {
            dateTv.setText(TradeUtils.getDateRangeLabel(dateFlag));
        }

        // Without a stock, crypto markets show the all-products label and other markets show the
        // all-stock label.
        String text = stock == null ?
                ResUtils.getStringFromTop(StockUtils.isCryptosMarket(market) ?
                        R.string.all_products : R.string.all_stock) :
                String.format("%s %s", stock.getCode(), stock.getName());
        stockTv.setText(text);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // Load-more fires only on an explicit pull-up gesture, never automatically at the list
        // end.
        refreshLayout.setEnableAutoLoadMore(false);
        stateLayout = view.findViewById(R.id.layout_state);
        // Empty state shows the no-orders text with a 120dp image above it.
        TextView tvEmpty = stateLayout.getEmptyView().findViewById(R.id.tv_empty);
        tvEmpty.setText(R.string.not_order);
        ResUtils.setTopDrawableFromRes(mActivity, tvEmpty, com.fentalor.stock.R.drawable.order_empty,
                UIUtil.dip2px(120f),
                UIUtil.dip2px(120f));
        adapter = new OrderListAdapter();
        adapter.setCancelAllEnabled(false);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // Draws the date section titles. An OrderItem whose title-bar flag buildItems set starts a
        // new date group, and it supplies the title text.
        recyclerView.addItemDecoration(new TickTitleDecoration(mActivity, adapter.getItems()) {
            @Override
            public String getTitle(Object obj) {
                if (obj instanceof OrderItem) {
                    return ((OrderItem) obj).getSectionTitle();
                }
                return "";
            }

            @Override
            public boolean isTitleItem(Object obj) {
                return obj instanceof OrderItem && ((OrderItem) obj).isTitleBar();
            }
        });
        recyclerView.setAdapter(adapter);
        // Retry from the error or timeout view shows the loading view and reloads from page 1.
        stateLayout.setOnReloadListener(() -> reloadData());
        bindListeners(view);
    }

    public void setStock(Stock stock) {
        // Calls that arrive before initBaseView are dropped because stockTv is still null. The
        // same market and code as the current stock also returns early, so no second request is
        // made.
        if (stockTv == null) return;
        if (stock != null && this.stock != null
                && TextUtils.equals(this.stock.getMarket(), stock.getMarket())
                && TextUtils.equals(this.stock.getCode(), stock.getCode())) {
            return;
        }
        // A crypto coin shows only its code. A null stock shows the all-stock label, even in a
        // crypto market.
        if (stock != null && stock.isCryptosCoin()) {
            stockTv.setText(stock.getCode());
        } else {
            stockTv.setText(stock == null ? ResUtils.getStringFromTop(com.fentalor.stock.R.string.all_stock)
                    : String.format("%s %s", stock.getCode(), stock.getName()));
        }
        this.stock = stock;
        this.refreshOrders();
    }

    private void showDateFilterPop() {
        // The popup is built once and reused. With no query option it has no min/max dates and
        // uses the resource tip and quick items. Otherwise the server option supplies the date
        // bounds, the tip text and the quick-range labels.
        if (dateFilterPopup == null) {
            String tip = getString(com.fentalor.stock.R.string.order_date_filter_tips_sub);
            List<String> quickList = new ArrayList<>();
            Date minDate = null;
            Date maxDate = null;
            if (queryOption == null) {
                String[] quickItems = getResources().getStringArray(com.fentalor.stock.R.array.order_date_filter);
                quickList.addAll(Arrays.asList(quickItems));
            } else {
                minDate = queryOption.getMinDate();
                maxDate = queryOption.getMaxDate();
                tip = queryOption.getRangeText();
                quickList.addAll(queryOption.getQuickDataList());
            }

            dateFilterPopup = new DateFilterPopup.Builder(mActivity)
                    .setDateRange(minDate, maxDate)
                    .setBackground(R.color.colorForeground)
                    .setTitle(ResUtils.getStringFromTop(com.fentalor.stock.R.string.trade_time),
                            16f, R.color.dark_default_text_color, true)
                    .setItems(3, quickList)
                    .setItemStyle(R.color.selector_color_text_focus_state, 14f, R.drawable.selector_order_select_tv)
                    .setDiy(getString(com.fentalor.stock.R.string.diy), 16f, R.color.dark_default_text_color, true)
                    .setTip(tip, 12f, R.color.textColorSecond)
                    .setTextStyle(14f, R.color.selector_color_text_focus_state, R.drawable.selector_order_select_tv)
                    .setDefaultLabel(ResUtils.getStringFromTop(com.fentalor.stock.R.string.date))
                    .setMaxRange(365, TimeUnit.DAYS)
                    .setAutoSwitch(true)
                    .setDirectionalTip(true)
                    .setPickerStyle(14f, R.color.selector_textcolor_date_dark, 3,
                            ResUtils.getColor(mActivity, R.color.dividerColor))
                    .setCancelButton(getString(com.fentalor.stock.R.string.cancel), 16f, R.color.textColorSecond, R.drawable.shape_btn_negative)
                    .setConfirmButton(getString(com.fentalor.stock.R.string.confirm), 16f, R.color.white, R.drawable.shape_btn_positive,
                            this::onDateConfirmed)
                    .build();
            dateFilterPopup.setOnDismissListener(this::onDateFilterDismiss);
        }

        // Each showing re-applies the current flag and dates, parsed from yyyyMMdd, so the popup
        // reflects the filter in effect and not edits that were dismissed.
        dateFilterPopup.applySelection(dateFlag, DateUtil.generateDate(startDate, "yyyyMMdd"), DateUtil.generateDate(endDate, "yyyyMMdd"))
                .showAsDropDown(dateTv, 0, UIUtil.dip2px(1f));
    }

    private void onStatusClick(View v) {
        showStatusFilterPop();
    }

    private void onDateFilterDismiss() {
        // Clears the selected state that the date click handler toggles. Without this, the next
        // tap would deselect dateTv instead of reopening the popup.
        dateTv.postDelayed(this::resetDateArrow, 100);
    }

    private int dateFlagToIndex(String dateFlagText) {
        try {
            if (!TextUtils.isEmpty(dateFlagText)) {
                return Integer.parseInt(dateFlagText);
            }
        } catch (Exception e) {
            YXLog.e(TAG, "dateFlagToIndex: ", e);
        }
        return dateFlag;
    }

    /**
     * A null or empty list clears the adapter. Otherwise each order's rows are appended in list
     * order, and the whole adapter list is replaced at once.
     */
    private void buildItems(List<TradeOrderResponse.ListBean> list) {
        if (list == null || list.isEmpty()) {
            adapter.setItems(null);
            return;
        }
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            TradeOrderResponse.ListBean order = list.get(i);
            // An order starts a date section when it is first or its createDate differs from the
            // previous order's. For create dates A, A, B, sections start at the first and third
            // orders.
            if (i == 0) {
                order.setTitleBar(true);
            } else {
                TradeOrderResponse.ListBean lastOrder = list.get(i - 1);
                order.setTitleBar(!TextUtils.equals(lastOrder.getCreateDate(), order.getCreateDate()));
            }
            // This local list shadows the field of the same name. The code expects buildOrderItem
            // to return at least one row, because the first row carries the date, the title flag
            // and the actions.
            List<OrderItem> orders = order.buildOrderItem(mActivity, false);
            OrderItem firstItem = orders.get(0);
            // The date text is formatted relative to the server date from the last response. It
            // uses either the year-month-day or the month-day format resource.
            firstItem.setDateText(DateUtil.getDateByStr(order.getCreateDate(), serverDate,
                    ResUtils.getStringFromTop(com.fentalor.stock.R.string.date_format_ymd),
                    ResUtils.getStringFromTop(com.fentalor.stock.R.string.date_format_md)));
            firstItem.setTitleBar(order.isTitleBar());
            // History rows only open the order detail. Live orders get a cancel action when
            // cancelFlag is 1 and a modify action when modifyFlag is 1.
            if (isHistory) {
                firstItem.setDetailAction(() -> openOrderDetail(order));
            } else {
                if (order.cancelFlag == 1) {
                    firstItem.setCancelAction(order.buildCancelMarketAction(mActivity, StockOrderRecordFrag::noAction));
                }
                if (order.modifyFlag == 1) {
                    firstItem.setModifyAction(order.buildModifyAction(mActivity, true));
                }
            }
            items.addAll(orders);
        }
        adapter.setItems(items);
    }

    /**
     * Kotlin-typed callback passed as the cancel action's completion, which does nothing and
     * returns null for Unit.
     */
    private static Unit noAction() {
        return null;
    }

    /**
     * Stops both indicators, because the same response may end either a pull-to-refresh or a
     * load-more.
     */
    private void finishRefreshAndLoad() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    private void resetDateArrow() {
        dateTv.setSelected(false);
    }

    /**
     * Returns null for Unit so it can serve as the Kotlin detail action for a history row.
     */
    private Unit openOrderDetail(TradeOrderResponse.ListBean order) {
        OrderDetailActivity.start(getContext(), order.market, order.orderId);
        return null;
    }

    private void queryOrders(int page) {
        // Cancels any request still in flight, so that a response for an older filter or page
        // cannot overwrite this one.
        dispose();
        // Market is sent upper-cased, dateFlag as a string, and the stock code as an empty string
        // when no stock is selected. startDate and endDate are always sent, even for quick ranges.
        final TradeOrderRequest request = new TradeOrderRequest(startDate, endDate, dateFlag + "", market.toUpperCase(), status,
                page, pageSize, stock == null ? "" : stock.getCode());
        TradeLoader.get().queryAllOrderRecord(request)
                .subscribe(new ResponseObserver<BaseResponse<TradeOrderResponse>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        finishRefreshAndLoad();
                        // With nothing loaded yet, a timeout shows the timeout view and any other
                        // error shows the error view. Pull and load-more are then disabled until a
                        // later success. With rows loaded, the list stays on screen.
                        if (orders.isEmpty()) {
                            if (e instanceof SocketTimeoutException) {
                                stateLayout.showTimeoutView();
                            } else {
                                stateLayout.showErrorView();
                            }
                            setRefreshEnabled(false);
                        } else {
                            stateLayout.showSuccessView();
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        disposable = d;
                    }

                    @Override
                    public void onNext(BaseResponse<TradeOrderResponse> response) {
                        super.onNext(response);
                        finishRefreshAndLoad();
                        if (response.isSuccess()) {
                            // Saved for buildItems so row dates can be shown relative to the
                            // server's current date.
                            serverDate = response.getData().nowDate;
                            // Page 1 replaces the cache and later pages append. The whole cache is
                            // rebuilt each time so section titles stay correct across page
                            // boundaries.
                            if (page == 1) {
                                orders.clear();
                            }
                            orders.addAll(response.getData().list);
                            buildItems(orders);
                            if (orders.size() == 0) {
                                stateLayout.showEmptyView();
                            } else {
                                stateLayout.showSuccessView();
                            }
                            // For example, after page 2 succeeds the next load-more asks for page
                            // 3. Load-more is marked finished once pageNum reaches pages, such as
                            // pageNum 3 with pages 3.
                            nextPage = page + 1;
                            setRefreshEnabled(true);
                            refreshLayout.setNoMoreData(response.getData().pageNum >= response.getData().pages);
                        } else {
                            // A failed response is handled like an error, but it always shows the
                            // server message as a toast.
                            if (orders.isEmpty()) {
                                stateLayout.showErrorView();
                                setRefreshEnabled(false);
                            } else {
                                stateLayout.showSuccessView();
                            }
                            Tip.showToastText(response.getMsg());
                        }
                    }
                });
    }

    private void bindListeners(View parent) {
        // The date and stock taps are throttled to one per 500 ms, so a double tap cannot open two
        // popups.
        parent.findViewById(R.id.status_layout)
                .setOnClickListener(this::onStatusClick);
        ViewClicks.clicks(dateTv)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new ResponseObserver<Unit>() {
                    @Override
                    public void onNext(Unit unit) {
                        super.onNext(unit);
                        // Each tap toggles the selected state, and only the tap that selects
                        // dateTv opens the popup. onDateFilterDismiss clears the state again.
                        dateTv.setSelected(!dateTv.isSelected());
                        if (dateTv.isSelected()) {
                            showDateFilterPop();
                        }
                    }
                });
        // Runs here because it needs dateTv and must adjust the date fields before the first
        // request.
        clampDateRange();

        ViewClicks.clicks(parent.findViewById(R.id.stock_layout))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new ResponseObserver<Unit>() {
                    @Override
                    public void onNext(Unit unit) {
                        super.onNext(unit);
                        // Crypto markets use one lazily created NumberInputView in crypto mode,
                        // anchored at the header. Other markets open a new stock search popup on
                        // each tap.
                        if (StockUtils.isCryptosMarket(market)) {
                            if (cryptoPop == null) {
                                cryptoPop = new NumberInputView(requireContext());
                                cryptoPop.setCryptoMode(true);
                            }
                            cryptoPop.showAt(parent.findViewById(R.id.layout_header), stock, false);
                        } else {
                            // Searchable markets follow the enabled features. HK trading adds
                            // "hk", US trading or option account opening adds "us", and CN trading
                            // adds both "sh" and "sz".
                            IFeatureStrategy featureStrategy = SingleManager.getFeatureStrategy();
                            List<String> marketList = new ArrayList<>();
                            if (featureStrategy.isSupportFeature(Feature.TRADE_ACCOUNT_HK)) {
                                marketList.add("hk");
                            }
                            if (featureStrategy.isSupportFeature(Feature.TRADE_ACCOUNT_US)
                                    || featureStrategy.isSupportFeature(Feature.OPTION_ACCOUNT_OPEN)) {
                                marketList.add("us");
                            }
                            if (featureStrategy.isSupportFeature(Feature.TRADE_ACCOUNT_CN)) {
                                marketList.add("sh");
                                marketList.add("sz");
                            }
                            String[] markets = marketList.toArray(new String[0]);
                            final StockSearchPopup searchPopup = new StockSearchPopup(stock, mActivity, false, markets, null);
                            searchPopup.adjustHeight(mActivity, stockTv);
                            searchPopup.showAsDropDown(stockTv, 0, UIUtil.dip2px(1f));
                            // The keyboard is raised 180 ms after the popup is shown, not during
                            // the show call itself.
                            searchPopup.getContentView().postDelayed(() -> searchPopup.showKeyboard(), 180);
                        }
                    }
                });
    }

    private void clampDateRange() {
        // Nothing changes unless the query option has quick ranges and both a min and a max date.
        if (queryOption == null || queryOption.getQuickRanges() == null) {
            return;
        }
        if (queryOption.getMinDate() == null || queryOption.getMaxDate() == null) return;
        // Caps a quick-range flag at the last quick-range index; the custom-range flag 6 stays.
        // For example, with 4 quick ranges a flag of 5 becomes 3.
        dateFlag = dateFlag == 6 ? dateFlag : Math.min(dateFlag, queryOption.getQuickRanges().size() - 1);
        // yyyyMMdd strings compare in date order as integers, so the start is raised to the
        // minimum date and the end is lowered to the maximum date. A parse failure leaves both
        // dates unchanged.
        if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
            try {
                startDate = String.valueOf(Math.max(Integer.parseInt(startDate),
                        Integer.parseInt(DateUtil.formatDateToStr(queryOption.getMinDate(), "yyyyMMdd"))));
                endDate = String.valueOf(Math.min(Integer.parseInt(endDate),
                        Integer.parseInt(DateUtil.formatDateToStr(queryOption.getMaxDate(), "yyyyMMdd"))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With a single quick range there is nothing to choose, so the date control is hidden.
        // INVISIBLE keeps its space in the header.
        if (queryOption.getQuickRanges().size() == 1) {
            dateTv.setVisibility(View.INVISIBLE);
        }
    }

    private void reloadData() {
        stateLayout.showLoadingView();
        refreshOrders();
    }

    public void refreshOrders() {
        // Does nothing before initBaseView sets refreshLayout. Otherwise it clears the cache and
        // the rows, re-allows load-more, and requests page 1.
        if (refreshLayout != null) {
            orders.clear();
            adapter.setItems(null);
            refreshLayout.setNoMoreData(false);
            queryOrders(1);
        }
    }

    private void showStatusFilterPop() {
        // Built once. The items are rebuilt on every show so the checked option matches the
        // current status.
        if (filterPop == null) {
            filterPop = new OrderFilterPop.Builder(getContext())
                    .setCancelButton(ResUtils.getStringFromTop(com.fentalor.stock.R.string.cancel),
                            ResUtils.getColorFromTop(R.color.textColorSecond),
                            16f)
                    .setCancelBackground(ResUtils.getTopDrawable(R.drawable.shape_btn_negative))
                    .setConfirmButton(ResUtils.getStringFromTop(com.fentalor.stock.R.string.confirm),
                            ResUtils.getColorFromTop(R.color.white), 16f)
                    .setConfirmBackground(ResUtils.getTopDrawable(R.drawable.shape_bg_order_confirm))
                    .addItem(R.layout.header_order_filter, AllOrderActivity.OrderFilterHeader.class, StockOrderRecordFrag::bindHeader)
                    .addItem(R.layout.item_order_filter, AllOrderActivity.OrderFilterItem.class, StockOrderRecordFrag::bindItem)
                    .setResultMapper(this::onStatusSelected)
                    .build();
        }
        filterPop.setItems(buildStatusOptions())
                .showAsDropDown(statusTv, 0, UIUtil.dip2px(1f));
    }

    private static void bindHeader(AllOrderActivity.OrderFilterHeader h, IViewInjector injector) {
        injector.text(R.id.title_tv, h.getTitle());
    }

    private static void bindItem(AllOrderActivity.OrderFilterItem h, IViewInjector injector) {
        injector.text(R.id.text_tv, h.getTitle());
        injector.selected(R.id.text_tv, h.isSelected());
    }

    /**
     * The header comes first, then the options. The "all" option carries a null value and the
     * others carry the status code sent to the server. An option is marked selected when its code
     * equals the current status.
     */
    private List<Object> buildStatusOptions() {
        List<Object> list = new ArrayList<>();
        list.add(new AllOrderActivity.OrderFilterHeader(ResUtils.getStringFromTop(com.fentalor.stock.R.string.order_status), false, true));
        list.add(new AllOrderActivity.OrderFilterItem(ResUtils.getStringFromTop(com.fentalor.stock.R.string.all), "status", null, TextUtils.isEmpty(status)));
        list.add(new AllOrderActivity.OrderFilterItem(ResUtils.getStringFromTop(com.fentalor.stock.R.string.traded_all), "status", "0", "0".equals(status)));
        list.add(new AllOrderActivity.OrderFilterItem(ResUtils.getStringFromTop(com.fentalor.stock.R.string.part_traded), "status", "3", "3".equals(status)));
        list.add(new AllOrderActivity.OrderFilterItem(ResUtils.getStringFromTop(com.fentalor.stock.R.string.waiting_traded), "status", "2", "2".equals(status)));

        list.add(new AllOrderActivity.OrderFilterItem(ResUtils.getStringFromTop(com.fentalor.stock.R.string.part_removed), "status", "7", "7".equals(status)));
        list.add(new AllOrderActivity.OrderFilterItem(ResUtils.getStringFromTop(com.fentalor.stock.R.string.had_removed), "status", "6", "6".equals(status)));
        list.add(new AllOrderActivity.OrderFilterItem(ResUtils.getStringFromTop(com.fentalor.stock.R.string.place_order_fail), "status", "-1", "-1".equals(status)));
        list.add(new AllOrderActivity.OrderFilterItem(ResUtils.getStringFromTop(com.fentalor.stock.R.string.traded_scrap), "status", "8", "8".equals(status)));
        return list;
    }

    private Unit onStatusSelected(List<Object> items) {
        // Uses the first selected entry and expects it to be a filter item. Choosing the status
        // already in effect changes nothing and sends no request.
        if (items.isEmpty()) return null;
        AllOrderActivity.OrderFilterItem item = (AllOrderActivity.OrderFilterItem) items.get(0);
        String newStatus = item.getValue() != null ? (String) item.getValue() : null;
        if (TextUtils.equals(status, newStatus)) return null;
        status = newStatus;
        statusTv.setText(item.getTitle());
        refreshOrders();
        return null;
    }

    private void onDateConfirmed(int index, String label, Date start, Date end) {
        // A non-null label means a quick range was picked by index, and the list reloads only when
        // the index changed. Any earlier custom dates stay in startDate and endDate.
        if (label != null) {
            if (dateFlag != index) {
                dateFlag = index;
                dateTv.setText(TradeUtils.getDateRangeLabel(dateFlag));
                nextPage = 1;
                refreshOrders();
            }
        } else {
            dateFlag = 6;
            dateTv.setText(String.format("%s-\n%s",
                    DateUtil.formatDateToStr(start, "yyyyMMdd"),
                    DateUtil.formatDateToStr(end, "yyyyMMdd")));
            startDate = DateUtil.formatDateToStr(start, "yyyyMMdd");
            endDate = DateUtil.formatDateToStr(end, "yyyyMMdd");
            nextPage = 1;
            refreshOrders();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 10000 triggers refreshAfterChange, which re-fetches the loaded rows in
        // place.
        if (resultCode == 10000) {
            refreshAfterChange();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a page request still in flight once the fragment is destroyed.
        dispose();
    }

    private void dispose() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the adapter rows are dropped. The orders cache survives, so onVisibleChange can
        // rebuild the rows without a request.
        adapter.setItems(null);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Requests the page after the last one that loaded successfully.
        queryOrders(nextPage);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        refreshOrders();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both subscriptions are made on every resume and end automatically at PAUSE, so they
        // never stack up. Events that arrive while the fragment is not showing are ignored.
        SingleManager.getRxBus().toAutoLifecycleObservable(this,
                        StockHolder.class, FragmentEvent.PAUSE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<StockHolder>() {
                    @Override
                    public void onNext(StockHolder stockHolder) {
                        super.onNext(stockHolder);
                        if (!isShowing()) {
                            return;
                        }

                        // A picked stock goes through setStock, which reloads only when the market
                        // or code changed.
                        setStock(stockHolder.getStock());
                    }
                });

        SingleManager.getRxBus().toAutoLifecycleObservable(this,
                        AssetChangeEvent.class, FragmentEvent.PAUSE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<AssetChangeEvent>() {
                    @Override
                    public void onNext(AssetChangeEvent assetChangeEvent) {
                        super.onNext(assetChangeEvent);
                        if (!isShowing()) {
                            return;
                        }

                        // Asset changes re-query page 1 without clearing first, so the current
                        // rows stay visible until the new page replaces them.
                        queryOrders(1);
                    }
                });
    }

    @Override
    protected void onSkinChanged(boolean isDarkTheme) {
        // Forces the section titles to redraw with the new theme's colors.
        recyclerView.invalidateItemDecorations();
    }

    @Override
    protected void onVisibleChange(boolean visible) {
        super.onVisibleChange(visible);
        // On first visibility an empty cache triggers a load. Otherwise the rows are rebuilt from
        // the cache and no request is sent.
        if (visible) {
            if (orders.isEmpty()) {
                refreshOrders();
            } else {
                stateLayout.showSuccessView();
                buildItems(orders);
            }
        }
    }

    /**
     * Pull-to-refresh and load-more are always switched together.
     */
    private void setRefreshEnabled(boolean enabled) {
        refreshLayout.setEnableRefresh(enabled);
        refreshLayout.setEnableLoadMore(enabled);
    }

    public void refreshAfterChange() {
        // Nothing has loaded successfully yet, or nothing is cached, so a normal first-page refresh is enough.
        if (nextPage == 1 || orders.isEmpty()) {
            refreshOrders();
            return;
        }
        // 一次请求重新拉取已加载的全部记录
        final TradeOrderRequest request = new TradeOrderRequest(startDate, endDate, dateFlag + "", market.toUpperCase(), status,
                1, orders.size(), stock == null ? "" : stock.getCode());
        // For example, with two pages loaded the cache holds 60 rows, so one request asks for page
        // 1 with size 60. nextPage and the no-more-data flag stay as they were.
        TradeLoader.get().queryAllOrderRecord(request)
                .subscribe(new ResponseObserver<BaseResponse<TradeOrderResponse>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        finishRefreshAndLoad();
                    }

                    @Override
                    public void onNext(BaseResponse<TradeOrderResponse> response) {
                        super.onNext(response);
                        // Rows are replaced only on success with a non-empty list. Otherwise the
                        // cached rows stay on screen, and the indicators are stopped in every
                        // case.
                        if (response.isSuccess() && response.getData().list.size() > 0) {
                            stateLayout.showSuccessView();
                            serverDate = response.getData().nowDate;
                            orders.clear();
                            orders.addAll(response.getData().list);
                            buildItems(orders);
                        }
                        finishRefreshAndLoad();
                    }
                });
    }
}
