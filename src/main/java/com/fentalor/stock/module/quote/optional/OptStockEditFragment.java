/*
 * Edits the stocks of one watchlist group: the group's stocks are loaded from the shared
 * optional-stock manager into stockList and shown in a drag-sortable RecyclerView, where the user
 * can select, pin to top, reorder, delete or move stocks to other groups. Order changes are
 * written back with resetStocks and deletions with removeStock, and both are followed by an update
 * of the local list. The group id and an optional preselected stock id come from the arguments
 * built by newInstance and are read in initBaseView before any view is set up.
 */
package com.fentalor.stock.module.quote.optional;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.adapter.OptStockManageAdapter;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.model.optstock.utils.OptSortUtil;
import com.yx.basic.utils.Check;
import com.yx.quote.domainmodel.model.Stock;

import app.stockui.GroupSelectDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import theme.ThemeManager;

public class OptStockEditFragment extends BaseFragment implements OptStockManageAdapter.OptStockManageListener {
    private TextView deleteText;
    private TextView updateGroupView;
    private RecyclerView recyclerView;
    private OptStockManageAdapter manageAdapter;
    /**
     * Raw list of Stock items, cast back to Stock wherever it is read; the same instance is passed
     * to the adapter.
     */
    private ArrayList stockList = new ArrayList();
    private LinearLayout emptyLayout;
    /**
     * Id of the group being edited; group 4 hides the delete button, and ids below 11 pick the
     * delete prompt that mentions all groups.
     */
    public int groupId;
    private TextView selectAllView;
    private RecyclerViewDragDropManager dragDropManager;
    private GroupSelectDialog groupSelectDialog;
    private RecyclerView.Adapter wrappedAdapter;
    /**
     * Id of a stock to preselect and scroll to when the screen opens; may be null.
     */
    private String stockId;

    public static OptStockEditFragment newInstance(int groupId, String code) {
        Bundle bundle = new Bundle();
        bundle.putString("key_stock_id", code);
        bundle.putInt("key_group_id", groupId);
        OptStockEditFragment frag = new OptStockEditFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    protected boolean keepContentView() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_opt_stock_edit_group;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        // Without arguments, groupId stays 0 and stockId stays null.
        Bundle bundle = getArguments();
        if (null != bundle) {
            groupId = bundle.getInt("key_group_id");
            stockId = bundle.getString("key_stock_id");
        }
        initViews(view);
        bindListeners();
    }


