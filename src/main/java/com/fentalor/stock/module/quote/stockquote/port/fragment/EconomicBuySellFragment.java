/*
 * Shows the top brokers buying and selling a stock side by side for a chosen time range, with each
 * row's volumes and bars scaled to the largest volume. Picking a radio button maps it to a range
 * code and starts an RxJava request chain. Each reply is stored in economicResponse, trimmed into
 * buyList and sellList by updateViews, and bound row by row by the adapter. The real-time range
 * (code 0) requests again every 60 seconds while the fragment is visible, and history ranges stop
 * after the first reply. Hiding the fragment disposes the chain, and showing it again restarts the
 * chain only for real time.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.EconomicDetailActivity;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.api.response.EconomicResponse;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.utils.StateLayoutHelper;
import com.fentalor.stock.utils.StockUtils2;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.Stock;

import format.BrokerManager;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import observer.ResponseObserver;

public class EconomicBuySellFragment extends BaseFragment {


    /**
     * Range code sent with each request: 0 for real time, and 1 to 4 for the recent_1, recent_5,
     * recent_20 and recent_60 buttons. It also decides whether polling goes on and which date
     * format the update label uses.
     */
    public int range;
    /**
     * While this is nonzero, updateViews returns at once, so replies are still stored in
     * economicResponse but the rows and labels are not redrawn.
     */
    public int paused = 0;
    private RadioGroup radioGroup;
    private RadioButton realTimeRadio;

    /**
     * Id of the last accepted radio button, -1 until the first choice. It is used to restore the
     * selection when real time is refused and to skip a reload when the same id is reported again.
     */
    private int checkedId = -1;

    private final NewsHttpLoader loader = new NewsHttpLoader();

    /**
     * Number of rows kept on each side, read from KEY_GRADE and 5 when absent. With no arguments
     * at all it stays 0 and no rows are kept.
     */
    private int maxItems;

    /**
     * Subscription of the current request chain, set in onSubscribe; disposing it ends polling.
     */
    private Disposable disposable;

    private StateLayoutHelper stateHelper;

    private SlimAdapter adapter;
    private Stock stock;
    private EconomicResponse economicResponse;

    /**
     * Largest absolute hold volume among the kept rows of both sides, used as the full-width mark
     * for every bar. It is recomputed from zero on each updateViews.
     */
    private long maxHoldVolume;

    private TextView updateTimeText;

    /**
     * Kept buy rows, at most maxItems, refilled in place by updateViews and read by row index in
     * onInject.
     */
    private final ArrayList<EconomicResponse.Economic> buyList = new ArrayList<>();

    /**
     * Kept sell rows; their hold volumes can be negative and are shown and measured as absolute
     * values.
     */
    private final ArrayList<EconomicResponse.Economic> sellList = new ArrayList<>();
    /**
     * 判定当前行情权限
     */
    private boolean hasHkQuotePermission() {
        // Real time is allowed only when the user info reports exactly 3. Any other value sends a
        // tap on the real-time button to the tip dialog instead.
        return SingleManager.getUserInfo().getHKQuotePermission() == 3;
    }

    /**
     * hk 实时行情提示弹层
     */
    private void showRealTimeTip() {
        // Confirm opens the login screen for a user who is not logged in and the HK market quotes
        // page for one who is; cancel only closes the dialog.
        Tip.showBasicDialog(mActivity, "",
                ResUtils.getStringFromTop(R.string.stocks_economic_real_time), ResUtils.getStringFromTop(R.string.to_know), new Tip.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        if (!SingleManager.getUserInfo().isLogin()) {
                            LoginActivity.start(mActivity);
                            return;
                        }
                        StockUtils2.openMarketQuotes(mActivity, "hk");
                    }
                }, ResUtils.getStringFromTop(R.string.cancel), new Tip.CancelCallback() {
            @Override
            public void onCancel() {
            }
        },
                true);
    }

    @Override
    protected void getBundleData() {
        super.getBundleData();
        if (getArguments() != null) {
            stock = getArguments().getParcelable("KEY_STOCK");
            maxItems = getArguments().getInt("KEY_GRADE", 5);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_economic_buy_sell;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        realTimeRadio = view.findViewById(R.id.radio_real_time);

        StateLayout stateLayout = view.findViewById(R.id.state_layout);
        stateHelper = StateLayoutHelper.create(stateLayout);
        TextView emptyText = stateLayout.getEmptyView().findViewById(R.id.tv_empty);
        ResUtils.setTopDrawableFromRes(mActivity, emptyText, R.drawable.ic_broker_empty,
                UIUtil.dip2px(130), UIUtil.dip2px(120));

        updateTimeText = view.findViewById(R.id.update_time_tv);
        radioGroup = view.findViewById(R.id.radio_group);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        // Retrying from the error or empty view shows loading and requests the current range
        // again.
        stateLayout.setOnReloadListener(() -> {
            reload();
        });


        // Rows are bound to whichever of buyList and sellList is longer. Each row reads both lists
        // by index, so past the end of the shorter side it shows "--" and a volume of 0.
        adapter = SlimAdapter.create()
                .register(R.layout.economic_item, new SlimInjector<EconomicResponse.Economic>() {
                    @Override
                    public void onInject(EconomicResponse.Economic data, IViewInjector injector) {
                        int position = injector.getItemPosition();

                        String buyTitle = null;

                        if (buyList != null && position < buyList.size()) {
                            buyTitle = BrokerManager.getInstance().getBrokerName(buyList.get(position).getBrokerCode());
                        }
                        // A missing row, or a broker code the manager has no name for, shows as
                        // "--".
                        if (TextUtils.isEmpty(buyTitle)) {
                            buyTitle = "--";
                        }

                        injector.text(R.id.buy_name_tv, buyTitle);
                        String sellTitle = null;
                        if (sellList != null && injector.getItemPosition() < sellList.size()) {
                            sellTitle = BrokerManager.getInstance().getBrokerName(sellList.get(position).getBrokerCode());
                        }
                        if (TextUtils.isEmpty(sellTitle)) {
                            sellTitle = "--";
                        }
                        injector.text(R.id.sell_name_tv, sellTitle);

                        long buyHoldVolume = 0;

                        if (buyList != null && position < buyList.size()) {
                            buyHoldVolume = buyList.get(position).getHoldVolume();
                        }
                        long sellHoldVolume = 0;
                        if (sellList != null && position < sellList.size()) {
                            // The absolute value lets a negative sell figure draw a positive bar
                            // and appear after the minus sign.
                            sellHoldVolume = Math.abs(sellList.get(position).getHoldVolume());
                        }
                        // Language type 3 shows volumes in thousands and the others in
                        // ten-thousands; for example, 2,500,000 becomes 2500 or 250 before
                        // formatting.
                        if (Global.getAppLangType() == 3) {
                            injector.text(R.id.buy_count_tv, "+"+Utils.reBuildNum(2,(buyHoldVolume * 1.0f) / 1000f));
                            injector.text(R.id.sell_count_tv, "-" + Utils.reBuildNum(2,(sellHoldVolume * 1.0f) / 1000f));
                        } else {
                            injector.text(R.id.buy_count_tv, "+"+Utils.reBuildNum(2,(buyHoldVolume * 1.0f) / 10000f));
                            injector.text(R.id.sell_count_tv, "-" + Utils.reBuildNum(2,(sellHoldVolume * 1.0f) / 10000f));
                        }

                        View buyProgress = injector.findViewById(R.id.buy_progress_bar);
                        View sellProgress = injector.findViewById(R.id.sell_progress_bar);
                        // Widths are the volume's share of maxHoldVolume over a 90dp track,
                        // floored at 1px so small nonzero volumes stay visible. For example,
                        // 250,000 out of a 1,000,000 maximum takes a quarter of dip2px(90). A
                        // volume of zero or less gets width 0 below.
                        final int buyProgressWidth = ((int) Math.max(1, buyHoldVolume * 1.0f / maxHoldVolume * UIUtil.dip2px(90)));
                        final int sellProgressWidth = ((int) Math.max(1, sellHoldVolume * 1.0f / maxHoldVolume * UIUtil.dip2px(90)));
                        buyProgress.getLayoutParams().width = buyHoldVolume > 0 ?
                                buyProgressWidth : 0;
                        sellProgress.getLayoutParams().width = sellHoldVolume > 0 ?
                                sellProgressWidth : 0;

                        // Each side opens the detail screen with its own full list from the reply,
                        // not the trimmed one.
                        injector.findViewById(R.id.economic_buy_container).setOnClickListener(v -> {
                            openBuyDetail(injector, v);
                        });
                        injector.findViewById(R.id.economic_sell_container).setOnClickListener(v -> {
                            openSellDetail(injector, v);
                        });
                    }

                    private void openBuyDetail(IViewInjector injector, View v) {
                        int position = injector.getItemPosition();
                        ArrayList<EconomicResponse.Economic> list = economicResponse == null ? null : economicResponse.getbList();
                        // Taps before any reply, or on rows past the end of that side's list, do
                        // nothing.
                        if (list == null || position < 0 || position > list.size() - 1) {
                            return;
                        }
                        EconomicDetailActivity.start(mActivity, stock, injector.getItemPosition(),
                                list);
                    }

                    private void openSellDetail(IViewInjector injector, View v) {
                        int position = injector.getItemPosition();

                        ArrayList<EconomicResponse.Economic> list = economicResponse == null ? null : economicResponse.getsList();
                        if (list == null || position < 0 || position > list.size() - 1) {
                            return;
                        }

                        EconomicDetailActivity.start(mActivity, stock, injector.getItemPosition(),
                                list);
                    }
                })
                .updateData(buyList)
                .attachTo(recyclerView);
        // This also fires for programmatic check() calls, both the default choice in
        // onVisibleChange and the revert in onRangeChecked.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            onRangeChecked(group, checkedId);
        });
    }


    @Override
    protected void onVisibleChange(boolean visible) {
        super.onVisibleChange(visible);
        if (visible) {
            // On the first show no button is checked yet. Checking the default fires
            // onRangeChecked, which starts the first request. Users with permission start on real
            // time and the others start on the one-day range.
            if (radioGroup.getCheckedRadioButtonId() == -1) {
                radioGroup.check(hasHkQuotePermission() ? R.id.radio_real_time : R.id.radio_recent_1);
            } else if (range == 0) {
                subscribeData(range);
            }
        } else {
            stopPolling();
        }
    }

    private void subscribeData(int range) {
        // Only one chain runs at a time, so the previous one is disposed before a new interval
        // starts.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // The first tick fires at once and then one every 60 seconds, each mapped to a new
        // request; bindToLifecycle ties the chain to the fragment's lifecycle.
        Observable.interval(0, 60, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .flatMap(tick -> requestBrokerList(range, tick))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            economicResponse = (EconomicResponse) response.getData();
                            updateViews();
                        } else {
                            stateHelper.showEmptyView();
                        }
                        // History ranges stop after their first reply, so only range 0 keeps
                        // polling.
                        if (EconomicBuySellFragment.this.range != 0) {
                            stopPolling();
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        disposable = d;
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        stateHelper.showErrorView();
                        if (EconomicBuySellFragment.this.range != 0) {
                            stopPolling();
                        }
                    }
                });
    }

    private ObservableSource requestBrokerList(int range, Long tick) {
        // The tick value is unused; each request carries only the shown stock's market and code
        // and the range.
        return loader.getStockBrokerList(stock.getMarket(), stock.getCode(), range);
    }

    public void stopPolling() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public void updateViews() {

        // A nonzero paused value also skips the empty view, so the screen keeps whatever state it
        // last showed.
        if (paused != 0) {
            return;
        }
        if (economicResponse == null) {
            stateHelper.showEmptyView();
            return;
        }
        List<EconomicResponse.Economic> bList = economicResponse.getbList();
        List<EconomicResponse.Economic> sList = economicResponse.getsList();
        // A reply with both sides empty shows the empty view and leaves the previous rows in the
        // lists.
        if (bList.isEmpty() && sList.isEmpty()) {
            stateHelper.showEmptyView();
            return;
        }
        stateHelper.showSuccessView();
        if (range == 0) {
            // latestTime arrives as yyyyMMddHHmmssSSS. Real time shows it to the minute and
            // history ranges show it to the day.
            String date = DateUtil.changeDateFormat(economicResponse.getLatestTime(),
                    "yyyyMMddHHmmssSSS", "yyyy-MM-dd HH:mm");
            updateTimeText.setText(String.format(ResUtils.getStringFromTop(R.string.broker_buy_sell_update_tip),
                    date));
        } else {
            String date = DateUtil.changeDateFormat(economicResponse.getLatestTime(),
                    "yyyyMMddHHmmssSSS", "yyyy-MM-dd");
            updateTimeText.setText(String.format(ResUtils.getStringFromTop(R.string.broker_buy_sell_history_update_tip),
                    date));
        }

        // Both lists and the maximum are rebuilt from scratch, so the bars never scale against an
        // older reply.
        buyList.clear();
        sellList.clear();
        maxHoldVolume = 0;
        for (int i = 0; i < maxItems && i < bList.size(); i++) {
            buyList.add(bList.get(i));
            if (bList.get(i).getHoldVolume() > maxHoldVolume) {
                maxHoldVolume = bList.get(i).getHoldVolume();
            }
        }
        for (int i = 0; i < maxItems && i < sList.size(); i++) {
            sellList.add(sList.get(i));
            if (Math.abs(sList.get(i).getHoldVolume()) > maxHoldVolume) {
                maxHoldVolume = Math.abs(sList.get(i).getHoldVolume());
            }
        }
        // The row count follows the longer side. For example, 5 buyers and 3 sellers give 5 rows,
        // and the last two show "--" on the sell side.
        adapter.updateData(buyList.size() > sellList.size() ? buyList : sellList);
    }

    private void reload() {
        // Loading is shown first, and then the chain restarts for the current range.
        stateHelper.showLoadingView();
        subscribeData(range);
    }

    private void onRangeChecked(RadioGroup group, int checkedId) {
        if (checkedId == R.id.radio_recent_1) {
            range = 1;
        } else if (checkedId == R.id.radio_recent_5) {
            range = 2;
        } else if (checkedId == R.id.radio_recent_20) {
            range = 3;
        } else if (checkedId == R.id.radio_recent_60) {
            range = 4;
        } else if (checkedId == R.id.radio_real_time) {
            // Without permission the tip is shown and the previous button is checked again. That
            // check calls back here with the old id, which equals this.checkedId, so no request is
            // made.
            if (!hasHkQuotePermission()) {
                showRealTimeTip();
                radioGroup.check(this.checkedId);
                return;
            }
            range = 0;
        } else {
            range = 0;
        }

        // Reporting the same id again does nothing. A new id is recorded, loading is shown, and
        // subscribeData disposes the old chain and starts a new one.
        if (checkedId != this.checkedId) {
            this.checkedId = checkedId;
            stateHelper.showLoadingView();
            subscribeData(range);
        }
    }
}
