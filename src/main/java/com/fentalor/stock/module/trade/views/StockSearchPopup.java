/*
 * Full-width popup for searching stocks and picking one for an order. The constructor inflates the
 * layout, dims the host activity and wires the listeners. Each non-empty text change starts a
 * quote stream request delayed by 500 ms, and the shared disposable lets a newer request or a
 * dismissal cancel the pending one. Results are copied into the stocks list that the SearchAdapter
 * reads, and the state layout switches between the list and an empty view. Choosing a stock, or
 * checking the all box, reports the choice to an OnCommonCallback activity and on the RxBus as a
 * StockHolder, then dismisses.
 */
package com.fentalor.stock.module.trade.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.module.quote.search.adpter.SearchAdapter;
import com.fentalor.stock.utils.ClickThrottle;
import com.fentalor.stock.utils.DensityUtils;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.SimpleTextWatcher;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.callback.OnCommonCallback;
import com.yx.basic.common.rx.SingleNextObserver;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.stream.StocksStream;

import app.ui.event.StockHolder;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class StockSearchPopup extends PopupWindow {

    private Context context;
    /**
     * The adapter is built over this same list, and showResults mutates it in place instead of
     * replacing it, so notifyDataSetChanged shows the new contents.
     */
    private List<Stock> stocks = new ArrayList<>();
    /**
     * Checking this box means no single stock is chosen, and its listener then reports null.
     */
    public CheckBox allCheckBox;
    private EditText searchKeyEt;
    private ImageView clearImage;
    private StateLayout stateLayout;
    private SearchAdapter adapter;
    /**
     * Subscription of the latest search; cancelRequest disposes it when a new keyword arrives or
     * the popup closes.
     */
    private Disposable disposable;
    private RecyclerView recyclerView;
    private View contentView;
    private LinearLayout statusContainer;
    /**
     * Passed unchanged as filters to every search request, together with stockTypes.
     */
    private String[] marketCodes;
    private int[] stockTypes;

    /**
     * The context must be an Activity, since it is cast for window dimming and callbacks,
     * otherwise a ClassCastException follows. A null selectedStock starts with the all box
     * checked. This happens before its listener is attached, so no selection is reported at
     * construction.
     */
    public StockSearchPopup(Stock selectedStock,
                            Context context,
                            boolean isOptionOrder,
                            String[] markets,
                            int[] stockTypes) {
        this.marketCodes = markets;
        this.stockTypes = stockTypes;
        this.context = context;
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView =
                inflater.inflate(com.fentalor.stock.R.layout.layout_pop_order_stock, null);
        this.statusContainer = contentView.findViewById(com.fentalor.stock.R.id.status_container_layout);
        this.allCheckBox = contentView.findViewById(com.fentalor.stock.R.id.checkbox_all);
        if (selectedStock == null) {
            allCheckBox.setChecked(true);
        }
        if (isOptionOrder) {
            allCheckBox.setText(ResourceUtil.getStringFromTop(com.fentalor.stock.R.string.option_type_all));
        } else {
            allCheckBox.setText(ResourceUtil.getStringFromTop(com.fentalor.stock.R.string.all_stock));
        }
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);

        Activity activity = (Activity) context;
        // Dims the activity window behind the popup while it is shown.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        bindListeners(activity);
    }

    private void bindListeners(final Activity activity) {
        // 底层触摸覆盖层 拦截 按键点击外围,使弹窗消失
        contentView.setOnTouchListener((View v, MotionEvent event) -> onOutsideTouch(activity, v, event));


        // 弹出窗口消失监听
        setOnDismissListener(() -> {
            // Stops a search still waiting out its delay, so its result does not reach a closed
            // popup.
            cancelRequest();
            // Resets the activity's window alpha to fully opaque.
            restoreWindowAlpha(activity);
        });


        // 取消 点击事件, 以及, 搜索事件
        contentView.findViewById(com.fentalor.stock.R.id.search_cancel_tv).setOnClickListener(view -> onCancelClick(view));
        clearImage = contentView.findViewById(com.fentalor.stock.R.id.search_clear_iv);
        clearImage.setOnClickListener(view -> onClearClick(view));
        searchKeyEt = contentView.findViewById(com.fentalor.stock.R.id.search_key_et);
        searchKeyEt.requestFocus();
        searchKeyEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence c, int start, int before,
                                      int count) {
                // A non-empty keyword unchecks the all box, which its listener ignores, and starts
                // a search. Clearing the text only cancels the pending search, so earlier results
                // stay in the list.
                if (!TextUtils.isEmpty(c)) {
                    clearImage.setVisibility(View.VISIBLE);
                    allCheckBox.setChecked(false);
                    requestSearch(c.toString());
                } else {
                    clearImage.setVisibility(View.INVISIBLE);
                    cancelRequest();
                }
            }
        });
        searchKeyEt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchKeyEt.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) ->
                onEditorAction(v, actionId, event));

        stateLayout = contentView.findViewById(com.fentalor.stock.R.id.layout_state);
        // Starts on the list view so the empty message does not show before any search has run.
        stateLayout.showSuccessView();
        TextView emptyTextView = stateLayout.getEmptyTextView();
        emptyTextView.setText(com.fentalor.stock.R.string.search_empty);
        ResourceUtil.setTopDrawableFromRes(context, emptyTextView, com.fentalor.stock.R.drawable.ic_search_empty, DensityUtils.dp(120f), DensityUtils.dp(130f));

        recyclerView = contentView.findViewById(com.fentalor.stock.R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new SearchAdapter(context, stocks);
        recyclerView.setAdapter(adapter);
        // onStockSelected reads the stock from the stocks list by position, not from the model
        // argument.
        adapter.setOnItemClickListener((position, model) -> onStockSelected(activity, position, (Stock) model));
        allCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onAllCheckedChanged(activity, buttonView, isChecked));

        recyclerView.setOnTouchListener((View view, MotionEvent event) -> onRecyclerTouch(view, event));
    }

    /**
     * Consumes every touch on the content view. On release it dismisses and resets the window
     * alpha, which the dismiss listener also does.
     */
    private boolean onOutsideTouch(Activity activity, View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.alpha = 1f;
            activity.getWindow().setAttributes(params);
        }
        return true;
    }

    /**
     * Returning false leaves the search IME action to default handling; searching is driven by
     * text changes instead.
     */
    private static boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    private static void restoreWindowAlpha(Activity activity) {
        // 弹出框消失时恢复背景透明度
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1f;
        activity.getWindow().setAttributes(params);
    }

    private void onClearClick(View v) {
        searchKeyEt.setText(null);
    }

    private void onCancelClick(View v) {
        this.dismiss();
    }

    private void cancelRequest() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    private void requestSearch(String keyword) {
        // Searches only when the keyword still equals the field text, so a keyword that no longer
        // matches the field is dropped.
        if (TextUtils.equals(keyword, searchKeyEt.getText().toString())) {
            // The adapter keyword is set before the request, and the response handler compares the
            // stream keyword against it.
            adapter.setKeyword(keyword);
            // Ensures only the latest keyword's response arrives. For example, typing "a" then "b"
            // within 500 ms disposes the delayed request for "a" before it is sent.
            cancelRequest();
            StocksStream request = QuoteManager.buildStocksStream(keyword, 0, 50,
                    marketCodes,
                    null,
                    stockTypes);
            QuoteModelHelper.getQuoteManager().requestStream(request)
                    .delaySubscription(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleNextObserver<StocksStream>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            // Captured when subscription starts, before the delay elapses, so
                            // cancelRequest can stop the request during the wait.
                            disposable = d;
                        }

                        @Override
                        public void onSuccess(StocksStream stream) {
                            super.onSuccess(stream);
                            if (stream.isSuccessed()) {
                                // A response for a keyword other than the adapter's current one is
                                // discarded and shown as an empty result.
                                if (!stream.getKeyword().equals(adapter.getKeyword()) || stream.getStocks() == null) {
                                    //丢弃此次请求的数据
                                    showResults(null);
                                } else {
                                    showResults(stream.getStocks());
                                }
                            } else {
                                showResults(null);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // On error the current list is kept and only a toast is shown.
                            Tip.showCopiedToast(com.fentalor.stock.R.string.network_error_try_again);
                        }
                    });
        }
    }

    /**
     * Sizes the container to the space between the anchor view's bottom edge and the screen
     * bottom. For example, a 2000 px screen with an anchor top of 300 and height 100 gives 1600.
     */
    public void adjustHeight(Context mContext, View view) {
        int[] locationOnScreen = new int[2];
        view.getLocationOnScreen(locationOnScreen);
        LinearLayout containLayout = contentView.findViewById(com.fentalor.stock.R.id.contain_layout);
        ViewGroup.LayoutParams param = containLayout.getLayoutParams();
        param.height = DensityUtils.screenHeight(mContext) - locationOnScreen[1] - view.getHeight();
        containLayout.setLayoutParams(param);
    }

    @Override
    public void setSoftInputMode(int mode) {
        super.setSoftInputMode(mode);
    }

    public void showKeyboard() {
        searchKeyEt.requestFocus();
        InputMethodManager inputManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, so calling this while the keyboard is already
        // open hides it.
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }


    private void onStockSelected(Activity activity, int position, Stock model) {
        // The throttle drops taps that come too soon after the previous one, but the popup still
        // dismisses on every tap.
        if (ClickThrottle.isIntervalElapsed()) {
            //如果没有搜到股票
            if (stocks.isEmpty()) {
                return;
            }
            Stock stock = stocks.get(position);
            if (activity instanceof OnCommonCallback) {
                ((OnCommonCallback<Stock>) activity).onCalled(stock);
            }
            // Besides the direct activity callback, the choice is broadcast on the RxBus wrapped
            // in a StockHolder.
            SingleManager.getRxBus().post(new StockHolder(stock));
        }
        dismiss();
    }

    /**
     * A null argument is treated as no results. The result tip becomes visible after any
     * successful response, even an empty or discarded one.
     */
    private void showResults(List<Stock> filterStocks) {
        stocks.clear();
        if (null != filterStocks) {
            stocks.addAll(filterStocks);
        }
        contentView.findViewById(com.fentalor.stock.R.id.tv_search_result_tip).setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        if (adapter.getItemCount() == 0) {
            stateLayout.showEmptyView();
        } else {
            stateLayout.showSuccessView();
        }
    }

    /**
     * Hides the keyboard when the list is touched. Returning false lets scrolling and item clicks
     * proceed normally.
     */
    private boolean onRecyclerTouch(View view, MotionEvent event) {
        final InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchKeyEt.getWindowToken(), 0);
        return false;
    }

    /**
     * Unchecking does nothing. Checking reports a null stock as the selection through both the
     * activity callback and the RxBus, then closes the popup.
     */
    private void onAllCheckedChanged(Activity activity, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (activity instanceof OnCommonCallback) {
                ((OnCommonCallback<Stock>) activity).onCalled(null);
            }
            SingleManager.getRxBus().post(new StockHolder(null));
            dismiss();
        }
    }

    public View getPopupView() {
        return contentView;
    }
}
