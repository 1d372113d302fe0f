/*
 * Shows the current account's stock holdings for one market as a sortable list that is refreshed
 * while visible. The list is read from an AssetsModel shared across the activity. Loads start on
 * view setup, on becoming visible, every 15 seconds while visible, and on a market change. Each
 * new assets value from the model rebuilds holdInfos, posts the holding count on the RxBus,
 * re-applies the chosen sort and switches between the empty and list views. Header taps in the
 * title container set the sort through onStateChanged, and row taps open detail, trade, share,
 * order history or condition-order screens.
 */
package com.fentalor.stock.module.trade.hold;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.views.LandTitleContainer;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.share.hold.ShareHoldStockDialog;
import com.fentalor.stock.module.trade.TradeOrderActivity;
import com.fentalor.stock.module.trade.api.response.AccountAssetsResponse;
import com.fentalor.stock.module.trade.api.response.HoldInfo;
import com.fentalor.stock.module.trade.hold.adapter.HoldRecordAdapter;
import com.fentalor.stock.module.trade.hold.model.AssetsModel;
import com.fentalor.stock.module.trade.hold.model.AssetsStateModel;
import com.fentalor.stock.module.trade.order.OrderDetailSimpleActivity;
import com.fentalor.stock.utils.RecyclerStyler;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.IFeatureStrategy;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.optstock.utils.StockUtils;
import com.yx.basic.utils.PinyinUtils;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.model.Stock;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import market.MarketChangeListener;

import tradeconfig.TradeConfig;

import app.ui.event.HoldRecordEvent;

public class HoldRecordFragment extends BaseFragment implements MarketChangeListener, LandTitleContainer.TitleStateListener {
    private AssetsModel assetsModel;
    private RecyclerView recyclerView;
    private HoldRecordAdapter adapter;
    private StateLayout stateLayout;
    private LandTitleContainer titleContainer;
    private AssetsStateModel assetsStateModel;
    /**
     * Working copy of the holdings for display; this list object is handed to the adapter at
     * construction, and adapter.refreshData() is called after each change to it.
     */
    private ArrayList<HoldInfo> holdInfos = new ArrayList<>();
    private int sortField = -1;  // 1=持仓,2=市值,3=今日盈亏,4=成本价,5=名称
    private int sortOrder = 0;// 0=无
    public int offset = 0;
    /**
     * Market code passed to assetsModel and attached to every HoldRecordEvent; replaced by the
     * arguments and by onMarketChanged.
     */
    private String market = "hk";
    private int dataMode = 1; // 0=是完全本地读,1=是有网络请求
    /**
     * Subscription of the 15-second polling timer, kept so that becoming hidden can stop it.
     */
    private Disposable disposable;

    /**
     * The keys written here must match those read in getBundleData; dataRes becomes dataMode
     * there.
     */
    public static HoldRecordFragment newInstance(int Offset, int dataRes, String market) {
        HoldRecordFragment holdRecord = new HoldRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_market", market);
        bundle.putInt("offset", Offset);
        bundle.putInt("dataRes", dataRes);
        holdRecord.setArguments(bundle);
        return holdRecord;
    }

    /**
     * If arguments exist but lack "dataRes", dataMode becomes 0 (render cached data only); with no
     * arguments at all the field keeps its initial 1.
     */
    protected void getBundleData() {
        super.getBundleData();
        Bundle bundle = getArguments();
        if (bundle != null) {
            market = bundle.getString("key_market", "hk");
            dataMode = bundle.getInt("dataRes", 0);
            offset = bundle.getInt("offset", 0);
        }
    }

    protected int getLayoutId() {
        return R.layout.fragment_hold_trade;
    }

