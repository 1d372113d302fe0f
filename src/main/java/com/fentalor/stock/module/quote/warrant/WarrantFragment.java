/*
 * Shows a paged, polled list of warrants for one underlying stock, with type, issuer, expiry and
 * multi-field filters plus header sorting. Filter popups, sort headers, pull-to-refresh and
 * scrolling all end in loadWarrants. That method cancels any running poll and rebuilds a request
 * on every tick from the shared fields: market, stock, offset, filter and sort. The underlying
 * stock comes from setStock or, inside a stock detail page, from the shared StockDetailViewModel,
 * where a warrant or CBBC is swapped for its related stock. Becoming visible starts the poll, and
 * the quote and top-info loads when standalone is false; becoming hidden stops them.
 */
package com.fentalor.stock.module.quote.warrant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.views.LandTitleContainer;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailFragment;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.fentalor.stock.module.quote.stockquote.port.fragment.BaseStockTabFragment;
import com.fentalor.stock.module.quote.warrant.adapter.WarrantAdapter;
import com.fentalor.stock.module.quote.warrant.api.WarrantLoader;
import com.fentalor.stock.module.quote.warrant.api.bean.IssuesResponse;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantRequest;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantResponse;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantStock;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantTopResponse;
import com.fentalor.stock.module.quote.warrant.view.GridFilterPop;
import com.fentalor.stock.module.quote.warrant.view.StockItem2;
import com.fentalor.stock.module.quote.warrant.view.WarrantFilterPopup;
import com.fentalor.stock.module.quote.warrant.view.WarrantSelectedView;
import com.fentalor.stock.utils.ClickThrottle;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.hvscroll.HVSRecyclerView;
import com.fentalor.stock.views.hvscroll.ItemClickListener;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.basic.utils.log.quoteaccess.QuoteAccessTracker;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.secu.StockData;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import app.ui.event.WarrantOrderEvent;
import app.ui.event.WarrantTypeEvent;

import com.trello.rxlifecycle4.android.FragmentEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import observer.ResponseObserver;

import sort.StateMapper;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * 正股详情 -> 窝轮
 */
