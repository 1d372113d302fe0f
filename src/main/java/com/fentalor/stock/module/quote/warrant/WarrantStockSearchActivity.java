/*
 * Lets the user search Hong Kong stocks, showing a saved search history while the box is empty and
 * live results while it has text. Each text change starts a quote-stream request that waits 500 ms
 * and replaces any earlier one, and the results and the history share one adapter that is switched
 * between the two modes. Choosing a stock either opens WarrantActivity or returns market and
 * symbol to the caller. In the second case the choice is checked against the asset keys that
 * onStart loads for the derivative type. History is kept newest-first in memory and written as
 * JSON to shared preferences on a background pool after each change.
 */
package com.fentalor.stock.module.quote.warrant;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.MarketLoader;
import com.fentalor.stock.module.quote.api.bean.AssetQuote;
import com.fentalor.stock.module.quote.api.response.AssetListResponse;
import com.fentalor.stock.module.quote.warrant.adapter.WarrantSearchAdapter;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.SimpleTextWatcher;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.stream.StocksStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WarrantStockSearchActivity extends BaseActivity {

    private EditText searchEdit;

    private RecyclerView recyclerView;
    private ImageView clearButton;
    private ImageView trashCan;
    private TextView emptyText;
    private TextView headerText;
    private TextView allButton;
    private View emptyView;

    /**
     * Newest entry first; entries are unique by stock id because addToHistory removes any earlier
     * copy before inserting.
     */
    private List<Stock> historyList = new ArrayList<>();
    /**
     * Refilled on every search response; the IME search action reads it to auto-pick a lone match.
     */
    private List<Stock> searchResults = new ArrayList<>();

    /**
     * The in-flight search, disposed before each new search and in onDestroy so a late response
     * cannot update the views.
     */
    private Disposable searchDisposable;

    private String derivativeType;

    /**
     * Read from the launch intent: 0 returns the pick to the caller, while 1 or 2 open
     * WarrantActivity and relabel the All button.
     */
    private int searchType;

    private WarrantSearchAdapter adapter;

    // market + symbol of the assets that have derivative data
    private HashSet<String> assetKeys = new HashSet<>();

    /**
     * Fixed to "hk"; used as the search filter and passed on with every selection.
     */
    private String market = "hk";

    /**
     * The extra keys written here are the ones initBaseData reads back; a pick made under search
     * type 0 reaches the caller's onActivityResult under requestCode.
     */
    public static void launch(Activity activity, int searchType, boolean showAll, String DerivativeType, int requestCode) {
        Intent intent = new Intent(activity, WarrantStockSearchActivity.class);
        intent.putExtra("key_search_type", searchType);
        intent.putExtra("DerivativeType", DerivativeType);
        intent.putExtra("key_show_all", showAll);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            // Both checks must hold, so a tap on the clear button keeps the keyboard open while a
            // tap anywhere else outside the focused field hides it.
            if (isShouldHideInput(view, ev) && isShouldHideInput(clearButton, ev)) {
                hideKeyboard(view);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_warrant_search;
    }

    @Override
    protected void initBaseData() {
        super.initBaseData();
        this.derivativeType = getIntent().getStringExtra("DerivativeType");
        this.searchType = getIntent().getIntExtra("key_search_type", 0);
        this.showAll = getIntent().getBooleanExtra("key_show_all", false);
    }

    @Override
    protected void initBaseView() {
        // Loaded before the adapter exists so that the refreshHistoryView call at the end of this
        // method shows the stored entries.
        loadHistory();

        emptyView = findViewById(R.id.search_empty);
        emptyText = findViewById(R.id.tv_empty);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WarrantSearchAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((pos, el) -> onItemClick(pos, (Stock) el));
        adapter.setOnDeleteListener(this::removeHistory);

        headerText = findViewById(R.id.history_header_tv);

        clearButton = findViewById(R.id.search_clear_iv);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(this::onClearClick);

        allButton = findViewById(R.id.search_all_tv);
        allButton.setVisibility(showAll ? View.VISIBLE : View.GONE);
        if (searchType == 2) {
            allButton.setText(getString(R.string.all_inline_warrant));
        } else if (searchType == 1) {
            allButton.setText(getString(R.string.check_all_warrant));
        } else {
            allButton.setText(R.string.all);
            allButton.setTextSize(16);
        }
        allButton.setOnClickListener(this::onAllClick);

        findViewById(R.id.search_cancel_tv).setOnClickListener(this::onCancelClick);

        trashCan = findViewById(R.id.trash_can_iv);
        trashCan.setOnClickListener(this::onTrashClick);

        searchEdit = findViewById(R.id.search_key_et);
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke that leaves text starts a search; clearing the field brings back
                // the history list.
                if (!TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.VISIBLE);
                    trashCan.setVisibility(View.GONE);
                    search(s.toString());
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                    trashCan.setVisibility(View.VISIBLE);
                    refreshHistoryView();
                }
            }
        });
        searchEdit.requestFocus();
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                // Only exactly one result is picked automatically; with zero or several the action
                // just hides the keyboard.
                if (searchResults.size() == 1) {
                    addToHistory(searchResults.get(0));
                    selectStock(searchResults.get(0));
                }
                hideKeyboard(searchEdit);
                return true;
            }
            return false;
        });

        refreshHistoryView();
    }

    @Override
    protected boolean isShouldHideInput(View onFocusView, MotionEvent event) {
        boolean isClickOtherView = false;
        if (onFocusView != null) {
            int[] outLocation = new int[2];
            onFocusView.getLocationInWindow(outLocation);
            int left = outLocation[0];
            int top = outLocation[1];
            int bottom = top + onFocusView.getHeight();
            int right = left + onFocusView.getWidth();
            isClickOtherView = !(event.getX() > left) || !(event.getX() < right) || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return isClickOtherView;
    }


    private void onAllClick(View view) {
        // A null stock stands for "all": selectStock then forwards or returns a null code.
        selectStock(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The asset list loads only while it is still empty and a derivative type was given. If
        // the load fails or returns nothing, assetKeys stays empty and selectStock lets every
        // stock through.
        if (assetKeys.isEmpty() && derivativeType != null) {
            loadAssetList();
        }
    }

    @Override
    public void onDestroy() {
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        super.onDestroy();
    }

    private void loadAssetList() {
        // The filter drops failed or empty responses, so assetKeys keeps its previous contents in
        // those cases.
        new MarketLoader()
                .queryAssetList(derivativeType, 1, 1)
                .compose(bindToLifecycle())
                .filter(WarrantStockSearchActivity::isValidResponse)
                .subscribe(this::onAssetListLoaded, Throwable::printStackTrace);
    }

    private void onAssetListLoaded(BaseResponse<AssetListResponse> response) {
        assetKeys.clear();
        for (AssetQuote item : response.getData().getList()) {
            // Each key joins market and symbol with no separator; selectStock tests stock.getId()
            // against these strings.
            assetKeys.add(item.getMarket() + item.getSymbol());
        }
    }

    private void search(String key) {
        // Drops a call whose key no longer matches the field's current text.
        if (!TextUtils.equals(key, searchEdit.getText().toString())) {
            return;
        }

        // The adapter keyword is set before the request, and onSearchResult compares each
        // response's keyword with it to discard answers for older input.
        adapter.setKeyword(key);

        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }

        // A market filter array is built only when market is non-empty.
        StocksStream stream = QuoteManager.buildStocksStream(
                key,
                0,
                50,
                TextUtils.isEmpty(market) ? null : new String[]{market},
                null,
                new int[]{1, 6, 2}

        );
        // Nothing is sent until 500 ms after subscribing. Because the next keystroke disposes this
        // subscription first, typing faster than that sends only the last key. The filter drops
        // responses that arrive after the field was cleared, so they cannot replace the history
        // view.
        searchDisposable = QuoteModelHelper.getQuoteManager().requestStream(stream)
                .delaySubscription(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(this::hasKeyword)
                .subscribe(this::onSearchResult, this::onSearchError);
    }

    private void onSearchResult(StocksStream stream) {
        if (stream.isSuccessed()) {
            // A response for an older keyword, or one with no stock list, shows an empty result
            // list.
            if (stream.getKeyword().equals(adapter.getKeyword()) && stream.getStocks() != null) {
                showSearchResults(stream.getStocks());
            } else {
                showSearchResults(null);
            }
        } else {
            showSearchResults(null);
            // A failed stream always empties the list, but the network toast is skipped for error
            // code 806000.
            if (stream.getError() != null && stream.getError().getErrorCode() != 806000) {
                Tip.showCopiedToast(R.string.network_error_try_again);
            }
        }
    }

    private void onSearchError(Throwable throwable) {
        YXLog.e(TAG, throwable);
        Tip.showCopiedToast(R.string.network_error_try_again);
    }

    private boolean hasKeyword(StocksStream stream) {
        return !TextUtils.isEmpty(searchEdit.getText().toString().trim());
    }

    private void refreshHistoryView() {
        headerText.setText(R.string.search_history);
        // Clearing the keyword also makes any response that still gets through fail the keyword
        // match in onSearchResult.
        adapter.setKeyword(null);
        adapter.setHistoryMode(true);
        adapter.setDataList(historyList);
        if (adapter.getItemCount() == 0) {
            showEmptyMessage(getString(R.string.search_history_empty));
            trashCan.setVisibility(View.GONE);
        } else {
            trashCan.setVisibility(View.VISIBLE);
            showResultList();
        }
    }

    private void showSearchResults(List<Stock> list) {
        // The results list is cleared first, so a null list shows the "search empty" message.
        searchResults.clear();
        headerText.setText(R.string.search_result);
        if (list != null) {
            searchResults.addAll(list);
        }
        adapter.setHistoryMode(false);
        adapter.setDataList(searchResults);
        if (adapter.getItemCount() == 0) {
            showEmptyMessage(getString(R.string.search_empty));
        } else {
            showResultList();
        }
    }


    private void showEmptyMessage(String message) {
        emptyView.setVisibility(View.VISIBLE);
        emptyText.setText(message);
        recyclerView.setVisibility(View.GONE);
    }

    private void showResultList() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void onCancelClick(View v) {
        finish();
    }

    private void onClearClick(View v) {
        searchEdit.setText(null);
    }

    /**
     * Clears memory and view at once; the stored copy is overwritten asynchronously by
     * persistHistory.
     */
    private void onTrashClick(View v) {
        historyList.clear();
        refreshHistoryView();
        persistHistory();
        Tip.showToastRes(R.string.warrants_remove);
    }

    private void onItemClick(int position, Stock stock) {
        addToHistory(stock);
        selectStock(stock);
    }

    private void selectStock(Stock stock) {
        // With a non-zero search type the pick, or null for "all", is forwarded to WarrantActivity
        // and this screen stays open.
        if (searchType != 0) {
            WarrantActivity.launch(this, (stock != null ? stock.getCode() : null),
                    market, null, 0, 4,
                    false, false);
        } else if (assetKeys.isEmpty() || stock == null || assetKeys.contains(stock.getId())) {
            Intent intent = new Intent();
            intent.putExtra("key_market", market);
            intent.putExtra("key_symbol", stock != null ? stock.getCode() : null);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // derivativeType cannot be null here, because assetKeys is only filled after
            // loadAssetList, which onStart calls only for a non-null type.
            Tip.showToast(ResUtils.formatStringFromTop(R.string.tips_no_fund_cbbc_data, ResUtils.getStringFromTop(derivativeType.equals("cbbc") ? R.string.cbbc : R.string.warrant)));
        }
    }

    /**
     * Relies on Stock equality to find the entry, then redraws and saves.
     */
    private void removeHistory(Stock stock) {
        historyList.remove(stock);
        refreshHistoryView();
        persistHistory();
    }

    private void addToHistory(Stock stock) {
        // Moves a repeat to the front instead of adding a duplicate: history [A, B, C] with B
        // picked becomes [B, A, C]. The list has no size limit.
        Stock same = null;
        for (Stock p : historyList) {
            if (TextUtils.equals(p.getId(), stock.getId())) {
                same = p;
                break;
            }
        }
        if (same != null) {
            historyList.remove(same);
        }
        // The view is not refreshed here; the next refreshHistoryView shows the new order.
        historyList.add(0, stock);

        persistHistory();
    }

    private void persistHistory() {
        // The snapshot is built on the calling thread so the background write never walks
        // historyList while the UI changes it.
        ArrayList<StockHistoryItem> items = new ArrayList<>();
        for (Stock el : historyList) {
            items.add(new StockHistoryItem(el.getCode(), el.getMarket(), el.getName()));
        }
        SingleManager.getThreadPool().executeInSingle(() -> saveHistoryToPrefs(items));
    }

    private void loadHistory() {
        try {
            // Any parse or read error is logged and leaves the history as far as it was filled.
            List<StockHistoryItem> items = SingleManager.getGson().fromJson(SharedPrefsUtils.getTools().getString(historyKey, ""),
                    new TypeToken<List<StockHistoryItem>>() {
                    }.getType());
            if (items != null) {
                for (StockHistoryItem item : items) {
                    // Only code, market and name are stored, so restored stocks carry just those
                    // three values.
                    this.historyList.add(Stock.newStock(item.market, item.code, item.name));
                }
            }
        } catch (Exception e) {
            YXLog.e(TAG, e);
        }
    }

    private void saveHistoryToPrefs(ArrayList<StockHistoryItem> items) {
        SharedPrefsUtils.getTools().saveString(historyKey, SingleManager.getGson().toJson(items));
    }

    private static boolean isValidResponse(BaseResponse<AssetListResponse> response) {
        // A response counts only if it succeeded and its list is non-empty; getData() is
        // dereferenced without a null check.
        return response.isSuccess() && Check.isNotEmpty(response.getData().getList());
    }

    /**
     * Shared-preferences key that holds the history JSON, read by loadHistory and written by
     * saveHistoryToPrefs.
     */
    private final String historyKey = "key_warrant_search_2";

    private boolean showAll = false;

    /**
     * The JSON shape of one stored history entry. Gson maps its public fields by name, so renaming
     * a field stops older saved entries from filling it.
     */
    public static class StockHistoryItem {
        public String code;
        public String market;
        public String name;

        public StockHistoryItem(String code, String market, String name) {
            this.code = code;
            this.market = market;
            this.name = name;
        }
    }
}
