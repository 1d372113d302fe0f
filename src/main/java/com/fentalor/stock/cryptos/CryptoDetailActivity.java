/*
 * Shows one coin's detail. The coin is built from the market and code in the intent, its header is
 * filled once, and a quote fragment is placed below it. While the screen is resumed, it watches a
 * realtime stream (with INTERVAL passed as the watch interval) and writes price and change into
 * the header. onPause disposes the watch, so onResume and onPause must stay paired.
 * getIntentExtras packs this coin for a landscape chart.
 */
package com.fentalor.stock.cryptos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import java.util.ArrayList;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Detail screen of a crypto coin: its name and code and its latest price, change and change rate,
 * polled while the screen is in front, above the quote part ({@link StockDetailQuoteFragment}).
 */
public class CryptoDetailActivity extends BaseActivity {
    private static final String KEY_MARKET = "KEY_MARKET";
    private static final String KEY_CODE = "KEY_CODE";
    private static final long INTERVAL = 3L;

    private Stock stock;
    private TextView priceView;
    private TextView changeView;
    private Disposable quoteDisposable;

    public static void startActivity(Context context, String market, String code) {
        Intent intent = new Intent(context, CryptoDetailActivity.class);
        // NEW_TASK lets callers start the screen from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_MARKET, market);
        intent.putExtra(KEY_CODE, code);
        context.startActivity(intent);
    }

    @Override
    protected void initBaseData() {
        stock = Stock.newStock(getIntent().getStringExtra(KEY_MARKET), getIntent().getStringExtra(KEY_CODE));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crypto_detail;
    }

    @Override
    protected void initBaseView() {
        // If no stock was built, the screen closes before any view is touched.
        if (stock == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_name)).setText(stock.getName() == null ? stock.getCode() : stock.getName());
        ((TextView) findViewById(R.id.tv_code)).setText(stock.getCode());
        priceView = findViewById(R.id.tv_price);
        changeView = findViewById(R.id.tv_change);
        // After a recreation the fragment manager restores the earlier fragment, so a new one is
        // added only when the container is empty; otherwise two fragments would stack.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_quote) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_quote, new StockDetailQuoteFragment()).commit();
        }
    }

    /** The extras a landscape chart needs: this coin as a one-entry stock list. */
    public Bundle getIntentExtras() {
        Bundle data = new Bundle();
        ArrayList<String> ids = new ArrayList<>();
        // Without a stock the list is empty, but key_position is still 0.
        if (stock != null) ids.add(stock.getId());
        data.putStringArrayList("key_stocks", ids);
        data.putInt("key_position", 0);
        return data;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no stock, nothing is watched, which matches the early finish.
        if (stock == null) return;
        RealtimeStream stream = QuoteManager.buildRealtimeStream(stock, 0);
        // Results move to the main thread because onQuote writes views. Errors are swallowed, so a
        // failed watch ends quietly and the last quote stays on screen until the next onResume.
        quoteDisposable = QuoteModelHelper.getQuoteManager().beginWatchStream(stream, INTERVAL)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onQuote, e -> { });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the watch while the screen is hidden; the next onResume starts a new one.
        if (quoteDisposable != null) quoteDisposable.dispose();
    }

    private void onQuote(RealtimeStream stream) {
        // A failed stream, or one without a single quote, changes nothing on screen.
        QuoteInfo info = stream.isSuccessed() ? stream.getSingleInfo() : null;
        if (info == null) return;
        priceView.setText(QuoteUtil.getNowPriceText(info));
        // Change and change rate share one line, separated by two spaces.
        changeView.setText(QuoteUtil.getChangeTextWithSign(info) + "  " + QuoteUtil.getRocTextWithSign(info));
    }
}