public class WarrantFragment extends BaseStockTabFragment implements View.OnClickListener, LandTitleContainer.TitleStateListener,
        OnRefreshListener, WarrantFilterPopup.OnFilterConfirmListener, AppBarLayout.OnOffsetChangedListener {

    //筛选面板
    private GridFilterPop typePopup, expiryPopup, issuerPopup;
    /**
     * Multi-field popup; its confirmed result reaches onFilterConfirm, which copies eight range
     * fields into filter.
     */
    private WarrantFilterPopup multiFilterPopup;
    /**
     * Maps a type popup item index to the type code sent in filter.type; filled lazily by
     * initTypeConditions on the first type confirm.
     */
    private HashMap<Integer, Integer> typeConditions = new HashMap<>();
    /**
     * Maps an expiry popup item index to the condition pair sent in filter.to_expire_date; filled
     * lazily on the first expiry confirm.
     */
    private HashMap<Integer, WarrantRequest.FilterBean.ConditionBean> expireConditions = new HashMap<>();

    private RefreshLayout refreshLayout;
    private StateLayout stateLayout;

    private AppBarLayout appBarLayout;
    private View rootView;
    private TextView typeText;
    private TextView filterText;
    private TextView issuerText;
    private TextView expireDateText;
    private StockItem2 stockInfoView;
    private View dividerView;
    private LandTitleContainer titleContainer;
    private WarrantSelectedView selectedView;
    private WarrantAdapter warrantAdapter;
    private HVSRecyclerView recyclerView;
    //当前用户选中的正股
    private Stock stock;
    /**
     * Set from whether the shared view model already holds a stock. When false, the toolbar,
     * search entry, stock card, divider and top-warrant view are shown and wired, and those fields
     * are only looked up in that case.
     */
    private boolean standalone = true;

    /**
     * Rows of the current page; replaced wholesale by each successful response and also read by
     * item clicks and by the success/empty state choice.
     */
    private List<WarrantStock> warrants = new ArrayList<>();
    /**
     * Issuers, fetched once; the issuer popup's selected indexes are positions in this list, so it
     * is only filled while empty.
     */
    private List<IssuesResponse.IssuesBean> issues = new ArrayList<>();

    /**
     * Sent as sort_type; starts at 4, can be overridden by the arguments and is changed by header
     * sort changes.
     */
    private int warrantType = 4;
    private boolean fromAll = false;
    private boolean showCbAd = false;
    private boolean sortReversed = false;
    private StockDetailViewModel stockDetailViewModel;
    private String market;
    /**
     * First row of the requested page window; volatile because requestWarrants reads it inside the
     * poll's deferred request while scroll, filter and refresh handlers change it.
     */
    private volatile int offset = 0;

    /**
     * Row count from the last successful response; the scroll listener skips paging while this is
     * at most one page.
     */
    private int total;
    private final int pageSize = 30;
    private WarrantLoader loader = new WarrantLoader();
    private CompositeDisposable disposables = new CompositeDisposable();
    private WarrantRequest.FilterBean filter = new WarrantRequest.FilterBean();
    /**
     * Subscription of the running poll; cancelPendingRequest disposes it before a new poll starts.
     */
    private Disposable requestDisposable;
    //供外部添加过滤条件
    private WarrantOrderEvent orderEvent;
    private View anchorView;
    /**
     * Becomes true at the end of initBaseView; setStock resets filters only after that because the
     * reset touches views.
     */
    private boolean initialized = false;
    /**
     * Stops loadIssues from starting a second issuer request while one is running; cleared in
     * doFinally.
     */
    private boolean loadingIssues = false;

    //筛选弹窗确认后,把选中项写入请求条件
    private GridFilterPop.OnConfirmListener filterListener = new GridFilterPop.OnConfirmListener() {
        // The popup instance decides which filter field is rebuilt, and the selected indexes are
        // translated through the matching table. For example, type indexes {0, 3} become types [3,
        // 1] via typeConditions. Each branch replaces the whole list instead of adding to it. The
        // window then goes back to the first row, and a request starts only when reload is true.
        @Override
        public void onConfirm(TreeSet<Integer> selected, GridFilterPop popup, boolean reload) {
            if (popup == issuerPopup) {
                ArrayList<Integer> issuerIds = new ArrayList<>();
                for (Integer index : selected) {
                    // Index is a position in issues, so that list must keep the order the popup
                    // was built with.
                    issuerIds.add(issues.get(index).id);
                }
                filter.issuer = issuerIds;
            } else if (popup == typePopup) {
                if (typeConditions.isEmpty()) {
                    initTypeConditions();
                }
                ArrayList<Integer> types = new ArrayList<>();
                for (Integer index : selected) {
                    types.add(typeConditions.get(index));
                }
                filter.type = types;
            } else if (popup == expiryPopup) {
                if (expireConditions.isEmpty()) {
                    initExpireConditions();
                }
                ArrayList<WarrantRequest.FilterBean.ConditionBean> conditions = new ArrayList<>();
                for (Integer index : selected) {
                    conditions.add(expireConditions.get(index));
                }
                filter.to_expire_date = conditions;
            }
            popup.dismiss();
            // Resetting offset together with the scroll position keeps the requested window and
            // the visible rows both at row zero.
            offset = 0;
            recyclerView.scrollToPosition(0);
            if (reload) {
                loadWarrants();
            }
        }
    };


    /**
     * Copies only the eight range fields, so type, issuer and expiry choices made through the grid
     * popups stay in filter, then restarts from the first row.
     */
    @Override
    public void onFilterConfirm(WarrantRequest.FilterBean chosen) {
        filter.moneyness = chosen.moneyness;
        filter.leverage_ratio = chosen.leverage_ratio;
        filter.premium = chosen.premium;
        filter.outstanding_ratio = chosen.outstanding_ratio;
        filter.strike_price = chosen.strike_price;

        filter.exchange_ratio = chosen.exchange_ratio;
        filter.call_price = chosen.call_price;
        filter.implied_volatility = chosen.implied_volatility;
        offset = 0;
        recyclerView.scrollToPosition(0);
        loadWarrants();
    }

    /**
     * Only stored; onVisibleChange applies it when the page next shows.
     */
    public void setOrderEvent(WarrantOrderEvent orderEvent) {
        this.orderEvent = orderEvent;
    }

    /**
     * Clears filter, the three grid popups' selections and labels, and moves back to row zero, but
     * starts no request; the next load sends the empty filter. It needs the views from
     * initBaseView, which is why setStock checks initialized.
     */
    public void resetFilters() {
        filter = new WarrantRequest.FilterBean();
        if (typePopup != null) {
            typePopup.clearSelection();
            typeText.setText(R.string.warrant_type);
        }
        if (issuerPopup != null) {
            issuerPopup.clearSelection();
            issuerText.setText(R.string.warrant_issuer);
        }
        if (expiryPopup != null) {
            expiryPopup.clearSelection();
            expireDateText.setText(R.string.warrant_expiry_date);
        }
        updateFilterTextColor(false);
        offset = 0;
        recyclerView.scrollToPosition(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_warrant;
    }


    /**
     * Keeps a 30-row window around the visible rows by moving offset in steps of five. Example:
     * total 100, offset 0, last visible 26, scrolling down: 30 - 26 = 4 is within five, so offset
     * becomes 5 and rows 5 to 34 are requested. Scrolling up from offset 10 with first visible 13
     * gives 13 - 10 = 3, so offset drops to 5. Offset starts at 0 and moves by five, so the upward
     * step stops at 0.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // 全部只有30股,不需要执行以下操作.
            if (total <= pageSize) return;

            // Relies on the LinearLayoutManager set in initBaseView.
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int newFirst = offset, newLast = offset + pageSize;
            int dispFirst = layoutManager.findFirstVisibleItemPosition(),
                    dispLast = layoutManager.findLastVisibleItemPosition();
            if (newFirst > 0 && dispFirst - newFirst <= 5 && dy < 0) {//向顶部滚动
                newFirst -= 5;
            } else if (newLast - dispLast <= 5 && dy > 0) {
                newFirst += 5;
            }

            // A request is made only when the window actually moved, so scrolling in the middle of
            // the window reloads nothing.
            if (offset != newFirst) {
                offset = newFirst;
                YXLog.d(TAG, "first = " + offset + " 、dispFirst = " + dispFirst + " 、dispLast = " + dispLast);
                loadWarrants();
            }
        }
    };

    /**
     * Looks up and wires every view first, then works out the underlying stock; initialized is set
     * last so setStock resets filters only once the views exist.
     */
    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        rootView = view;
        //取所在StockDetailFragment的ViewModel,没有时用自身的
        Fragment stockDetailFragment = this;
        // Walks up the parent chain and stops at the first StockDetailFragment, or at null when
        // there is none, in which case the view model is scoped to this fragment.
        while (stockDetailFragment != null) {
            stockDetailFragment = stockDetailFragment.getParentFragment();
            if (stockDetailFragment instanceof StockDetailFragment) {
                break;
            }
        }
        stockDetailViewModel = new ViewModelProvider(stockDetailFragment == null ? this : stockDetailFragment).get(StockDetailViewModel.class);
        standalone = stockDetailViewModel.stock != null;
        if (!standalone) {
            view.findViewById(R.id.toolbar_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.warrant_search_tv).setOnClickListener(this::onSearchClick);
            stockInfoView = view.findViewById(R.id.layout_stock_info);
            stockInfoView.setOnClickListener(this::onStockInfoClick);
            dividerView = view.findViewById(R.id.v_divider);
            selectedView = view.findViewById(R.id.layout_warrant_info);
        } else {
            view.findViewById(R.id.toolbar_layout).setVisibility(View.GONE);
        }

        anchorView = view.findViewById(R.id.v_line_pop);
        anchorView.setBackgroundColor(ResUtils.getColorFromTop(R.color.dividerColor));
        typeText = view.findViewById(R.id.tv_warrant_type);
        issuerText = view.findViewById(R.id.tv_issuer);
        expireDateText = view.findViewById(R.id.tv_duo_date);
        filterText = view.findViewById(R.id.tv_multi_filter);
        updateFilterTextColor(false);
        typeText.setOnClickListener(this);
        issuerText.setOnClickListener(this);
        expireDateText.setOnClickListener(this);
        filterText.setOnClickListener(this);

        stateLayout = view.findViewById(R.id.state_view);
        stateLayout.setEmptySrc(R.drawable.empty_warrant);
        stateLayout.setEmptyText(R.string.not_warrant);
        stateLayout.setErrorText(R.string.error_warrant);
        stateLayout.setTimeoutText(R.string.error_warrant);
        stateLayout.setOnReloadListener(() -> {
            stateLayout.showLoadingView();
            loadWarrants();
        });

        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);

        titleContainer = view.findViewById(R.id.title_container);
        titleContainer.setDoubleStatus(false);
        titleContainer.registerListener();
        titleContainer.setChangeListener(this);
        // Header sort state starts from warrantType so it matches the sort_type of the first
        // request.
        titleContainer.reSetChildState(StateMapper.fromWarrantType(warrantType), 1);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        warrantAdapter = new WarrantAdapter(mActivity, fromAll);
        // When the page has rows, every row is passed as an "hk"-prefixed code together with the
        // adapter's mapping of the clicked row to a list position, so the detail screen can page
        // through them.
        warrantAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public boolean onItemClick(int position) {
                ArrayList<String> stocks = new ArrayList<>();
                for (WarrantStock warrant : warrants) {
                    stocks.add("hk" + warrant.code);
                }
                if (!stocks.isEmpty()) {
                    StockDetailActivity.startActivity(mActivity, stocks, warrantAdapter.getStockPosition(position));
                } else {
                    WarrantStock stock = warrantAdapter.getItem(position);
                    if (stock != null) {
                        StockDetailActivity.startActivity(mActivity, "hk", stock.code);
                    }
                }
                return true;
            }
        });
        // The adapter gets the initial list here; later pages arrive through updateData.
        warrantAdapter.setDataList(warrants);
        recyclerView.setAdapter(warrantAdapter);
        addScrollListener();

        appBarLayout = view.findViewById(R.id.warrant_app_bar);
        appBarLayout.addOnOffsetChangedListener(this);
        //初始化筛选弹窗.
        initPopups();
        //如果是个股详情页,标的股取的是对应的正股,而不是自身;
        if (stockDetailViewModel.stock != null) {
            // Starts from any stock already set by setStock. For a warrant or CBBC it is replaced
            // by the related stock from the current quote value, and if still null the detail
            // stock itself is used; any other detail stock is used directly.
            Stock parentStock = stock;
            if (stockDetailViewModel.stock.isHKWarrant() || stockDetailViewModel.stock.isHKCbbc()) {
                QuoteInfo quoteInfo = stockDetailViewModel.getQuoteInfoLiveData().getValue();
                if (quoteInfo != null) {
                    StockData warrantData = quoteInfo.getQuote_data().getWarrantData();
                    if (warrantData != null && warrantData.getRelative_stock_data() != null) {
                        parentStock = warrantData.getRelative_stock_data().getStock();
                    }
                }
                if (parentStock == null) parentStock = stockDetailViewModel.stock;
            } else {
                parentStock = stockDetailViewModel.stock;
            }
            stock = parentStock;
            // Market comes from the detail stock, not from the related stock.
            market = stockDetailViewModel.stock.getMarket();
        }
        initialized = true;
    }

    /**
     * Each filter label collapses the app bar at once without animation and posts the popup, so it
     * is shown after that layout pass and drops below anchorView's new position.
     */
    @Override
    public void onClick(View view) {
        final int viewId = view.getId();

        if (viewId == R.id.tv_warrant_type) {
            appBarLayout.setExpanded(false, false);
            appBarLayout.post(this::showTypePopup);
        } else if (viewId == R.id.tv_duo_date) {
            appBarLayout.setExpanded(false, false);
            appBarLayout.post(this::showExpiryPopup);
        } else if (viewId == R.id.tv_multi_filter) {
            appBarLayout.setExpanded(false, false);
            appBarLayout.post(this::onMultiFilterClick);
        } else if (viewId == R.id.tv_issuer) {
            appBarLayout.setExpanded(false, false);
            appBarLayout.post(this::onIssuerClick);
        }
    }

    /**
     * Adds the event type's index to the saved type selection and confirms with reload, so the
     * list restarts at row zero. onConfirm rebuilds filter.type from that whole selection; for
     * example, event type 4 maps to index 1, which typeConditions maps back to 4.
     */
    private void onWarrantTypeEvent(WarrantTypeEvent event) {
        appBarLayout.setExpanded(false, true);

        if (filter.type == null)
            filter.type = new ArrayList<>(2);
        filter.type.add(event.getType());
        TreeSet<Integer> values = typePopup.getSavedSelection();
        values.add(toConditionIndex(event.getType()));
        typePopup.setSelectedSet(values);
        filterListener.onConfirm(values, typePopup, true);
        typeText.setSelected(true);
        typeText.setTextColor(ResUtils.getColor(mActivity, R.color.guide_button_color));
    }

    /**
     * Label turns primary colour while the panel is open; the popup's dismiss handler recolours it
     * from hasActiveFilter.
     */
    private void onMultiFilterClick() {
        filterText.setTextColor(ResUtils.getColor(mActivity, R.color.textColorPrimary));
        multiFilterPopup.show(anchorView, filter);
    }

    /**
     * The first click fetches issuers and the popup opens when they arrive; later clicks open it
     * directly.
     */
    private void onIssuerClick() {
        if (issues.isEmpty())
            loadIssues();
        else
            showIssuePopup();
    }

    private void showTypePopup() {
        typePopup.showAsDropDown(anchorView);
    }

    private void showExpiryPopup() {
        expiryPopup.showAsDropDown(anchorView);
    }

    /**
     * Highlight colour when enable is true, secondary text colour otherwise.
     */
    private void updateFilterTextColor(boolean enable) {
        filterText.setTextColor(ResUtils.getColor(mActivity, enable ? R.color.guide_button_color : R.color.textColorSecond));
    }


    /**
     * Built lazily because it needs the loaded issues, then reused.
     */
    private void showIssuePopup() {
        if (issuerPopup == null) {
            issuerPopup = new GridFilterPop<IssuesResponse.IssuesBean>(mActivity, issues, filterListener) {
                @Override
                public String getItemText(IssuesResponse.IssuesBean value) {
                    return getIssueName(value);
                }

                public String getIssueName(IssuesResponse.IssuesBean value) {
                    return value.name;
                }

                // Writes the saved selection back into the popup, then after 50 ms marks the label
                // selected and highlighted when at least one issuer is saved.
                @Override
                public void onDismiss() {
                    issuerPopup.setSelectedSet(getSavedSelection());
                    issuerText.postDelayed(this::updateSelectedState, 50);
                }

                private void updateSelectedState() {
                    boolean selected = !getSavedSelection().isEmpty();
                    issuerText.setSelected(selected);
                    issuerText.setTextColor(ResUtils.getColor(mActivity, selected ? R.color.guide_button_color : R.color.textColorSecond));
                }
            };
        }
        issuerPopup.showAsDropDown(anchorView);
    }


    /**
     * Type and expiry popups list string array resources, and their dismiss handlers update their
     * labels the same way the issuer popup does. The multi-filter popup reports confirms to this
     * fragment through onFilterConfirm.
     */
    private void initPopups() {
        typePopup = new GridFilterPop<String>(mActivity, Arrays.asList(getResources().getStringArray(R.array.warrant_type_array)), filterListener) {
            @Override
            public String getItemText(String value) {
                return getTypeName(value);
            }

            public String getTypeName(String value) {
                return value;
            }

            @Override
            public void onDismiss() {
                typePopup.setSelectedSet(getSavedSelection());
                typeText.postDelayed(this::updateSelectedState, 50);
            }

            private void updateSelectedState() {
                boolean selected = !getSavedSelection().isEmpty();
                typeText.setSelected(selected);
                typeText.setTextColor(ResUtils.getColor(mActivity, selected ? R.color.guide_button_color : R.color.textColorSecond));
            }
        };
        expiryPopup = new GridFilterPop<String>(mActivity, Arrays.asList(getResources().getStringArray(R.array.warrant_expiry_array)), filterListener) {
            @Override
            public String getItemText(String value) {
                return getExpiryName(value);
            }

            public String getExpiryName(String value) {
                return value;
            }


            @Override
            public void onDismiss() {
                expiryPopup.setSelectedSet(getSavedSelection());
                expireDateText.postDelayed(this::updateSelectedState, 50);
            }

            private void updateSelectedState() {
                boolean selected = !getSavedSelection().isEmpty();
                expireDateText.setSelected(selected);
                expireDateText.setTextColor(ResUtils.getColor(mActivity, selected ? R.color.guide_button_color : R.color.textColorSecond));
            }
        };

        multiFilterPopup = new WarrantFilterPopup(mActivity, this) {
            @Override
            public void onDismiss() {
                // 100 ms later clears the selected state and colours the label by whether any
                // multi-filter field is active.
                filterText.postDelayed(this::updateAfterDismiss, 100);
            }

            private void updateAfterDismiss() {
                filterText.setSelected(false);
                updateFilterTextColor(multiFilterPopup.hasActiveFilter());
            }
        };
    }

    /**
     * Index to type code table; toConditionIndex holds the inverse, so the two must change
     * together.
     */
    private void initTypeConditions() {
        typeConditions.put(0, 3);
        typeConditions.put(1, 4);
        typeConditions.put(2, 2);

        typeConditions.put(3, 1);
    }

    /**
     * Index to condition pair table in popup order; the last entry's second value is 0.
     */
    private void initExpireConditions() {
        expireConditions.put(0, new WarrantRequest.FilterBean.ConditionBean(0L, 3L));
        expireConditions.put(1, new WarrantRequest.FilterBean.ConditionBean(3L, 6L));
        expireConditions.put(2, new WarrantRequest.FilterBean.ConditionBean(6L, 12L));
        expireConditions.put(3, new WarrantRequest.FilterBean.ConditionBean(12L, 0L));
    }

    /**
     * Inverse of typeConditions: type 1 gives 3, 2 gives 2, 3 gives 0, 4 gives 1; any other type
     * gives -1.
     */
    private int toConditionIndex(int type) {
        switch (type) {
            case 1:
                return 3;
            case 2:
                return 2;
            case 3:
                return 0;
            case 4:
                return 1;
            default:
                return -1;
        }
    }


    /**
     * On show, refreshes the stock card and top info when standalone is false, then either applies
     * a pending order event or starts polling. On hide, stops the poll and clears the quote and
     * top-info subscriptions.
     */
    @Override
    protected void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
        if (isVisible) {
            if (!standalone) {
                // Without a stock, the card and top-warrant view are hidden; with one, only the
                // card and divider are made visible here.
                if (stock == null) {
                    stockInfoView.setVisibility(View.GONE);
                    selectedView.setVisibility(View.GONE);
                    dividerView.setVisibility(View.INVISIBLE);
                } else {
                    stockInfoView.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                }
                stockInfoView.setStockInfo(stock);
                loadTopInfo();
            }

            // The type is confirmed without reload, then the call-price range is set and the
            // multi-filter popup confirmed; the event is cleared so it applies once.
            if (orderEvent != null) {
                TreeSet<Integer> selectedValue = typePopup.getSavedSelection();
                //应用单例窝轮页面的切换事件.
                selectedValue.add(toConditionIndex(orderEvent.getWarrantType()));
                typePopup.setSelectedSet(selectedValue);
                filterListener.onConfirm(selectedValue, typePopup, false);

                multiFilterPopup.setCallPriceText(orderEvent.getCallPriceLow(), orderEvent.getCallPriceHigh());
                multiFilterPopup.confirm();
                updateFilterTextColor(multiFilterPopup.hasActiveFilter());
                orderEvent = null;
            } else {
                loadWarrants();
            }

        } else {
            cancelPendingRequest();
            clearDisposables();
        }
    }

    /**
     * 按排行刷新频率轮询窝轮列表，在onStop时停止
     */
    private void loadWarrants() {
        // The returned delay is 200 ms when a running poll was just disposed and 0 otherwise; it
        // postpones the new subscription.
        final int interval = cancelPendingRequest();

        //由于可以动态变化, 需要加载后更新.
        warrantAdapter.setPermissionLocked(false);
        int permission = SingleManager.getUserInfo().getQuotePermission(market);
        warrantAdapter.setPermissionLocked(permission <= 1);

        // With market "hk" and isPayPreTimes true, the period is Integer.MAX_VALUE seconds, so in
        // practice only the tick at time 0 requests; otherwise the rank poll frequency from
        // settings is used. Each tick builds a fresh request through defer, and the poll ends at
        // STOP.
        int pullFreq = "hk".equals(market) && SingleManager.getFeatureStrategy().isPayPreTimes()
                ? Integer.MAX_VALUE : GlobalSettingManager.get().getRankPallFreq();
        Observable.interval(0L, pullFreq, TimeUnit.SECONDS)
                //取消了未完成的请求时延迟200毫秒请求
                .delaySubscription(interval, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(FragmentEvent.STOP))
                .flatMap(tick -> Observable.defer(() -> requestWarrants(tick))
                        .onErrorResumeNext(this::onWarrantsError))
                .subscribe(new ResponseObserver<BaseResponse<WarrantResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        requestDisposable = d;
                    }

                    @Override
                    public void onNext(BaseResponse<WarrantResponse> response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            total = response.getData().total;
                            warrants = response.getData().warrants;
                            warrantAdapter.updateData(offset, total, warrants);
                            // The tracking id depends on the host: the warrant activity with
                            // market "hk" uses one id; otherwise the other id is tracked only
                            // while the fragment is showing.
                            if (mActivity instanceof WarrantActivity && "hk".equals(market)) {
                                QuoteAccessTracker.INSTANCE.track("Market-Warrants-Warrants", "Access1", stock != null ? stock.getId() : null);
                            } else if (isShowing()) {
                                QuoteAccessTracker.INSTANCE.track("HKindex-detailpage-warrants", "Access1", stock != null ? stock.getId() : null);
                            }
                        }
                        if (!warrants.isEmpty()) {
                            stateLayout.showSuccessView();
                        } else {
                            stateLayout.showEmptyView();
                        }
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (!warrants.isEmpty()) {
                            stateLayout.showSuccessView();
                        } else {
                            if (NetUtil.isNetWorkConnected(mActivity)) {
                                stateLayout.showErrorView();
                            } else {
                                stateLayout.showTimeoutView();
                            }
                        }
                        YXLog.e(TAG, e.getLocalizedMessage());
                        refreshLayout.finishRefresh();
                    }
                });
    }

    /**
     * Handles a single tick's failed request; returning empty ends that tick with no item, so
     * onNext is not called for it.
     */
    private Observable<BaseResponse<WarrantResponse>> onWarrantsError(Throwable e) {
        // A failed request shows the same state as a failed stream and keeps polling alive.
        if (!warrants.isEmpty()) {
            stateLayout.showSuccessView();
        } else if (NetUtil.isNetWorkConnected(mActivity)) {
            stateLayout.showErrorView();
        } else {
            stateLayout.showTimeoutView();
        }
        YXLog.e(TAG, e.getLocalizedMessage());
        refreshLayout.finishRefresh();
        return Observable.empty();
    }

    /**
     * The tick value is ignored and every field is read at call time, so each poll requests the
     * latest offset, filter and sort. sort_direction is 0 when reversed and 1 otherwise, and count
     * is always pageSize.
     */
    private ObservableSource<BaseResponse<WarrantResponse>> requestWarrants(Long aLong) {
        WarrantRequest warrantRequest = new WarrantRequest();
        warrantRequest.market = market;
        warrantRequest.security_code = stock == null ? null : stock.getCode();
        warrantRequest.from = offset;
        warrantRequest.count = pageSize;
        warrantRequest.sort_direction = sortReversed ? 0 : 1;
        warrantRequest.sort_type = warrantType;
        warrantRequest.filter = filter;
        return loader.getWarrant(warrantRequest);
    }

    /**
     * Public so hosts can stop the poll; the 200 return value is the delay loadWarrants waits
     * before resubscribing.
     */
    public int cancelPendingRequest() {
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
            return 200;
        }
        return 0;
    }

    private void addScrollListener() {
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * 设置正股
     */
    public void setStock(String stockCode, String market) {
        // An empty code clears the stock, which leaves security_code null in requests; the poll is
        // not restarted here.
        this.market = market;
        this.stock = Check.isNotEmpty(stockCode) ? Stock.newStock(this.market, stockCode) : null;
        if (initialized)
            resetFilters();
    }

    /**
     * Needs a stock; both subscriptions go into disposables so hiding the page can clear them.
     */
    private void loadTopInfo() {
        if (stock == null) return;
        //加载股票实时行情
        watchRealtimeQuote();
        //加载窝轮最佳数据
        loader.queryWarrantTopInfo(stock.getMarket(), stock.getCode(), 0)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new ResponseObserver<BaseResponse<WarrantTopResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(BaseResponse<WarrantTopResponse> response) {
                        // Binds the top-warrant data with the stock id and the showCbAd argument
                        // flag.
                        super.onNext(response);
                        //展示最佳窝轮相关数据
                        selectedView.bindData(response.getData(), stock.getId(), showCbAd);
                    }
                });
    }

    /**
     * Permission 2 or above uses a realtime stream and the realtime resend frequency; lower
     * permission uses a stream built with false and 0 and the delayed quote frequency.
     */
    private void watchRealtimeQuote() {
        int quotePermission = SingleManager.getUserInfo().getQuotePermission(stock.getMarket());
        int quoteResendFreq;
        RealtimeStream stream;
        if (quotePermission >= 2) {
            quoteResendFreq = GlobalSettingManager.get().getQuoteResendFreq();
            stream = QuoteManager.buildRealtimeStream(stock, 1, quotePermission);
        } else {
            stream = QuoteManager.buildRealtimeStream(stock, 1, false, 0);
            quoteResendFreq = GlobalSettingManager.get().getDelayQuoteRealtimeFreq();
        }

        // Only data-source items pass, and of those only successful ones after filterRealtime
        // handles errors on the main thread; the watch ends at STOP.
        QuoteModelHelper.getQuoteManager()
                .beginWatchStream(stream, quoteResendFreq)
                .filter(WarrantFragment::isDataSourceStream)
                .compose(bindUntilEvent(FragmentEvent.STOP))
                .observeOn(AndroidSchedulers.mainThread())
                .filter(this::filterRealtime)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<RealtimeStream>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(RealtimeStream realtimeStream) {
                        super.onNext(realtimeStream);
                        stockInfoView.bindRealtimeData(realtimeStream);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        refreshLayout.finishRefresh();
                    }
                });
    }


    /**
     * CompositeDisposable.clear disposes the members but keeps the container usable, so later
     * loads can add to it again.
     */
    public void clearDisposables() {
        if (disposables != null)
            disposables.clear();
    }


    /**
     * Arguments set the initial sort type, the adapter's fromAll flag and showCbAd before the
     * views are built. Type events are handled in any host, order events only when the host is
     * WarrantActivity; both subscriptions end at DESTROY.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            warrantType = bundle.getInt("key_warrant_type", 4);
            fromAll = bundle.getBoolean("is_from_all", false);
            showCbAd = bundle.getBoolean("KEY_SHOW_CB_AD", false);
        }

        //接受窝轮类型的切换事件.
        SingleManager.getRxBus()
                .toAutoLifecycleObservable(this, WarrantTypeEvent.class, FragmentEvent.DESTROY)
                .subscribe(this::onWarrantTypeEvent, Throwable::printStackTrace);
        if (mActivity instanceof WarrantActivity) {
            SingleManager.getRxBus()
                    .toAutoLifecycleObservable(this, WarrantOrderEvent.class, FragmentEvent.DESTROY)
                    .subscribe(this::onWarrantOrderEvent);
        }
    }

    /**
     * Collapses the app bar and stores the event; it takes effect when onVisibleChange next runs
     * with true.
     */
    private void onWarrantOrderEvent(WarrantOrderEvent event) {
        appBarLayout.setExpanded(false, true);
        setOrderEvent(event);
    }


    /**
     * 已创建过根视图时直接复用
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view kept from the first inflation when there is one, so its widgets and
        // listeners stay attached.
        if (rootView == null) return super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    /**
     * AppBarLayout reports 0 when fully expanded and negative offsets as it collapses.
     */
    @Override
    public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
        //只有AppBar完全展开时才允许下拉刷新
        refreshLayout.setEnableRefresh(verticalOffset >= 0);
    }

    /**
     * On an error, stops the refresh spinner and shows a network toast when offline; the return
     * value lets only successful streams through.
     */
    private boolean filterRealtime(RealtimeStream realtimeStream) {
        if (realtimeStream.getError() != null) {
            YXLog.v(TAG, "receive RealtimeStream error:" + realtimeStream.getError().toString());
            refreshLayout.finishRefresh();
            if (!NetUtil.isNetWorkConnected(mActivity)) {
                Tip.showErrorToast(getString(R.string.network_error));
            }
        }
        return realtimeStream.isSuccessed();
    }

    private static boolean isDataSourceStream(RealtimeStream realtimeStream) {
        return realtimeStream.isDataSource();
    }

    private void onStockInfoClick(View view) {
        StockDetailActivity.startActivity(mActivity, stock);
    }

    private void onSearchClick(View view) {
        // Opens the search screen only when ClickThrottle reports its interval has elapsed.
        if (ClickThrottle.isIntervalElapsed()) {
            WarrantStockSearchActivity.launch(mActivity, 1, true, null, 100);
        }
    }

    /**
     * Starts a request only when issuers are missing and none is running. isIssuesValid drops
     * failed or empty responses, and doFinally clears the flag on success, error or disposal.
     */
    private void loadIssues() {
        if (issues.isEmpty() && !loadingIssues) {
            loadingIssues = true;
            loader.getIssuesList()
                    .compose(bindUntilEvent(FragmentEvent.DESTROY))
                    .filter(WarrantFragment::isIssuesValid)
                    .doFinally(this::clearIssuesLoading)
                    .subscribe(this::onIssuesLoaded, Throwable::printStackTrace);
        }
    }

    private static boolean isIssuesValid(BaseResponse<IssuesResponse> response) {
        return response.isSuccess() && Check.isNotEmpty(response.getData().list);
    }

    /**
     * Checks again that issues is still empty so a late response cannot append a second copy, then
     * opens the popup.
     */
    private void onIssuesLoaded(BaseResponse<IssuesResponse> response) {
        if (issues.isEmpty()) {
            issues.addAll(response.getData().list);
            showIssuePopup();
        }
    }

    private void clearIssuesLoading() {
        loadingIssues = false;
    }

    /**
     * sortType 0 switches to type 3 with sortReversed false; otherwise sortType 2 means reversed
     * and the header's order type is mapped to a sort type. Example: sortType 2 gives sortReversed
     * true, so sort_direction is sent as 0. Offset is not reset here.
     */
    @Override
    public void onStateChanged(int orderType, int sortType) {
        YXLog.e(TAG, "" + orderType + "  " + sortType);
        if (sortType == 0) {
            warrantType = 3;
            sortReversed = false;
        } else {
            sortReversed = sortType == 2;
            warrantType = StateMapper.toWarrantType(orderType);
        }
        loadWarrants();
    }

    /**
     * Keeps the filters and sort; only the window moves back to the first row.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        //下拉刷新从第一条重新加载
        offset = 0;
        loadWarrants();
    }

    /**
     * Constant page type handed to the base class.
     */
    @Override
    public int getPageType() {
        return 504;
    }

}
