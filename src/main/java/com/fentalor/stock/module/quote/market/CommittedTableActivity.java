/*
 * Screen listing IpoDelivered entries with company name, date and status in rows bound to
 * committedList. It has a sort header, pull-to-refresh, load-more and a message button in the
 * title bar. Refresh, retry and every header change reset page to 1 and clear the no-more flag
 * before calling loadData. The message button opens the message center for a logged-in user and
 * otherwise opens login first, then the center if login succeeds.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.views.LandTitleContainer;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.module.user.MessageCenterActivity;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.ipo.response.IpoDelivered;
import com.yx.basic.utils.Utils;

import app.fcm.MessageBadgeManager;

import message.MessageReadManager;

import java.util.ArrayList;
import java.util.List;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * 已递表
 */
@Deprecated
public class CommittedTableActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener, LandTitleContainer.TitleStateListener {

    private TitleBar           titleBar;
    private StateLayout        stateLayout;
    private SmartRefreshLayout refreshLayout;
    private LandTitleContainer titleContainer;
    private RecyclerView       recyclerView;

    /**
     * Set back to 1 by refreshList, which refresh, retry and header changes all use.
     */
    private int  page = 1;
    private List committedList = new ArrayList();
    private SlimAdapter adapter;
    /**
     * apply_date is the only value assigned here, both as the default and for header state 0.
     */
    private String sortField = "apply_date";
    /**
     * Here header order 2 means descending and any other order means ascending.
     */
    private boolean sortAscending = true; //升序还是降序
    /**
     * Required; an empty extra closes the screen.
     */
    private String  market;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_committed_table;
    }

    @Override
    protected void initBaseData() {
        super.initBaseData();


        // Passes the msg_ecm_ key to the read manager each time the screen's data is set up.
        MessageReadManager.getInstance().markRead("msg_ecm_");
        market = getIntent().getStringExtra("market");
        if (TextUtils.isEmpty(market)){
            this.finish();
        }

    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        initTitleBar();
        recyclerView = findViewById(R.id.mRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new SimpleListDividerDecorator(ContextCompat.getDrawable(this, R.drawable.line_divider), true));
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        stateLayout = findViewById(R.id.layout_state);

        titleContainer = findViewById(R.id.title_container);
        titleContainer.setDoubleStatus(true);
        // The header starts on column 0 with order 1, which onStateChanged would read as
        // apply_date ascending, matching the field defaults.
        titleContainer.reSetChildState(0, 1);
        titleContainer.registerListener();
        // The roc_tv column is disabled and its sort icons removed; onStateChanged removes them
        // again after every change.
        TextView tv = titleContainer.findViewById(R.id.roc_tv);
        tv.setEnabled(false);
        tv.setCompoundDrawables(null, null, null, null);
        titleContainer.setChangeListener(this);

        // Retry shows the loading view first, then runs the same reset as a refresh.
        stateLayout.setOnReloadListener(this::retryLoad);
        adapter = SlimAdapter.create().register(R.layout.item_had_committed, IpoDelivered.class, new SlimInjector<IpoDelivered>() {
            @Override
            public void onInject(IpoDelivered data, IViewInjector injector) {

                injector.text(R.id.name_tv, Utils.rebuildStringWithNoneEmpty(data.getCompanyName()));
                injector.text(R.id.date_tv, Utils.rebuildStringWithNoneEmpty(data.getPubDate()));
                injector.text(R.id.status_tv, Utils.rebuildStringWithNoneEmpty(data.getStatusDesc()));
                TextView bookBt = injector.findViewById(R.id.tv_book);
            }
        }).attachTo(recyclerView);
        // committedList is handed to the adapter that draws the rows.
        adapter.updateData(committedList);
        loadData();
    }

    private void initTitleBar() {
        titleBar = findViewById(R.id.title_bar);

        titleBar.setRightImg(R.drawable.ic_message_black);

        // Bound to the title bar's right view here and unbound from the same view in onDestroy.
        MessageBadgeManager.getInstance().bindBadge(titleBar.getRightView());
        titleBar.getRightView().setOnClickListener(this::onMessageClick);
    }

    private void retryLoad() {
        stateLayout.showLoadingView();
        refreshList();
    }

    private void refreshList() {
        // Does nothing until initBaseView has assigned refreshLayout.
        if (refreshLayout != null) {
            page = 1;
            refreshLayout.setNoMoreData(false);
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageBadgeManager.getInstance().unbindBadge(titleBar.getRightView());
    }


    private void onMessageClick(final View view) {
        if (SingleManager.getUserInfo().isLogin()) {
            MessageCenterActivity.openMessageCenter(this);
        } else {

            // The message center opens only after login returns RESULT_OK; a cancelled login
            // leaves this screen as it was.
            this.startActivityForResult(new Intent(this, LoginActivity.class), CommittedTableActivity::onLoginResult);
        }
    }

    private static void onLoginResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            MessageCenterActivity.openMessageCenter(activity);
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Load-more calls loadData without changing page.
        loadData();
    }

    private void loadData() {
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        refreshList();
    }

    /**
     * A state other than 0 keeps the previous sortField, but the order is still updated and the
     * list restarts at page 1.
     */
    @Override
    public void onStateChanged(int state, int order) {
        switch (state) {
            case 0:
                sortField = "apply_date";
                break;
        }
        sortAscending = order != 2;
        TextView tv = titleContainer.findViewById(R.id.roc_tv);
        tv.setCompoundDrawables(null, null, null, null);
        refreshList();
    }
}
