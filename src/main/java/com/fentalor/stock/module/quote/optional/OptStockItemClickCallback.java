package com.fentalor.stock.module.quote.optional;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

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
 * Handles list gestures for one fragment and reads and writes its state through this$0.
 */
class OptStockItemClickCallback implements RecyclerClickListener.ItemClickCallback {
    final OptStockFragment this$0;

    OptStockItemClickCallback(OptStockFragment optStockFragment) {
        this.this$0 = optStockFragment;
    }

    private static void doNothing() {
    }

    public static Unit handleDetailResult(OptStockItemClickCallback callback, Boolean result) {
        return callback.onDetailResult(result);
    }

    private void enableRefresh(Object dismiss) {
        this.this$0.refreshLayout.setEnableRefresh(true);
    }

    private void onPopupMenuItemSelected(int index) {
        // Every menu action works on selectedPosition, which onItemLongClick sets before the menu
        // opens.
        switch (index) {
            case 0:
                OptStockFragment.invokeMoveStockToTop(this.this$0);
                return;
            case 1:
                OptStockFragment.invokeConfirmDeleteStock(this.this$0);
                return;
            case 2:
                if (SingleManager.getUserInfo().isLogin()) {
                    // The group dialog is built once and reused; its callback reloads the list.
                    if (null == this.this$0.stockPresenter) {
                        OptStockFragment optStockFragment = this.this$0;
                        optStockFragment.stockPresenter = new GroupSelectDialog((RxAppCompatActivity) optStockFragment.mActivity, stock -> onStockActionDone(stock));
                    }
                    this.this$0.stockPresenter.show(this.this$0.stockAdapter.getStock(this.this$0.selectedPosition));
                    return;
                }
                // When not logged in, offers login; the "next time" choice does nothing.
                Tip.showBasicDialog(this.this$0.getActivity(), "", this.this$0.requireActivity().getString(R.string.pls_login), this.this$0.getActivity().getString(R.string.login), () -> openLogin(), this.this$0.getActivity().getString(R.string.next_time), () -> doNothing(), true);
                return;
            case 3:
                OptStockEditActivity.startWithStockAndGroup(this.this$0.getActivity(), this.this$0.stockAdapter.getStock(this.this$0.selectedPosition).getId(), this.this$0.groupName, this.this$0.groupId);
                return;
            default:
                return;
        }
    }

    private static Boolean isNotOtcFund(Stock stock) {
        return !stock.isOtcFundStock();
    }

    private void onStockActionDone(Stock stock) {
        this.this$0.loadData();
    }

    private void openLogin() {
        LoginActivity.start(this.this$0.getActivity());
    }

    public static Boolean acceptStock(Stock stock) {
        return isNotOtcFund(stock);
    }

    private Unit onDetailResult(Boolean result) {
        // The detail page's Boolean result is passed on as isAuto for reloading user data; null is
        // returned.
        OptStockFragment.invokeFetchUserData(this.this$0, result);
        return null;
    }

    @Override
    public void onItemClick(View view, int position) {
        Stock stock = (Stock) this.this$0.stockList.get(position);
        if (stock.isOtcFundStock()) {
            CommonWebViewActivity.start(this.this$0.mActivity, "",
                    HttpDomainPath.buildWebUrl("/hqzx/market/fund.html#/detail/" + stock.getCode()));
        } else {
            // OTC funds are filtered out, so the index comes from the filtered list, not from
            // position. For example, tapping B in [fund, A, B] (position 2) opens index 1 of [A,
            // B].
            List list = CollectionUtils.filter(this.this$0.stockList, item -> acceptStock((Stock) item));
            StockQuoteNavigator.openStockDetail(this.this$0.mActivity, list, list.indexOf(stock),
                    result -> handleDetailResult(this, (Boolean) result));
        }
    }

    @Override
    public void onDataChanged() {
        // Order: refresh the group, set the display mode, then sort.
        this.this$0.requestGroupRefresh();
        this.this$0.stockAdapter.setDisplayMode(this.this$0.sortType);
        this.this$0.applySort();
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // Stored before the checks, so even a long press that opens no menu updates
        // selectedPosition.
        this.this$0.selectedPosition = position;
        // The menu opens only while refresh is idle and the list is not in sort mode.
        if (this.this$0.refreshLayout.getState() != RefreshState.None) {
            return;
        }
        if (this.this$0.sortOrder != 0) {
            return;
        }
        // Pull-to-refresh stays off while the menu is open; the dismiss listener turns it back on.
        this.this$0.refreshLayout.setEnableRefresh(false);
        // The popup and its listeners are created once and reused.
        if (this.this$0.loadingView == null) {
            OptStockFragment fragment = this.this$0;
            fragment.loadingView = new StockPopupMenu(fragment.mActivity, index -> onPopupMenuItemSelected(index), false);
            this.this$0.loadingView.setOnDismissListener(dismiss -> enableRefresh(dismiss));
        }
        // Offsets the menu 21 dp to the right of the stock name, and upward by the name's height
        // plus 52 dp.
        this.this$0.loadingView.showAsDropDown(view.findViewById(R.id.stock_name), UIUtil.dip2px(21.0f), (-view.findViewById(R.id.stock_name).getHeight()) - UIUtil.dip2px(52.0f), 1);
    }

    @Override
    public void onSearchClick() {
        Intent intent = new Intent(this.this$0.mActivity, SearchActivity.class);
        intent.putExtra("group_id", this.this$0.groupId);
        intent.putExtra("group_name", this.this$0.groupName);
        this.this$0.mActivity.startActivity(intent);
    }

    @Override
    public void onPopupDismiss() {
        PopupWindow popup = this.this$0.loadingView;
        // Dismisses the menu if it exists, then lets the fragment react.
        if (null != popup) {
            popup.dismiss();
        }
        this.this$0.onDataChanged();
    }

    @Override
    public void onPictureSearchClick() {
        PictureToLoadStockActivity.start(this.this$0.mActivity);
    }
}
