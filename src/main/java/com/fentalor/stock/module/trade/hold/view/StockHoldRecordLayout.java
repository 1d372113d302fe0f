/*
 * Shows one account's holdings as a sortable table built on CommonHoldRecordLayout. setData copies
 * the card's HoldInfo rows into the base's data list and records the hide flag. A title tap stores
 * the column and the direction in the base. Both paths end in showSorted, which refills the base's
 * sort list from the data, sorts it and has the adapter refresh with the current masking. onAction
 * routes the adapter's row actions to order, detail, trading and share screens.
 */
package com.fentalor.stock.module.trade.hold.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.share.hold.ShareHoldStockDialog;
import com.fentalor.stock.module.trade.TradeOrderActivity;
import com.fentalor.stock.module.trade.api.response.AssetsResponse;
import com.fentalor.stock.module.trade.api.response.HoldInfo;
import com.fentalor.stock.module.trade.hold.adapter.HoldRecordAdapter;
import com.fentalor.stock.module.trade.hold.model.AssetAccount;
import com.fentalor.stock.module.trade.order.OrderDetailSimpleActivity;
import com.fentalor.stock.views.hvscroll.HVSRecyclerAdapter;
import com.yx.basic.common.SingleManager;
import com.yx.quote.domainmodel.model.Stock;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tradeconfig.TradeConfig;

/**
 * The holdings of one account card on the assets page, under the sortable column titles. Columns
 * 0-7 are the titles in order (4, the currency, is never sorted); 8 is the name.
 */
public class StockHoldRecordLayout extends CommonHoldRecordLayout {

    public StockHoldRecordLayout(Context context) {
        this(context, null);
    }

    public StockHoldRecordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSortEnable(true);
    }

    /** Runs in the base constructor: the rows shown are the base's sorted copy, their actions joined as HoldRecordFragment joins them. */
    @SuppressWarnings("unchecked")
    @Override
    public HVSRecyclerAdapter<Object> getHVSAdapter() {
        // The adapter is given the sort list itself, so showSorted refills that same list in
        // place.
        HoldRecordAdapter adapter = new HoldRecordAdapter(getContext(), getSortDatas());
        adapter.setListener(this::onAction);
        return adapter;
    }

    /** A row's action: 1 the stock's orders, 2 its detail, 3 a take-profit condition order, 4 buy, 5 sell, 7 share. */
    private void onAction(Object data, int action) {
        // Rows other than HoldInfo have no actions.
        if (!(data instanceof HoldInfo)) {
            return;
        }
        HoldInfo info = (HoldInfo) data;
        Stock stock = Stock.newStock(info.getStockMarket(), info.getSymbol());
        if (action == 1) {
            OrderDetailSimpleActivity.Companion.start(getContext(), stock, info.getSymbolName());
        } else if (action == 2) {
            StockDetailActivity.startActivity(getContext(), stock);
        } else if (action == 3) {
            TradeConfig config = new TradeConfig();
            config.setMarket(stock.getMarket());
            config.setCode(stock.getCode());
            // The take-profit order is preset as a limit ("LMT") order.
            config.setOrderType("LMT");
            TradeConfig.AccountRuleInfo rule = new TradeConfig.AccountRuleInfo();
            // Uses condition type "33" when the feature strategy supports it for this market, and
            // "43" otherwise.
            rule.setConditionType(SingleManager.getFeatureStrategy().isSupportConditionOrder(stock.getMarket(), "33") ? "33" : "43");
            config.setRuleInfo(rule);
            // This flow uses action type 0; buy and sell use 1 and 2.
            TradeOrderActivity.Companion.launchWithActionType(getContext(), stock, 0, config);
        } else if (action == 4 || action == 5) {
            TradeOrderActivity.Companion.launchWithActionType(getContext(), stock, action == 4 ? 1 : 2, null);
        } else if (action == 7) {
            ShareHoldStockDialog dialog = new ShareHoldStockDialog();
            dialog.setHoldInfo(info);
            dialog.showDialog(getContext());
        }
    }

    /** Shows the holdings of the account's latest card; hidden masks the amounts. */
    public void setData(AssetAccount account, boolean hidden) {
        // Cleared first, so an account with no card or no holdings shows an empty table.
        getDatas().clear();
        AssetsResponse.HoldAssetRespVO card = account.getHoldAsset();
        if (card != null && card.getHoldInfos() != null) {
            getDatas().addAll(card.getHoldInfos());
        }
        setHide(hidden);
        showSorted();
    }

    /** A title tap: state 1 sorts the column descending, 2 ascending, 0 restores the order. */
    @Override
    public void onStateChanged(int index, int state) {
        setSortType(index);
        setCurrentSort(state);
        showSorted();
    }

    private void showSorted() {
        List<HoldInfo> rows = getSortDatas();
        rows.clear();
        // Rebuilt from the unsorted data every time, so state 0 shows the server's order.
        rows.addAll(getDatas());
        int column = getSortType();
        // A column below 0 means none is chosen; column 4 is left in data order.
        if (getCurrentSort() != 0 && column >= 0 && column != 4) {
            // Names compare as strings, with null treated as empty; other columns compare by
            // sortValue. For example, market values 5, null and 12 sort descending (state 1) as
            // 12, 5, null, since null counts as 0.
            Comparator<HoldInfo> comparator = column == 8
                    ? Comparator.comparing(h -> h.getSymbolName() == null ? "" : h.getSymbolName())
                    : Comparator.comparingDouble(h -> sortValue(h, column));
            // Collections.sort is stable, so rows with equal values keep the server's order.
            Collections.sort(rows, getCurrentSort() == 1 ? comparator.reversed() : comparator);
        }
        // This is the adapter that getHVSAdapter created.
        HoldRecordAdapter adapter = (HoldRecordAdapter) getViewBinding().recyclerView.getAdapter();
        adapter.setMasked(isHide());
        adapter.refreshData();
    }

    /** The value a column shows; a missing one counts as 0. */
    private static double sortValue(HoldInfo h, int column) {
        Double value;
        switch (column) {
            case 0: value = h.getMarketValue(); break;
            case 1: value = h.getCurrentAmount(); break;
            case 2: value = parse(h.getLatestPrice()); break;
            case 3: value = h.getCostPrice(); break;
            case 5: value = h.getTodayProfitLocal(); break;
            case 6: value = h.getHoldingBalance(); break;
            // Column 7, and any other index not listed, sorts by the market-value percentage.
            default: value = h.getMarketValuePercentLocal(); break;
        }
        return value == null ? 0 : value;
    }

    private static Double parse(String text) {
        try {
            // Thousands separators are removed before parsing, so "1,234.50" becomes 1234.5; text
            // that still fails to parse counts as missing.
            return TextUtils.isEmpty(text) ? null : Double.valueOf(text.replace(",", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
