/*
 * Shows the order records of a single stock, reusing the all-orders layout with the given name as
 * the title. Companion.start puts the stock's market, its id and the name into the intent.
 * initBaseView passes the id and name to StockOrderRecordFrag as arguments, with a missing market
 * defaulting to "hk".
 */
package com.fentalor.stock.module.trade.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseActivity;
import com.yx.quote.domainmodel.model.Stock;

/** The orders of one stock (e.g. a holding's order details), titled with its name. */
public class OrderDetailSimpleActivity extends BaseActivity {
    private static final String EXTRA_MARKET = "market";
    private static final String EXTRA_STOCK_ID = "stock_id";
    private static final String EXTRA_NAME = "name";

    /** Callers written against the screen's companion start it through this. */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * The stock must not be null; its market and id are read when start is called.
         */
        public void start(Context context, Stock stock, String name) {
            context.startActivity(new Intent(context, OrderDetailSimpleActivity.class)
                    .putExtra(EXTRA_MARKET, stock.getMarket())
                    .putExtra(EXTRA_STOCK_ID, stock.getId())
                    .putExtra(EXTRA_NAME, name));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_all_order;
    }

    @Override
    protected void initBaseView() {
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra(EXTRA_NAME));
        // The fragment is only created when the container is empty, so a fragment restored after
        // recreation keeps its state.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            Bundle args = new Bundle();
            args.putString("key_stock_id", getIntent().getStringExtra(EXTRA_STOCK_ID));
            args.putString("key_stock_name", getIntent().getStringExtra(EXTRA_NAME));
            String market = getIntent().getStringExtra(EXTRA_MARKET);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, StockOrderRecordFrag.newInstance(market == null ? "hk" : market, args))
                    .commit();
        }
    }
}
