/*
 * Lets a logged-in user with option permission search US securities and pick one whose option
 * chain should open. openSearch first runs checkTradePermission, and it jumps straight to
 * OptionChainActivity when the static selectedStock is already set. Typing in the field starts a
 * delayed search that replaces any pending one. Clearing the field shows the search history
 * instead, read from and written to shared preferences as JSON. Picking a result moves it to the
 * front of the history, stores it in selectedStock, opens the chain and finishes this screen.
 */
package com.fentalor.stock.module.option;

import android.app.Activity;
import android.content.Context;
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
import com.fentalor.stock.module.quote.warrant.adapter.WarrantSearchAdapter;
import com.fentalor.stock.module.user.UsQuoteStatementActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.StockQuoteNavigator;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.SimpleTextWatcher;
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.stream.StocksStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import router.AppRouter;

public class OptionSearchActivity extends BaseActivity {

    private EditText searchEditText;
    private TextView historyHeaderTextView;
    private ImageView clearImageView;
    private ImageView trashCanImageView;

    private View emptyView;
    private TextView emptyTextView;

    private RecyclerView recyclerView;
    private WarrantSearchAdapter searchAdapter;

    /**
     * Shared-preferences key under which the history list is stored as JSON.
     */
    private final String historyKey = "KEY_OPTION_SEARCH";
    /**
     * Ordered most recent first, because addToHistory inserts at index 0.
     */
    private final List<Stock> historyStocks = new ArrayList<>();
    private final List<Stock> searchResults = new ArrayList<>();
    /**
     * Read from the "from_trade" extra and passed unchanged to OptionChainActivity.
     */
    private int fromTrade;

