/*
 * Base fragment for a watchlist page: it holds the stock list, its adapter and the sort menu, and
 * keeps sort field, order and type in step with OptStockSortManager. Group name and id come from
 * the arguments, and the starting sort comes from the manager's saved values. When the menu
 * changes the sort, the new values are saved through the manager; onSortChanged, as the registered
 * listener, then updates the menu and, when the page is showing, re-sorts or reloads through
 * applySort. Subclasses supply loadData. List-mode and name/code-mode events arrive through RxBus
 * and the shared icon result through LiveData, and each only touches the adapter when the value
 * actually changes.
 */
package com.fentalor.stock.module.quote.optional;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.adapter.OptStockAdapter;
import com.fentalor.stock.module.quote.optional.views.OptStockMenu;
import com.fentalor.stock.module.quote.optional.views.StockPopupMenu;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.utils.tip.Tip;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.optstock.OptListAction;
import com.yx.basic.model.optstock.utils.OptSortUtil;

import com.trello.rxlifecycle4.android.FragmentEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.ObservableEmitter;

import app.stockui.OptStockSortManager;
import app.stockui.OptStockSortManager.SortChangeListener;
import app.stockui.GroupSelectDialog;

import java.util.ArrayList;
import java.util.List;

import app.ui.event.OptListModeChangeEvent;
import app.ui.event.OptListNameCodeModeEvent;

public abstract class BaseOptStockFragment extends BaseFragment implements SortChangeListener {

    protected SmartRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    /**
     * A raw list that the subclass fills; applySort hands it straight to OptSortUtil together with
     * the current sort values.
     */
    protected List stockList = new ArrayList<>();
    protected OptStockAdapter stockAdapter;
    protected int selectedPosition = -1;
    protected OptStockMenu stockMenu;
    protected StockPopupMenu stockPopupMenu;
    protected GroupSelectDialog groupSelectDialog;
    /**
     * Read once when the fragment is created; later changes arrive only through onListModeChanged.
     */
    protected int listMode = OptListAction.getOptListMode();

    protected int nameCodeMode = OptListAction.getOptListNameCodeMode();