    /**
     * Needs assetsStateModel from onCreate, because the adapter's initial mask comes from its hide
     * state.
     */
    protected void initBaseView(View view) {
        super.initBaseView(view);
        stateLayout = view.findViewById(R.id.layout_state);
        TextView tvEmpty = stateLayout.getEmptyView().findViewById(R.id.tv_empty);
        tvEmpty.setText(R.string.hold_empty);
        ResUtils.setTopDrawableFromRes(mActivity, tvEmpty, R.drawable.ic_empty_hold, UIUtil.dip2px(60), UIUtil.dip2px(60));
        TextView nameText = view.findViewById(R.id.name_tv);
        titleContainer = view.findViewById(R.id.title_container);
        // Registering this fragment as the title container's listener is what routes header taps
        // to onStateChanged and so to sorting.
        titleContainer.addExternalView(nameText);
        titleContainer.registerListener();
        titleContainer.setChangeListener(this);

        recyclerView = view.findViewById(R.id.recycler_view);
        RecyclerStyler.style(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new HoldRecordAdapter(mActivity, holdInfos);
        adapter.setMasked(assetsStateModel.getHideState().getValue());
        recyclerView.setAdapter(adapter);
        // Listeners are attached before refreshData so that a failed first load already has a
        // reload action on the state layout.
        initListeners();
        refreshData();
        // The forced-liquidation notice is shown only for the "hk" market when the user's current
        // account is an HK daily margin account.
        boolean isHKDailyMarginAccount = "hk".equalsIgnoreCase(market) && SingleManager.getUserInfo().currentIsHKDailyMarginAccount();
        view.findViewById(R.id.tv_alert_force).setVisibility(isHKDailyMarginAccount ? View.VISIBLE : View.GONE);
        // Crypto markets get no today-profit column.
        view.findViewById(R.id.tv_today_profit).setVisibility(StockUtils.isCryptosMarket(market) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onMarketChanged(String newMarket) {
        // Only on a real market switch with a built view: a zero count is posted for the old
        // market and the empty view is shown until the new market's data arrives.
        if (!market.equals(newMarket) && stateLayout != null) {
            SingleManager.getRxBus().post(new HoldRecordEvent(0, market));
            stateLayout.showEmptyView();
        }
        this.market = newMarket;
        if (getArguments() != null) {
            // Storing the new market in the arguments lets getBundleData restore it if the
            // fragment is recreated.
            getArguments().putString("key_market", market);
        }
        if (assetsModel != null) {
            assetsModel.setMarket(newMarket);
            assetsModel.loadAssets();
        }

    }

    /**
     * applySort(false) skips a second reload, since reloadHoldList has just rebuilt the list.
     */
    private void updateView() {
        reloadHoldList();
        applySort(false);
        if (holdInfos.size() == 0) {
            stateLayout.showEmptyView();
        } else {
            stateLayout.showSuccessView();
        }
    }

    /**
     * With sortOrder 0 the list keeps the response order; needReload rebuilds it from the latest
     * response, undoing an earlier sort. Any other order sorts holdInfos in place.
     */
    private void applySort(boolean needReload) {
        if (sortOrder == 0) {
            if (needReload) {
                reloadHoldList();
            }
        } else {
            Collections.sort(holdInfos, this::compareHoldInfo);
        }
        adapter.refreshData();
    }

    /**
     * For numeric fields each value is turned into a String and parsed as a Double, so a null
     * holding or field counts as 0.0. The numeric result is negated unless sortOrder is 2: with
     * sortOrder 1, market values 100 and 250 compare as -1, become 1, and 250 comes first. A parse
     * failure is logged and treated as equal.
     */
    private int compareHoldInfo(HoldInfo a, HoldInfo b) {
        try {
            String v1 = "0.0";
            String v2 = "0.0";
            if (sortField == 2) {
                v1 = a != null && a.getAbsMarketValueLocal() != null ? String.valueOf(a.getAbsMarketValueLocal()) : v1;
                v2 = b != null && b.getAbsMarketValueLocal() != null ? String.valueOf(b.getAbsMarketValueLocal()) : v2;
            } else if (sortField == 1) {
                v1 = a != null && a.getHoldingBalance() != null ? String.valueOf(a.getHoldingBalance()) : v1;
                v2 = b != null && b.getHoldingBalance() != null ? String.valueOf(b.getHoldingBalance()) : v2;
            } else if (sortField == 3) {
                v1 = a != null && a.getTodayProfitLocal() != null ? String.valueOf(a.getTodayProfitLocal()) : v1;
                v2 = b != null && b.getTodayProfitLocal() != null ? String.valueOf(b.getTodayProfitLocal()) : v2;
            } else if (sortField == 4) {
                v1 = a != null && a.getCostPrice() != null ? String.valueOf(a.getCostPrice()) : v1;
                v2 = b != null && b.getCostPrice() != null ? String.valueOf(b.getCostPrice()) : v2;
            } else if (sortField == 5) {
                if (a != null && a.getSymbolName() != null && b != null && b.getSymbolName() != null) {
                    if (sortOrder == 1) {
                        return getPinyinInitial(a.getSymbolName()).compareTo(getPinyinInitial(b.getSymbolName()));
                    } else {
                        return getPinyinInitial(b.getSymbolName()).compareTo(getPinyinInitial(a.getSymbolName()));
                    }
                }
                if (a != null && a.getSymbolName() != null) {
                    return 1;
                } else if (b != null && b.getSymbolName() != null) {
                    return -1;
                }
                return 0;
            }
            // An unknown sortField (such as the initial -1) leaves both values at "0.0", so every
            // pair is equal and the list order is kept.
            int result = Double.valueOf(v1).compareTo(Double.valueOf(v2));
            if (sortOrder != 2) {
                result *= -1;
            }

            return result;
        } catch (Exception e) {
            YXLog.e(TAG, e);
        }
        return 0;
    }

    /**
     * Only the first character is converted, so names with the same initial compare equal and keep
     * their previous relative order under the stable Collections.sort.
     */
    private String getPinyinInitial(String name) {
        if (name.isEmpty()) {
            return name;
        } else {
            String firstChar = name.substring(0, 1);
            return PinyinUtils.getPinYinHeadChar(firstChar);
        }
    }

    /**
     * A missing response or holding list leaves holdInfos empty. The count event is posted every
     * time, for example (3, "hk") for three holdings.
     */
    private void reloadHoldList() {
        holdInfos.clear();
        AccountAssetsResponse response = assetsModel.getAssetsLiveData().getValue();
        List<HoldInfo> list = response != null ? response.getHoldInfos() : null;
        if (list != null && !list.isEmpty()) {
            holdInfos.addAll(list);
        }

        int count = holdInfos.size();
        SingleManager.getRxBus().post(new HoldRecordEvent(count, market));
    }

    /**
     * Reload action of the state layout; the loading view stays until the assets observer calls
     * updateView.
     */
    private void loadData() {
        stateLayout.showLoadingView();
        assetsModel.loadAssets();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoping to the activity shares both models with the other fragments of the same
        // activity.
        assetsModel = new ViewModelProvider(requireActivity()).get(AssetsModel.class);
        assetsModel.setMarket(market);
        assetsStateModel = new ViewModelProvider(requireActivity()).get(AssetsStateModel.class);
        // Observed with the fragment's own lifecycle, not the view's, so the adapter must exist
        // before a value is delivered.
        assetsStateModel.getHideState().observe(this, this::onBalanceVisibleChanged);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tied to the view lifecycle, so updates stop when the view is destroyed and the observer
        // is not stacked when the view is rebuilt.
        assetsModel.getAssetsLiveData().observe(getViewLifecycleOwner(), this::onAssetsUpdated);
    }

    private void onAssetsUpdated(AccountAssetsResponse accountAssetsResponse) {
        updateView();
    }

    private void onBalanceVisibleChanged(Boolean isVisible) {
        adapter.setMasked(isVisible);
    }

    private void initListeners() {
        stateLayout.setOnReloadListener(this::loadData);

        adapter.setListener(new HoldRecordAdapter.ItemOperationListener() {
            @Override
            public void onClick(Object data, int action) {
                // 动作: 1=订单明细, 2=详情, 3=条件单, 4=买入, 5=卖出, 7=分享
                if (data instanceof HoldInfo) {
                    HoldInfo info = (HoldInfo) data;
                    Stock stock = Stock.newStock(info.getStockMarket(), info.getSymbol());
                    if (action == 2) {
                        StockDetailActivity.startActivity(mActivity, stock);

                    } else if (action == 4 || action == 5) {
                        // Action 4 (buy) maps to trade type 1 and action 5 (sell) maps to 2.
                        int tradeType = action == 4 ? 1 : 2;
                        // When already inside the trade order screen, its form is refilled instead
                        // of opening a second instance.
                        if (mActivity instanceof TradeOrderActivity) {
                            ((TradeOrderActivity) mActivity).applyTradeConfig(stock, tradeType, null);
                        } else {
                            TradeOrderActivity.Companion.launchWithActionType(mActivity, stock, tradeType, null);
                        }
                    } else if (action == 7) {
                        ShareHoldStockDialog shareHoldStockDialog = new ShareHoldStockDialog();
                        shareHoldStockDialog.setHoldInfo(info);
                        shareHoldStockDialog.showDialog(getContext());
                    } else if (action == 1) {
                        OrderDetailSimpleActivity.Companion.start(requireContext(), Stock.newStock(info.getStockMarket(), info.getSymbol()), info.getSymbolName());
                    } else if (action == 3) {
                        // Condition order: a limit order whose rule uses condition type "33" when
                        // the feature strategy supports it for this market, else "43", launched
                        // with action type 0.
                        IFeatureStrategy featureStrategy = SingleManager.getFeatureStrategy();
                        TradeConfig tradeConfig = new TradeConfig();
                        tradeConfig.setMarket(stock.getMarket());
                        tradeConfig.setCode(stock.getCode());
                        tradeConfig.setOrderType("LMT");
                        TradeConfig.AccountRuleInfo ruleInfo = new TradeConfig.AccountRuleInfo();
                        if (featureStrategy.isSupportConditionOrder(stock.getMarket(), "33")) {
                            ruleInfo.setConditionType("33");
                        } else {
                            ruleInfo.setConditionType("43");
                        }
                        tradeConfig.setRuleInfo(ruleInfo);
                        TradeOrderActivity.Companion.launchWithActionType(requireContext(), stock, 0, tradeConfig);
                    }
                }
            }
        });
    }

    @Override
    protected void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
        if (isVisible) {
            assetsModel.loadAssets();
            startPolling();
        } else if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public void onStateChanged(int mask, int orderType) {
        if (mask == 0) {
            sortField = 2;
            sortOrder = orderType;
        } else if (mask == 1) {
            sortField = 4;
            sortOrder = orderType;
        } else if (mask == 2) {
            sortField = 3;
            sortOrder = orderType;
        } else if (mask == 3) {
            sortField = 1;
            sortOrder = orderType;
        } else if (mask == 4) {
            sortField = 5;
            sortOrder = orderType;
        }
        applySort(true);
    }

    @Override
    public void refreshData() {
        if (dataMode == 0) {
            updateView();
        } else {
            assetsModel.loadAssets();
        }
    }

    private void startPolling() {
        // The first tick comes after 15 seconds because the immediate load is made by
        // onVisibleChange. Ticks are delivered on the main thread.
        Observable.interval(15, 15, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        super.onSubscribe(disposable);
                        // Saving the subscription here gives onVisibleChange something to dispose
                        // when the fragment is hidden.
                        HoldRecordFragment.this.disposable = disposable;
                    }

                    public void onTick(Long aLong) {
                        super.onNext(aLong);
                        assetsModel.loadAssets();
                    }

                    @Override
                    public void onNext(Object o) {
                        // Each interval value is forwarded to onTick, which triggers another asset
                        // load.
                        onTick((Long) o);
                    }
                });
    }
}