    private Disposable searchDisposable;
    /**
     * Keyword of the last response received, kept even when that response failed; the IME search
     * action compares it with the field text.
     */
    private String resultKeyword;
    /**
     * Static, so it outlives this screen: once a stock is chosen, later openSearch calls skip the
     * search page and open its chain directly.
     */
    public static Stock selectedStock;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_option_search;
    }

    @Override
    protected void initBaseData() {
        super.initBaseData();
    }

    @Override
    protected void getBundleData() {
        super.getBundleData();
        fromTrade = getIntent().getIntExtra("from_trade", 0);
    }

    @Override
    protected void initBaseView() {
        // Must run before updateHistoryView at the end of this method, which shows historyStocks.
        loadHistory();

        emptyView = findViewById(R.id.search_empty);
        emptyTextView = findViewById(R.id.tv_empty);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchAdapter = new WarrantSearchAdapter(this);
        recyclerView.setAdapter(searchAdapter);
        searchAdapter.setOnItemClickListener((position, item) ->
                onStockSelected(position, (Stock) item));
        searchAdapter.setOnDeleteListener((stock) -> removeFromHistory(stock));

        historyHeaderTextView = findViewById(R.id.history_header_tv);

        clearImageView = findViewById(R.id.search_clear_iv);
        clearImageView.setVisibility(View.GONE);
        clearImageView.setOnClickListener(this::clearKeyword);

        trashCanImageView = findViewById(R.id.trash_can_iv);
        trashCanImageView.setOnClickListener(this::clearHistory);

        searchEditText = findViewById(R.id.search_key_et);
        searchEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text starts a search and hides the trash icon. Empty text brings back
                // the history list, so the adapter switches modes as the user types or clears.
                if (!TextUtils.isEmpty(s)) {
                    clearImageView.setVisibility(View.VISIBLE);
                    trashCanImageView.setVisibility(View.GONE);
                    triggerSearch(s.toString());
                } else {
                    clearImageView.setVisibility(View.INVISIBLE);
                    trashCanImageView.setVisibility(View.VISIBLE);
                    updateHistoryView();
                }
            }
        });
        searchEditText.requestFocus();
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setOnEditorActionListener((v, actionId, event) ->
                onEditorAction(v, actionId, event));

        updateHistoryView();
    }

    public static void start(Activity from, int fromTrade) {
        openSearch(from, fromTrade, null);
    }

    /**
     * Does nothing if a permission gate fails. A non-null stock replaces the static selection, and
     * whichever stock is then selected decides between the chain and the search page.
     */
    public static void openSearch(Context from, int fromTrade, Stock stock) {
        if (!checkTradePermission(from)) {
            return;
        }
        if (stock != null) {
            selectedStock = stock;
        }
        if (selectedStock == null) {
            Intent intent = new Intent(from, OptionSearchActivity.class);
            intent.putExtra("from_trade", fromTrade);
            from.startActivity(intent);
        } else {
            OptionChainActivity.launch(from, selectedStock, true, fromTrade);
        }
    }

    /**
     * 跳转到美股期权行情订购页面
     */
    private static void openQuotesPage(Context context) {
        // The market query parameter is appended after the fragment part of the built URL.
        String url = HttpDomainPath.buildWebUrl("/transaction/marketing/quotes.html#/index") + "?market=usoption";
        CommonWebViewActivity.launch(context, "", url);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // The keyboard is hidden only when the touch misses both the focused view and the
            // clear icon, so tapping clear keeps typing going.
            if (isShouldHideInput(v, ev) && isShouldHideInput(clearImageView, ev)) {
                hideKeyboard(v);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns true when the event lies outside the view's bounds in window coordinates. The
        // comparisons are strict, so a view at left 100 with width 300 treats x = 400 as outside.
        // A null view returns false.
        if (v != null) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Disposing the pending search keeps a late response from touching views after the
        // activity is gone.
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        super.onDestroy();
    }


    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            // Opens the chain directly only when exactly one result exists and it was returned for
            // the text now in the field. Otherwise the key just hides the keyboard, and it is
            // still reported as handled.
            if (searchResults.size() == 1
                    && TextUtils.equals(resultKeyword, searchEditText.getText().toString())) {
                addToHistory(searchResults.get(0));
                openOptionChain(searchResults.get(0));
            }
            hideKeyboard(searchEditText);
            return true;
        }
        return false;
    }

    private void clearKeyword(View view) {
        searchEditText.setText(null);
    }

    // 点击清除按钮,清除历史搜索结果
    private void clearHistory(View view) {
        historyStocks.clear();
        updateHistoryView();
        saveHistory();
        Tip.showToastRes(R.string.warrants_remove);
    }

    private void triggerSearch(String keyword) {
        // Searches only when the keyword still equals the field's text.
        if (TextUtils.equals(keyword, searchEditText.getText().toString())) {
            searchStocks(keyword);
        }
    }

    private void loadHistory() {
        try {
            String json = SharedPrefsUtils.getTools().getString(historyKey, "");
            List<StockHistoryItem> items = SingleManager.getGson().fromJson(json,
                    new TypeToken<List<StockHistoryItem>>() {
                    }.getType());
            // Entries that are null, or for which Stock.newStock returns null, are skipped. An
            // exception is logged and leaves whatever was added up to that point.
            if (items != null) {
                for (StockHistoryItem item : items) {
                    if (item != null && Stock.newStock(item.market, item.code, item.name) != null) {
                        historyStocks.add(Stock.newStock(item.market, item.code, item.name));
                    }
                }
            }
        } catch (Exception e) {
            YXLog.e(TAG, e);
        }
    }

    private void saveHistory() {
        // The list is copied into plain items on the calling thread, so the background write
        // serialises a snapshot rather than the live list.
        final ArrayList<StockHistoryItem> items = new ArrayList<>();
        for (Stock stock : historyStocks) {
            items.add(new StockHistoryItem(stock.getCode(), stock.getMarket(), stock.getName()));
        }
        // The JSON write runs off the main thread through the shared thread pool.
        SingleManager.getThreadPool()
                .executeInSingle(() -> saveHistoryToPrefs(items));
    }

    private void saveHistoryToPrefs(ArrayList<StockHistoryItem> items) {
        String json = SingleManager.getGson().toJson(items);
        SharedPrefsUtils.getTools().saveString(historyKey, json);
    }


    private void removeFromHistory(Stock stock) {
        historyStocks.remove(stock);
        updateHistoryView();
        saveHistory();
    }


    private void addToHistory(Stock stock) {
        Stock oldStock = null;
        // Duplicates are matched by stock id. Example: history [A, B, C] and selecting B gives [B,
        // A, C]. A new id is simply prepended, and nothing caps the list length.
        for (Stock item : historyStocks) {
            if (TextUtils.equals(item.getId(), stock.getId())) {
                oldStock = item;
                break;
            }
        }
        if (oldStock != null) {
            historyStocks.remove(oldStock);
        }
        historyStocks.add(0, stock);
        saveHistory();
    }

    private void updateHistoryView() {
        historyHeaderTextView.setText(R.string.search_history);
        // The keyword is cleared and history mode set before the data is handed over, so the
        // adapter shows history entries.
        searchAdapter.setKeyword(null);
        searchAdapter.setHistoryMode(true);
        searchAdapter.setDataList(historyStocks);

        // With no history, the empty message replaces the list and the trash icon is hidden.
        if (searchAdapter.getItemCount() == 0) {
            showEmptyMessage(getString(R.string.search_option_empty));
            trashCanImageView.setVisibility(View.GONE);
        } else {
            trashCanImageView.setVisibility(View.VISIBLE);
            showRecyclerView();
        }
    }

    private void searchStocks(String keyword) {
        // The adapter keeps this keyword; onSearchResult compares each response's keyword with it
        // to drop responses to older text.
        searchAdapter.setKeyword(keyword);
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        // Search stocks
        StocksStream stream = QuoteManager.buildStocksStream(keyword, 0, 50,
                new String[]{"us"}, null, null, null, null, 0, null,
                new int[]{103}, null);
        // The 500ms delayed subscription acts as a debounce: each keystroke disposes the previous
        // subscription before its request starts, so only a 500ms pause sends a request. Results
        // are delivered on the main thread.
        searchDisposable = QuoteModelHelper.getQuoteManager()
                .requestStream(stream)
                .delaySubscription(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(this::hasKeyword)
                .subscribe(this::onSearchResult, this::onSearchError);
    }

    private boolean hasKeyword(StocksStream result) {
        // Drops a response that arrives after the field was emptied, so it does not overwrite the
        // history list.
        String keyword = searchEditText.getText().toString().trim();
        return !TextUtils.isEmpty(keyword);
    }

    private void onSearchError(Throwable throwable) {
        YXLog.e(TAG, throwable);
        Tip.showCopiedToast(R.string.network_error_try_again);
    }

    private void onSearchResult(StocksStream result) {
        resultKeyword = result.getKeyword();
        if (result.isSuccessed()) {
            // A response for a keyword other than the latest one typed, or one without a stock
            // list, is shown as an empty result.
            if (result.getKeyword().equals(searchAdapter.getKeyword())
                    && result.getStocks() != null) {
                showResults(result.getStocks());
            } else {
                showResults(null);
            }
        } else {
            showResults(null);
            // Failures show an empty result. A toast follows only when an error object is present
            // and its code is not 806000.
            if (result.getError() != null && result.getError().getErrorCode() != 806000) {
                Tip.showCopiedToast(R.string.network_error_try_again);
            }
        }
    }

    private void showResults(List<Stock> stocks) {
        // searchResults is the list the adapter shows and the IME search action reads, so it is
        // refilled in place instead of replaced.
        searchResults.clear();
        historyHeaderTextView.setText(R.string.search_result);
        if (stocks != null) {
            searchResults.addAll(stocks);
        }
        searchAdapter.setHistoryMode(false);
        searchAdapter.setDataList(searchResults);

        if (searchAdapter.getItemCount() == 0) {
            showEmptyMessage(getString(R.string.search_empty));
        } else {
            showRecyclerView();
        }
    }

    private void onStockSelected(int position, Stock stock) {
        addToHistory(stock);
        openOptionChain(stock);
    }

    private void openOptionChain(Stock stock) {
        // Set before launching so later openSearch calls go straight to this stock's chain.
        selectedStock = stock;
        OptionChainActivity.launch(OptionSearchActivity.this, stock,
                true, fromTrade);
        finish();
    }

    private void showEmptyMessage(String message) {
        emptyView.setVisibility(View.VISIBLE);
        emptyTextView.setText(message);
        recyclerView.setVisibility(View.GONE);
    }

    private void showRecyclerView() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }


    /**
     * 检查当前用户是否具备期权权限
     * 未登录的，弹出登录页面
     */
    public static boolean checkTradePermission(Context context) {
        if (!SingleManager.getUserInfo().isLogin()) {
            AppRouter.navigate(context, "fentaLor-goto://user_login");
            return false;
        }

        // Tests the bit with value 2 of the user's extended status; without it the statement page
        // is opened.
        boolean hasInfoSec = (SingleManager.getUserInfo().getExtendStatus() & 2) == 2;
        if (!hasInfoSec) {
            // This and the later gates cast the context to Activity, so callers reaching them must
            // pass an Activity.
            UsQuoteStatementActivity.launch((Activity) context);
            return false;
        }

        // Checked only for RxAppCompatActivity contexts. When the tip is shown, its callback
        // reloads user info tied to the activity's lifecycle, and this check returns false.
        if (context instanceof RxAppCompatActivity && StockQuoteNavigator.showUsoPermissionTip((Activity) context, (granted) -> {
            UserUtil.loadUserInfoAggregation((Activity) context, true, ((RxAppCompatActivity) context).bindToLifecycle(), null);
            return null;
        })) {
            return false;
        }

        // Below level 2, a dialog offers the quotes purchase page, and its cancel button does
        // nothing.
        if (SingleManager.getUserInfo().getUSOQuotePermission() < 2) {
            Tip.showBasicDialog((Activity) context,
                    "",
                    ResUtils.getStringFromTop(R.string.option_right_tip),
                    ResUtils.getStringFromTop(R.string.option_right_button),
                    () -> openQuotesPage(context),
                    ResUtils.getStringFromTop(R.string.cancel),
                    OptionSearchActivity::noOp, false
            );
            return false;
        }
        return true;
    }

    /**
     * Cancel action for the permission dialog.
     */
    private static void noOp() {
    }

    /**
     * Gson serialises this shape into the history JSON, so its field names are the stored keys.
     * Renaming one would leave entries saved earlier without that value.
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
