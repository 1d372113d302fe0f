/*
 * Shows one stock's alert list under a live quote header, and lets the user add, open, toggle or
 * delete alerts. The stock comes from the launch intent. onResume then loads the alerts through
 * NewsHttpLoader and subscribes to a realtime quote stream, and pull-to-refresh repeats both.
 * Loaded alerts are flattened into WarningItem rows for the inner adapter, while the form show
 * types of pattern alerts are kept in formTypes and passed as an int array to the add and edit
 * screens. Row actions call back into modifyWarning and deleteWarning, which pick the pattern or
 * price endpoint from the item's condition type, and the stored quote subscription is disposed on
 * pause and before each resubscribe.
 */
package com.fentalor.stock.module.quote.stockquote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.adapter.StockWarningAdapter;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.SwipeMenuLayout;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.stock.remind.request.DeleteNotifyRequest;
import com.yx.basic.model.http.api.stock.remind.request.ModifyStockRemindRequestBody;
import com.yx.basic.model.http.api.stock.remind.response.StockWarningResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.secu.SecuID;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import format.QuoteFormatter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import observer.ResponseObserver;

import quote.actions.WarningTypeHelper;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class StockWarningActivity extends BaseActivity {
    /**
     * Read only from the string extra; the value "1" makes a load that leaves rows in the adapter
     * show a success toast. It stays null when the stock arrives as a parcelable.
     */
    private String showHud;
    public static String EXTRA_CODE = "code";
    public static String EXTRA_STOCK = "stock_id";
    public static String EXTRA_MARKET = "market";
    public static String EXTRA_SHOW_HUD = "showHud";
    /**
     * Also used directly as the SecuID for the realtime stream; it is null only when the intent
     * carried no extras.
     */
    private Stock stock;
    private StateLayout stateLayout;
    private SmartRefreshLayout refreshLayout;
    private WarningOptionAdapter adapter;
    private TextView permissionTipView;
    private TextView stockNameView;
    private TextView stockPriceView;
    private TextView stockRisePriceView;
    private TextView stockChgView;
    /**
     * Handle of the current realtime subscription, set in onSubscribe and cleared by
     * disposeRealtime.
     */
    private Disposable realtimeDisposable;
    private NewsHttpLoader newsLoader;
    /**
     * Raw list of the form show types from the last successful load, trimmed when a row is
     * deleted; toIntArray casts each entry to int, so it must hold only Integer values.
     */
    private ArrayList formTypes = new ArrayList();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stock_warning;
    }

    @Override
    protected void getBundleData() {
        super.getBundleData();
        Bundle bundle = getIntent().getExtras();
        // Without extras the stock stays null, and loadWarnings and subscribeRealtimeQuote then
        // return at once.
        if (bundle == null) {
            return;
        }
        stock = getIntent().getParcelableExtra(EXTRA_STOCK);
        // A parcelable stock wins; the market, code and showHud extras are then not read at all.
        if (stock != null) return;
        String market = getIntent().getStringExtra(EXTRA_MARKET);
        String code = getIntent().getStringExtra(EXTRA_CODE);
        showHud = getIntent().getStringExtra(EXTRA_SHOW_HUD);
        // If either extra is missing or empty, a fixed default market and code are used instead of
        // leaving the stock null.
        if (TextUtils.isEmpty(market) || TextUtils.isEmpty(code)) {
            stock = Stock.newStock("hk", "00700");
        } else {
            stock = Stock.newStock(market, code);
        }
    }

    /**
     * Only the parcelable stock is passed, so screens opened this way never show the success
     * toast.
     */
    public static void launch(Context context, Stock stock) {
        Intent intent = new Intent(context, StockWarningActivity.class);
        intent.putExtra(EXTRA_STOCK, (android.os.Parcelable) stock);
        context.startActivity(intent);
    }

    /**
     * Package-level accessor that lets MarketingWebClickListener read the private stock.
     */
    static Stock getStock(StockWarningActivity activity) {
        return activity.stock;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        RecyclerView warningRv = findViewById(R.id.warning_rv);
        warningRv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WarningOptionAdapter(this);
        adapter.setDisplayMode(2);
        warningRv.setAdapter(adapter);
        stateLayout = findViewById(R.id.warning_state_layout);
        stateLayout.setStateHeight(-1);
        // Retry from the state layout reloads only the alert list, not the quote stream.
        stateLayout.setOnReloadListener(() -> {
            loadWarnings();
        });
        refreshLayout = findViewById(R.id.refresh_layout);
        // Pull-to-refresh reloads alerts and resubscribes the quote; the spinner is ended only by
        // the quote stream callbacks, never by loadWarnings.
        refreshLayout.setOnRefreshListener(refreshLayout -> onRefresh(refreshLayout));
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setRightViewOnClickListener(view -> onRightViewClick(view));
        permissionTipView = findViewById(R.id.tv_permission_tip);
        stockNameView = findViewById(R.id.stock_name_tv);
        stockPriceView = findViewById(R.id.stock_price_tv);
        stockRisePriceView = findViewById(R.id.stock_rise_price_tv);
        stockChgView = findViewById(R.id.stock_chg_tv);
        newsLoader = new NewsHttpLoader();
        findViewById(R.id.btn_add_container).setOnClickListener(v -> {
            onAddClick(v);
        });
    }

    /**
     * Merges notification alerts and pattern alerts into one row list, notification alerts first,
     * then switches the state layout between content and empty; a network error shows the error
     * view instead.
     */
    private void loadWarnings() {
        if (stock == null) {
            return;
        }
        newsLoader.getWarning(stock.getCode(), stock.getMarket())
                .subscribe(new NextObserver<BaseResponse<StockWarningResponse>>() {
                    @Override
                    public void onNext(BaseResponse<StockWarningResponse> response) {
                        super.onNext(response);
                        List<StockWarningAdapter.WarningItem> forwardingOptionItemList = new ArrayList<>();
                        if (response.isSuccess()) {
                            List list = new ArrayList();
                            List<StockWarningResponse.StockNtfsBean> stockNtfsBeans = response.getData().getStockNtfs();
                            if (stockNtfsBeans != null) list.addAll(stockNtfsBeans);
                            List<StockWarningResponse.StockFormsBean> stockFormsBeans = response.getData().getStockForms();
                            // Cleared only on a successful response, so a failed response keeps
                            // the previous filter types.
                            formTypes.clear();
                            if (stockFormsBeans != null) {
                                list.addAll(stockFormsBeans);
                                for (int i = 0; i < stockFormsBeans.size(); i++) {
                                    formTypes.add(stockFormsBeans.get(i).getFormShowType());
                                }
                            }

                            // The adapter's data is replaced only when at least one item came
                            // back; with none, the empty view is shown over whatever rows the
                            // adapter still holds.
                            if (list.size() != 0) {
                                for (Object object : list) {
                                    StockWarningAdapter.WarningItem model = new StockWarningAdapter.WarningItem()
                                            .from(object);
                                    forwardingOptionItemList.add(model);
                                }
                                adapter.setDataList(forwardingOptionItemList);
                                adapter.notifyDataSetChanged();
                            }
                        }

                        // A response that is not successful leaves this list empty and so also
                        // leads to the empty view.
                        if (forwardingOptionItemList.isEmpty()) {
                            stateLayout.showEmptyView();
                        } else {
                            stateLayout.showSuccessView();
                        }
                        // Checks the adapter's count, not this response, so rows kept from an
                        // earlier load also trigger the toast.
                        if ("1".equals(showHud) && adapter.getItemCount() > 0) {
                            Tip.showToast(getString(R.string.setting_success_tip), true);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        stateLayout.showErrorView();
                    }
                });
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        loadWarnings();
        subscribeRealtimeQuote();
    }

    private void onRightViewClick(View v) {
        startActivity(new Intent(this, MyWarningActivity.class));
    }

    /**
     * Permission 0 or 6 blocks adding and shows a dialog whose confirm button opens the marketing
     * page for this market; the two values only choose different message text. Any other value
     * opens the type picker, filtered by the pattern types already set.
     */
    private void onAddClick(View v) {
        int permission = SingleManager.getUserInfo().getQuotePermission(stock.getMarket());
        if (permission == 0 || permission == 6) {
            String message = ResUtils.getStringFromTop(R.string.remind_set_delay_tips);
            if (permission == 6) {
                message = ResUtils.getStringFromTop(R.string.remind_set_refer_tips);
            }
            Tip.showBasicDialog(this, "", message,
                    ResUtils.getStringFromTop(R.string.quote_get), new MarketingWebClickListener(this), ResUtils.getStringFromTop(R.string.close), null, false);
            return;
        }
        int[] formTypes = toIntArray();
        WaringTypeActivity.launchWithFilter(StockWarningActivity.this, stock, formTypes);
    }

    /**
     * Sends the row's enabled flag as status 2 when enabled and 1 otherwise, together with id,
     * stock and notify type. Only a failed response is reported, as a toast of its message.
     */
    private void modifyWarning(StockWarningAdapter.WarningItem warningItem) {
        ModifyStockRemindRequestBody modifyStockRemind = new ModifyStockRemindRequestBody();
        modifyStockRemind.setId(warningItem.id);
        modifyStockRemind.setStockCode(stock.getCode());
        modifyStockRemind.setStockMarket(stock.getMarket());
        modifyStockRemind.setNotifyType(warningItem.notifyType);
        modifyStockRemind.setStatus(warningItem.enabled ? 2 : 1);
        int conditionShowType = warningItem.conditionType;
        Observable httpRequest;

        // Types 11-17 and 18 are pattern (form) alerts, the rest are price alerts
        if (conditionShowType != 18) {
            // Example: type 5 lands here and goes to the price endpoint with its condition value;
            // types 12 and 18 both go to the form endpoint with only the form show type set.
            if (conditionShowType < 11 || conditionShowType > 17) {
                modifyStockRemind.setConditionShowType(conditionShowType);
                modifyStockRemind.setConditionValue(warningItem.conditionValue);
                httpRequest = newsLoader.stockPriceWarning(modifyStockRemind);
            } else {
                modifyStockRemind.setFormShowType(conditionShowType);
                httpRequest = newsLoader.stockFormWarning(modifyStockRemind);
            }
        } else {
            modifyStockRemind.setFormShowType(conditionShowType);
            httpRequest = newsLoader.stockFormWarning(modifyStockRemind);
        }
        httpRequest.subscribe(new ResponseObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse response) {
                super.onNext(response);
                if (!response.isSuccess()) {
                    Tip.showToastText(response.getMsg());
                }
            }
        });
    }

    private void deleteWarning(StockWarningAdapter.WarningItem warningItem) {
        DeleteNotifyRequest deleteNotify = new DeleteNotifyRequest();
        deleteNotify.setStockCode(stock.getCode());
        deleteNotify.setStockMarket(stock.getMarket());
        ArrayList<String> ids = new ArrayList<>();
        int conditionShowType = warningItem.conditionType;
        // Same split as modifyWarning: types 11 to 17 and 18 are deleted from the pattern list,
        // any other type from the notification list. The request always carries exactly one id.
        if (conditionShowType == 18 || (conditionShowType >= 11 && conditionShowType <= 17)) {
            ids.add(warningItem.id);
            deleteNotify.setDelStockForms(ids);
        } else {
            ids.add(warningItem.id);
            deleteNotify.setDelStockNtfs(ids);
        }
        // Called after the row was already removed locally, so the result only decides which toast
        // appears.
        newsLoader.deleteWarning(deleteNotify).compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            Tip.showCopiedToast(R.string.delete_success);
                        } else {
                            Tip.showErrorToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                    }
                });
    }

    /**
     * Replaces any running quote subscription. Permission 2 or higher streams at the global resend
     * frequency. Permissions 0 and 1 show a tip, turn subscribing off on the stream, and watch at
     * the delayed frequency or at 0. Below 0 the tip is shown but nothing is watched.
     */
    private void subscribeRealtimeQuote() {
        if (stock == null || TextUtils.isEmpty(stock.getId())) {
            return;
        }
        // Disposing first keeps at most one stream active when onResume and pull-to-refresh both
        // resubscribe.
        disposeRealtime();
        SecuID stockId = stock;
        int permission = SingleManager.getUserInfo().getQuotePermission(stockId.getMarket());
        if (permission >= 2) {
            RealtimeStream stream = QuoteManager
                    .buildRealtimeStream(stockId, 1, permission);
            int freq = GlobalSettingManager.get().getQuoteResendFreq();
            subscribeStream(stream, freq);
        } else {
            permissionTipView.setVisibility(View.VISIBLE);
            RealtimeStream stream = QuoteManager
                    .buildRealtimeStream(stockId, 1, permission);
            if (permission == 0) {
                stream.setSubscribeEnable(false);
                permissionTipView.setText(R.string.tip_quote_permission_delay);
                int freq = GlobalSettingManager.get().getDelayQuoteRealtimeFreq();
                subscribeStream(stream, freq);
            } else if (permission == 1) {
                stream.setSubscribeEnable(false);
                permissionTipView.setText(R.string.stock_bmp_tips);
                subscribeStream(stream, 0);
            }
        }
    }

    /**
     * Only successful emissions reach the header. Error emissions are logged and end the refresh
     * spinner, and they show a network error toast when the device is offline; they are then
     * dropped.
     */
    private void subscribeStream(RealtimeStream stream, int freq) {
        QuoteModelHelper.getQuoteManager().beginWatchStream(stream, freq)
                .filter(stream1 -> {
                    if (stream1.getError() != null) {
                        YXLog.v(TAG, "receive RealtimeStream error:" + stream1.getError().toString());
                        refreshLayout.finishRefresh();
                        if (!NetUtil.isNetWorkConnected(StockWarningActivity.this)) {
                            Tip.showErrorToast(getString(R.string.network_error));
                        }
                    }
                    return stream1.isSuccessed();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<RealtimeStream>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        super.onSubscribe(disposable);
                        // Kept so that onPause and the next subscribeRealtimeQuote can cancel this
                        // stream.
                        realtimeDisposable = disposable;
                    }

                    @Override
                    public void onNext(RealtimeStream stream) {
                        super.onNext(stream);
                        // An emission without quote data leaves the header unchanged but still
                        // ends the refresh spinner below.
                        if (stream.getSingleInfo() != null && stream.getSingleInfo().getQuote_data() != null) {
                            QuoteInfo quoteInfo = stream.getSingleInfo();
                            if (!TextUtils.isEmpty(quoteInfo.getStock().getName())) {
                                String name = quoteInfo.getStock().getName();
                                // Names over 16 characters are cut to their first 16 plus "..."; a
                                // 20-character name shows 16 characters and the dots, while a
                                // 16-character name is shown whole.
                                if (name.length()>16){
                                    stockNameView.setText(String.format("%s...", name.substring(0,16)));
                                }else {
                                    stockNameView.setText(name);
                                }
                            }
                            stockPriceView.setText(QuoteFormatter.formatNowPrice(quoteInfo));
                            stockPriceView.setTextColor(QuoteFormatter.getDayChangeColor(quoteInfo));
                            stockRisePriceView.setText(QuoteFormatter.formatChangeSigned(quoteInfo));
                            stockRisePriceView.setTextColor(QuoteFormatter.getDayChangeColor(quoteInfo));
                            stockChgView.setText(QuoteFormatter.formatRoc(quoteInfo));
                            stockChgView.setTextColor(QuoteFormatter.getRocColor(quoteInfo));
                        }
                        // Ends pull-to-refresh on every delivered emission, so the spinner stops
                        // at the first quote.
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        refreshLayout.finishRefresh();
                    }
                });
    }

    private void disposeRealtime() {
        // The field is nulled only when this call disposes it.
        if (realtimeDisposable != null && !realtimeDisposable.isDisposed()) {
            realtimeDisposable.dispose();
            realtimeDisposable = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops quote updates while the screen is hidden; onResume starts a fresh stream.
        disposeRealtime();
    }

    /**
     * Unboxes formTypes in list order; an empty list gives an empty array.
     */
    private int[] toIntArray() {
        int[] intArray = new int[formTypes.size()];
        for (int i = 0; i < formTypes.size(); i++) {
            intArray[i] = (int) formTypes.get(i);
        }
        return intArray;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up alerts added or edited on the screens opened from
        // here.
        loadWarnings();
        subscribeRealtimeQuote();
    }

    /**
     * Binds WarningItem rows using the data list and context of the BaseProfileAdapter base, and
     * calls back into the activity for edit, toggle and delete.
     */
    class WarningOptionAdapter extends BaseProfileAdapter<RecyclerView.ViewHolder, StockWarningAdapter.WarningItem> {
        @Override
        protected void onBindView(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((WarningOptionViewHolder) holder, position);
        }

        @Override
        protected WarningOptionViewHolder onCreateView(ViewGroup parent) {
            // The item layout's root must be a SwipeMenuLayout, since the holder casts itemView to
            // it.
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_stock_warning_option, parent, false);
            return new WarningOptionViewHolder(view);
        }

        protected void bindViewHolder(WarningOptionViewHolder holder, int position) {
            holder.bind(mDataList.get(position));
        }

        private WarningOptionAdapter(Context context) {
            super(context);
        }

        class WarningOptionViewHolder extends RecyclerView.ViewHolder {
            SwipeMenuLayout swipeMenuLayout;
            View contentView;
            TextView deleteView;
            TextView valueView;
            TextView nameView;
            TextView frequencyView;
            ImageView iconView;
            Switch switchView;

            /**
             * Listeners are set once per holder and look up the row through getAdapterPosition
             * when the event fires, so a recycled holder acts on its current item.
             */
            public WarningOptionViewHolder(View itemView) {
                super(itemView);
                swipeMenuLayout = (SwipeMenuLayout) itemView;
                contentView = itemView.findViewById(R.id.warning_option_content);
                nameView = itemView.findViewById(R.id.condition_name_tv);
                frequencyView = itemView.findViewById(R.id.condition_frequency_tv);
                valueView = itemView.findViewById(R.id.condition_value_tv);
                deleteView = itemView.findViewById(R.id.condition_delete_tv);
                iconView = itemView.findViewById(R.id.warning_option_iv);
                switchView = itemView.findViewById(R.id.condition_switch);
                contentView.setOnClickListener(view -> onContentClick(itemView, view));
                deleteView.setOnClickListener(v -> onDeleteClick(v));
                switchView.setOnCheckedChangeListener((buttonView, isChecked) -> onSwitchChanged(buttonView, isChecked));
            }

            private void onDeleteClick(View v) {
                int position = getAdapterPosition();
                // The row leaves the list before the server call, so it disappears at once.
                if (position >= 0 && position < mDataList.size()) {
                    StockWarningAdapter.WarningItem model = mDataList.get(position);
                    mDataList.remove(position);
                    // Integer.valueOf selects remove(Object), dropping the first equal type rather
                    // than the entry at that index; if the type is not in the list, nothing is
                    // removed.
                    formTypes.remove(Integer.valueOf(model.conditionType));
                    adapter.notifyItemRemoved(position);
                    deleteWarning(model);
                }
            }

            /**
             * Opens the edit screen with the row's id, status 2 when enabled and 1 otherwise,
             * type, value text, notify type and the current pattern types.
             */
            private void onContentClick(View root, View view) {
                int position = getAdapterPosition();
                if (position < 0 || position >= getItemCount()) {
                    return;
                }
                StockWarningAdapter.WarningItem model = (StockWarningAdapter.WarningItem) getItemPosition(position);
                WarningSetActivity.launchWithParams(root.getContext(), stock,
                        model.id, model.enabled ? 2 : 1, model.conditionType, model.valueText, model.notifyType, toIntArray());
            }

            private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
                int position = getAdapterPosition();
                if (position >= 0 && position < mDataList.size()) {
                    StockWarningAdapter.WarningItem model = mDataList.get(position);
                    // The switch shows the inverse of enabled, so checked means disabled. A change
                    // is sent only when the new checked state equals enabled. For example, if
                    // enabled is true and the user checks the switch, isChecked is true, enabled
                    // becomes false and status 1 is sent. When bind calls setChecked(!enabled),
                    // isChecked differs from enabled and nothing is sent.
                    if (model.enabled == isChecked) {
                        model.enabled = !isChecked;
                        modifyWarning(model);
                    }
                }
            }

            public void bind(StockWarningAdapter.WarningItem item) {
                iconView.setImageDrawable(WarningTypeHelper.getTypeIcon(item.conditionType));
                nameView.setText(WarningTypeHelper.getTypeName(item.conditionType));
                frequencyView.setText(WarningTypeHelper.getFrequencyText(item.notifyType));
                // Value text and unit are joined with no separator.
                valueView.setText(item.valueText + item.unit);
                switchView.setChecked(!item.enabled);
            }
        }
    }
}