    protected int sortField;
    protected int sortOrder;
    public int groupId;
    protected int sortType;
    protected String groupName;
    protected ObservableEmitter emitter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_optional_stock;
    }

    @Override
    protected void getBundleData() {
        super.getBundleData();

        Bundle bundle = getArguments();
        // With no arguments, groupName stays null and groupId stays 0; a missing group_id key also
        // yields 0.
        if (bundle != null) {
            groupName = bundle.getString("group_name");
            groupId = bundle.getInt("group_id");
        }


        // Sort state always starts from the manager's saved values rather than from the arguments.
        sortField = OptStockSortManager.getInstance().getSavedSortField();
        sortOrder = OptStockSortManager.getInstance().getSavedSortOrder();
        sortType = OptStockSortManager.getInstance().getSavedSortType();
    }

    @Override
    public void onSortChanged(int field, int order, int type) {
        this.sortField = field;
        this.sortOrder = order;
        this.sortType = type;

        // The menu is updated even when the page is hidden, but the adapter mode and sort are
        // applied only while isShowing() is true.
        stockMenu.setSortLike(sortField, sortOrder, sortType);
        if (isShowing()) {
            // 更新排序和列表配置
            stockAdapter.setDisplayMode(sortType);
            applySort();
        }
    }

    //更新股票icon
    private void updateStockIcons(List stocksIconResult) {
        if (stockAdapter == null) {
            return;
        }
        stockAdapter.setStockIcons(stocksIconResult);
    }

    protected void applySort() {
        // 0: no sort order, reload the list in its original order
        if (sortOrder == 0) {
            loadData();
        } else {
            // Any non-zero order sorts the current list for this groupId and redraws every row;
            // loadData is not called.
            OptSortUtil.sortStockByRankIndex(stockList, sortOrder, sortField,groupId);
            stockAdapter.notifyDataSetChanged();
        }
    }

    protected abstract void loadData();

    @Override
    protected boolean keepContentView() {
        return true;
    }


    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        //添加排序监听
        OptStockSortManager.getInstance().addListener(this);
        //排序菜单
        stockMenu = view.findViewById(R.id.opt_stock_menu);
        setupMenu();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the addListener call in initBaseView, so the manager stops
        // calling back into this fragment after it is destroyed.
        OptStockSortManager.getInstance().removeListener(this);
    }

    protected void onDataChanged() {

    }

    private void setupMenu() {
        //设置内容
        stockMenu.setSortLike(sortField, sortOrder, sortType);
        // Menu actions come back through this callback; the sort handlers here only change the
        // fields and save them, and the list itself is re-sorted in the listener method
        // onSortChanged when that runs.
        stockMenu.setMenuCallback(new OptStockMenu.MenuCallback() {
            @Override
            public void onSortChanged(int field, int order, int type) {
                BaseOptStockFragment.this.sortField = field;
                BaseOptStockFragment.this.sortOrder = order;
                BaseOptStockFragment.this.sortType = type;
                OptStockSortManager.getInstance().saveSort(sortField, sortOrder, sortType);
            }

            @Override
            public void onSortReset() {
                //如果当前有设置的排序，则重置自选股列表
                if (sortField != 0) {
                    // With a field chosen, a reset goes back to field 0 with order 2 and does not
                    // step the order cycle below.
                    sortField = 0;
                    sortOrder = 2;
                    OptStockSortManager.getInstance().saveSort(sortField, sortOrder, sortType);
                } else {
                    //重置升降序: 0 -> 2 -> 1 -> 0
                    if (sortOrder == 0) {
                        sortOrder = 2;
                    } else if (sortOrder == 2) {
                        sortOrder = 1;
                    } else {
                        sortOrder = 0;
                    }
                    //保存
                    OptStockSortManager.getInstance().saveSort(sortField, sortOrder, sortType);
                }
            }

            @Override
            public void onSyncOrder() {
                syncGroupOrder();
            }

            @Override
            public void onRefresh() {
                BaseOptStockFragment.this.onRefresh();
            }

            @Override
            public void onOpenLandscape() {
                startActivity(new Intent(getActivity(), OptStockListLandActivity.class)
                        .putExtra("group_name", groupName)
                        .putExtra("group_id", groupId));
            }

            @Override
            public void onEditClick() {
                // A signed-out user gets a dialog whose confirm action opens login; choosing the
                // later option passes a null action.
                if (!SingleManager.getUserInfo().isLogin()) {
                    Tip.showBasicDialog(getActivity(), "",
                            mActivity.getString(R.string.pls_login),
                            mActivity.getString(R.string.login), this::launchLogin,
                            mActivity.getString(R.string.next_time), null, true);

                } else {
                    OptStockEditActivity.startEdit(mActivity);
                }
            }

            @Override
            public void onListModeSelected(int listMode) {
                OptStockSortManager.getInstance().setDisplayMode(listMode);
            }

            private void launchLogin() {
                // The login screen is started through BaseActivity's callback form of
                // startActivityForResult, so the result is handled in onLoginResult.
                Intent intent = new Intent(mActivity, LoginActivity.class);
                ((BaseActivity) mActivity).startActivityForResult(intent, (activity1, requestCode, resultCode, data)
                        -> onLoginResult(activity1, requestCode, resultCode, data));
            }

            private void onLoginResult(BaseActivity activity1, int requestCode, int resultCode, Intent data) {
                //登录成功之后，跳转编辑页面
                if (SingleManager.getUserInfo().isLogin()) {
                    // Login state is checked again because the user may have left the login screen
                    // without signing in.
                    OptStockEditActivity.startEdit(mActivity);
                }
            }
        });
        stockMenu.setMGroupId(groupId);
    }

    public void onRefresh() {

    }

    private void subscribeEvents() {
        // Observing with the view lifecycle owner ties the icon updates to the fragment's view
        // rather than to the fragment.
        SingleManager.getOptStockManager().getStocksIconResult().observe(getViewLifecycleOwner(), this::updateStockIcons);

        //更新股票展示的模式
        SingleManager.getRxBus().toAutoLifecycleObservable(this, OptListModeChangeEvent.class, FragmentEvent.DESTROY).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<OptListModeChangeEvent>() {
                    @Override
                    public void onNext(OptListModeChangeEvent optListModeChangeEvent) {
                        onListModeChanged(optListModeChangeEvent.getMode());
                    }
                });


        //更新昵称/代码
        SingleManager.getRxBus().toAutoLifecycleObservable(this, OptListNameCodeModeEvent.class, FragmentEvent.DESTROY).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<OptListNameCodeModeEvent>() {
                    @Override
                    public void onNext(OptListNameCodeModeEvent optListNameCodeModeEvent) {
                        setNameCodeMode(optListNameCodeModeEvent.getMode());
                    }
                });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Subscribing here rather than earlier is required because getViewLifecycleOwner() is only
        // available once the view exists.
        subscribeEvents();
    }

    /**
     * 同步组序
     */
    private void syncGroupOrder() {
        //同步组排序
        OptStockSortManager.getInstance().sync();

    }

    protected void requestGroupRefresh() {
        OptStockSortManager.getInstance().refresh();
    }

    @Override
    public void onListModeChanged(int mode) {
        //没有变化
        if (mode == listMode) {
            return;
        }
        // The menu and adapter are updated only when the mode really differs, which avoids a
        // needless adapter refresh on repeated events.
        listMode = mode;
        stockMenu.updateListMode(listMode);
        stockAdapter.setListMode(listMode);
    }

    public void setNameCodeMode(int mode) {
        // Same rule as list mode: an unchanged mode is ignored.
        if (mode == nameCodeMode) return;
        nameCodeMode = mode;
        stockAdapter.setNameCodeMode(mode);
    }

}
