/*
 * Turns gestures on one OptStockFragment's list into actions. A tap opens a stock page, and a long
 * press opens a popup menu whose four choices move the stock to the top, delete it, add it to a
 * group or edit it. The callback works on the fragment's package-visible fields (stockList,
 * selectedPosition, refreshLayout, stockPopupMenu, groupSelectDialog) and reaches the fragment's
 * private actions through its static invoke methods. onItemLongClick records selectedPosition, and
 * the menu actions read that value later, after the user picks an item.
 */
package com.fentalor.stock.module.quote.optional;

import android.content.Intent;
import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.util.RecyclerClickListener;
import com.fentalor.stock.module.quote.optional.views.StockPopupMenu;
import com.fentalor.stock.module.quote.search.PictureToLoadStockActivity;
import com.fentalor.stock.module.quote.search.SearchActivity;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.StockQuoteNavigator;
import com.fentalor.stock.utils.tip.Tip;
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.UIUtil;
import com.yx.quote.domainmodel.model.Stock;

import app.stockui.GroupSelectDialog;

import java.util.List;

import com.scwang.smartrefresh.layout.constant.RefreshState;

import collection.CollectionUtils;

import kotlin.Unit;

/**
 * Handles list gestures for one fragment and reads and writes its state through fragment.
 */
class OptStockItemClickCallback implements RecyclerClickListener.ItemClickCallback {
    final OptStockFragment fragment;

    OptStockItemClickCallback(OptStockFragment fragment) {
        this.fragment = fragment;
    }

    private static void doNothing() {
    }

    /**
     * The boolean result from the stock detail screen is passed on as the isAuto flag of the
     * fragment's user-info fetch.
     */
    public static Unit handleDetailResult(OptStockItemClickCallback callback, Boolean result) {
        return callback.onDetailResult(result);
    }

    /**
     * Runs when the popup menu closes and turns pull-to-refresh back on after onItemLongClick
     * turned it off.
     */
    private void enableRefresh(Object dismiss) {
        this.fragment.refreshLayout.setEnableRefresh(true);
    }

    private void onPopupMenuItemSelected(int index) {
        // Menu index 0 moves the stock to the top, 1 asks before deleting it, 2 adds it to a group
        // and 3 opens the edit screen; any other index does nothing.
        switch (index) {
            case 0:
                OptStockFragment.invokeMoveStockToTop(this.fragment);
                return;
            case 1:
                OptStockFragment.invokeConfirmDeleteStock(this.fragment);
                return;
            case 2:
                if (SingleManager.getUserInfo().isLogin()) {
                    // The group dialog is built once per fragment and reused, and its callback
                    // reloads the list after a stock is added to a group. Logged-out users get a
                    // login prompt instead.
                    if (null == this.fragment.groupSelectDialog) {
                        this.fragment.groupSelectDialog = new GroupSelectDialog((RxAppCompatActivity) this.fragment.mActivity, stock -> onStockActionDone(stock));
                    }
                    this.fragment.groupSelectDialog.show(this.fragment.stockAdapter.getStock(this.fragment.selectedPosition));
                    return;
                }
                Tip.showBasicDialog(this.fragment.getActivity(), "", this.fragment.requireActivity().getString(R.string.pls_login), this.fragment.getActivity().getString(R.string.login), () -> openLogin(), this.fragment.getActivity().getString(R.string.next_time), () -> doNothing(), true);
                return;
            case 3:
                OptStockEditActivity.startWithStockAndGroup(this.fragment.getActivity(), this.fragment.stockAdapter.getStock(this.fragment.selectedPosition).getId(), this.fragment.groupName, this.fragment.groupId);
                return;
            default:
                return;
        }
    }

    private static Boolean isNotOtcFund(Stock stock) {
        return !stock.isOtcFundStock();
    }

    private void onStockActionDone(Stock stock) {
        this.fragment.loadData();
    }

    private void openLogin() {
        LoginActivity.start(this.fragment.getActivity());
    }

    /**
     * OTC fund stocks open as web pages in onItemClick, so they are left out of the list passed to
     * the detail pager.
     */
    public static Boolean acceptStock(Stock stock) {
        return isNotOtcFund(stock);
    }

    private Unit onDetailResult(Boolean result) {
        OptStockFragment.invokeFetchUserData(this.fragment, result);
        return null;
    }

    @Override
    public void onItemClick(View view, int position) {
        // An OTC fund opens a web page keyed by its code in upper case, used as the ISIN.
        Stock stock = (Stock) this.fragment.stockList.get(position);
        if (stock.isOtcFundStock()) {
            CommonWebViewActivity.start(this.fragment.mActivity, "",
                    HttpDomainPath.buildWebUrl("/hqzx/market/fund.html#/detail/isin=" + stock.getCode().toUpperCase()));
        } else {
            // The index is taken in the filtered list, so it still points at the tapped stock. For
            // example, in [A, fund F, B] a tap on B gives the filtered list [A, B] and index 1.
            List list = CollectionUtils.filter(this.fragment.stockList, item -> acceptStock((Stock) item));
            StockQuoteNavigator.openStockDetail(this.fragment.mActivity, list, list.indexOf(stock),
                    result -> handleDetailResult(this, (Boolean) result));
        }
    }

    @Override
    public void onDataChanged() {
        this.fragment.requestGroupRefresh();
        this.fragment.stockAdapter.setDisplayMode(this.fragment.sortType);
        this.fragment.applySort();
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // selectedPosition is set before the checks, so it changes even when no menu opens. The
        // menu is offered only while refresh is idle and the list is not sorted.
        this.fragment.selectedPosition = position;
        if (this.fragment.refreshLayout.getState() != RefreshState.None) {
            return;
        }
        if (this.fragment.sortOrder != 0) {
            return;
        }
        // Pull-to-refresh stays off while the menu is open; the dismiss listener turns it back on.
        this.fragment.refreshLayout.setEnableRefresh(false);
        if (this.fragment.stockPopupMenu == null) {
            this.fragment.stockPopupMenu = new StockPopupMenu(this.fragment.mActivity, index -> onPopupMenuItemSelected(index), false);
            this.fragment.stockPopupMenu.setOnDismissListener(dismiss -> enableRefresh(dismiss));
        }
        // The menu is anchored to the row's stock name, 21 dp to the right and raised by the
        // name's height plus 52 dp.
        this.fragment.stockPopupMenu.showAsDropDown(view.findViewById(R.id.stock_name), UIUtil.dip2px(21.0f), (-view.findViewById(R.id.stock_name).getHeight()) - UIUtil.dip2px(52.0f), 1);
    }

    @Override
    public void onSearchClick() {
        Intent intent = new Intent(this.fragment.mActivity, SearchActivity.class);
        // Uses the same extra keys as OptStockFragment.newInstance, so the search screen receives
        // the current group.
        intent.putExtra("group_id", this.fragment.groupId);
        intent.putExtra("group_name", this.fragment.groupName);
        this.fragment.mActivity.startActivity(intent);
    }

    @Override
    public void onPopupDismiss() {
        if (null != this.fragment.stockPopupMenu) {
            this.fragment.stockPopupMenu.dismiss();
        }
        this.fragment.onDataChanged();
    }

    @Override
    public void onPictureSearchClick() {
        PictureToLoadStockActivity.start(this.fragment.mActivity);
    }
}