    @Override
    protected void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
        // Reloads each time the fragment becomes visible so changes made on other screens show up.
        if (isVisible) {
            reloadStocks();
        }
    }

    @Override
    public void onSelectionChanged() {
        int count = manageAdapter.getHashIdString().size();
        refreshButtons(count);
    }

    @Override
    public void onItemToTop(int position) {
        // Moves the tapped stock to index 0 and saves the whole order, e.g. [A,B,C] with position
        // 2 becomes [C,A,B]. The reload that follows re-sorts when smart sort is on, so the stock
        // may not stay first.
        Stock item = (Stock) stockList.remove(position);
        stockList.add(0, item);
        SingleManager.getOptStockManager().resetStocks(groupId, stockList);
        reloadStocks();
        Tip.showErrorToast(String.format(getResources().getString(R.string.stock_toTop), item.getName()));
    }

    private void toggleSelectAll(View v) {
        int selectCount = manageAdapter.getHashIdString().size();
        // Anything short of a full selection selects all, e.g. 3 of 5 selected selects all 5,
        // while 5 of 5 clears the selection.
        if (selectCount != manageAdapter.getItemCount()) {
            manageAdapter.selectAll();
        } else {
            manageAdapter.clearSelection();
        }
    }

    private void refreshButtons(int selectCount) {
        // The selectCount > 0 check keeps an empty list, where 0 equals the item count, from
        // showing as all selected.
        selectAllView.setSelected(selectCount == manageAdapter.getItemCount() && selectCount > 0);
        deleteText.setText(ResUtils.formatStringFromTop(R.string.optionalStockManager_deleteWithNumber, selectCount));
        updateGroupView.setText(ResUtils.formatStringFromTop(R.string.add_to_group_unit, selectCount));
        deleteText.setEnabled(selectCount > 0);
        updateGroupView.setEnabled(selectCount > 0);
    }

    private void initViews(View view) {
        emptyLayout = view.findViewById(R.id.empty_layout);
        recyclerView = view.findViewById(R.id.recycler_view);
        selectAllView = view.findViewById(R.id.tv_all);
        // The drag manager wraps the adapter, and the wrapped adapter is the one given to the
        // RecyclerView; the manager is attached only after the adapter is set.
        dragDropManager = new RecyclerViewDragDropManager();
        manageAdapter = new OptStockManageAdapter(mActivity, stockList, this);
        wrappedAdapter = dragDropManager.createWrappedAdapter(manageAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(wrappedAdapter);
        recyclerView.addItemDecoration(new SimpleListDividerDecorator(ThemeManager.getDrawable(mActivity, R.drawable.line_divider), true));
        dragDropManager.attachRecyclerView(recyclerView);
        deleteText = view.findViewById(R.id.delete);
        deleteText.setVisibility(groupId == 4 ? View.INVISIBLE : View.VISIBLE);
        updateGroupView = view.findViewById(R.id.tv_update_group);
        if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_CUSTOM)) {
            updateGroupView.setVisibility(View.INVISIBLE);
        } else {
            updateGroupView.setVisibility(View.VISIBLE);
        }
        // A preselected stock counts as exactly one selection for the button labels.
        if (!Check.isEmpty(stockId)) {
            manageAdapter.setSelectedStock(stockId);
            refreshButtons(1);
        } else {
            refreshButtons(0);
        }
        // reloadStocks needs emptyLayout and manageAdapter, so it runs only after both are
        // assigned above.
        reloadStocks();
        // Finds the index of the preselected stock; position stays 0 when it is absent or already
        // first, and then no scroll is done.
        int position = 0;
        for (int i = 0; i < stockList.size(); i++) {
            if (TextUtils.equals(((Stock) stockList.get(i)).getId(), stockId)) {
                position = i;
                break;
            }
        }
        if (position > 0) {
            recyclerView.scrollToPosition(position);
        }
    }

    private void bindListeners() {
        selectAllView.setOnClickListener(v -> toggleSelectAll(v));
        updateGroupView.setOnClickListener(v -> {
            onAddToGroupClick(v);
        });
        deleteText.setOnClickListener(v -> showDeleteConfirm(v));
        dragDropManager.setOnItemDragEventListener(new RecyclerViewDragDropManager.OnItemDragEventListener() {
            @Override
            public void onItemDragMoveDistanceUpdated(int fromGroup, int fromChild) {
            }

            @Override
            public void onItemDragPositionChanged(int fromGroup, int fromChild) {

            }

            @Override
            public void onItemDragStarted(int fromGroup) {
            }

            @Override
            public void onItemDragFinished(int fromGroup, int fromChild, boolean isUpdate) {
                // Once a drop ends, the list is re-sorted if smart sort is on, and a copy of it is
                // saved as the group's new order.
                sortStockList();
                List cache = new ArrayList();
                cache.addAll(stockList);
                SingleManager.getOptStockManager().resetStocks(groupId, cache);
            }
        });
    }

    private void showDeleteConfirm(View v) {
        // Confirm runs finishDelete; cancel does nothing.
        Tip.showBasicDialog(mActivity, "", getString(groupId < 11 ? R.string.tips_for_delete_stock_from_all_group : R.string.tip_for_delete_optional_stock), getString(R.string.confirm), () -> {
            finishDelete();
        }, getString(R.string.cancel), () -> {
            onCancelDelete();
        }, true);
    }

    /**
     * Walks stockList in display order, keeps stocks whose id is selected and stops once as many
     * as there are selected ids have been found, then reverses them. Example: list [A,B,C,D] with
     * B and D selected gives [B,D], returned as [D,B]. Id matching here is case-sensitive.
     */
    private List getSelectedStocks() {
        List data = new ArrayList();
        for (Stock optStock : (ArrayList<Stock>) stockList) {
            if (!manageAdapter.getHashIdString().contains(optStock.getId())) {
                continue;
            }
            data.add(optStock);
            if (data.size() >= manageAdapter.getHashIdString().size()) {
                break;
            }
        }
        Collections.reverse(data);
        return data;
    }

    private void onAddToGroupClick(View v) {
        // Moving stocks between groups needs a logged-in user; otherwise a login prompt is shown
        // and nothing else happens.
        if (!SingleManager.getUserInfo().isLogin()) {
            Tip.showBasicDialog(mActivity, "", getString(R.string.pls_login), getString(R.string.login), () -> {
                goToLogin();
            }, getString(R.string.next_time), () -> {
                onLoginCancel();
            }, true);
            return;
        }
        // The dialog is built on first use and reused after that.
        if (groupSelectDialog == null) {
            groupSelectDialog = new GroupSelectDialog((BaseActivity) mActivity, null);
        }
        groupSelectDialog.show(getSelectedStocks(), groupId);
    }

    /**
     * 跳转到登录页，登录成功后关闭当前页面
     */
    private void goToLogin() {
        ((BaseActivity) mActivity).startActivityForResult(new Intent(mActivity, LoginActivity.class), (activity, requestCode, resultCode, data) -> {
            onLoginResult(activity, requestCode, resultCode, data);
        });
    }

    /**
     * Closes the hosting activity only when login returns RESULT_OK; the request code and data are
     * not used.
     */
    private static void onLoginResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            activity.finish();
        }
    }

    private void onLoginCancel() {
    }

    /**
     * After removal, the delete label drops its count and is disabled, and the adapter's selection
     * is cleared.
     */
    private void finishDelete() {
        deleteSelectedStocks();
        deleteText.setText(R.string.optionalStockManager_delete);
        deleteText.setEnabled(false);
        manageAdapter.clearSelection();
    }

    private void onCancelDelete() {
    }

    private void deleteSelectedStocks() {
        // Each selected id is matched case-insensitively, removed from the manager's group and
        // then from the local list; ids with no matching stock are skipped.
        for (String id : (ArrayList<String>) manageAdapter.getHashIdString()) {
            Stock optStock = findStockById(id);
            if (null == optStock) {
                continue;
            }
            SingleManager.getOptStockManager().removeStock(groupId, optStock);
            stockList.remove(optStock);
        }
        // The success toast is shown even if no stock matched.
        Tip.showToastRes(R.string.delete_success);
    }

    /**
     * Returns the first stock whose id equals the given id ignoring case, or null. The id must be
     * non-null because toLowerCase is called on it.
     */
    private Stock findStockById(String id) {
        Stock edit = null;
        for (Stock optStock : (ArrayList<Stock>) stockList) {
            if (TextUtils.equals(optStock.getId().toLowerCase(), id.toLowerCase())) {
                edit = optStock;
                break;
            }
        }
        return edit;
    }

    private void reloadStocks() {
        // Replaces the list contents with the manager's current stocks for the group, sorts them,
        // refreshes the adapter and shows the empty layout only when no stocks remain.
        stockList.clear();
        stockList.addAll(SingleManager.getOptStockManager().getStocks(groupId));
        sortStockList();
        manageAdapter.notifyDataSetChanged();
        emptyLayout.setVisibility(stockList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void sortStockList() {
        // With smart sort off, the manager's order is kept as is; with it on, stocks are ordered
        // by market using a stable sort, so stocks that compare equal keep their stored order.
        if (SingleManager.getOptStockManager().isSmartSort()) {
            Collections.sort(stockList, (Comparator<Stock>) (stock1, stock2) -> {
                return OptSortUtil.sortByMarket(stock1, stock2);
            });
        }
    }
}
