/*
 * Opens a full-screen page of a stock's broker holdings. start places the stock and a type in the
 * intent. initBaseView reads them back, sets the title bar to the stock's name and puts one
 * fragment into the content container, chosen by type. The stock and a grade of 20 are passed to
 * that fragment in a Bundle.
 */
package com.fentalor.stock.module.quote.stockquote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.port.fragment.EconomicBuySellFragment;
import com.fentalor.stock.module.quote.stockquote.port.fragment.EconomicPercentFragment;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.quote.domainmodel.model.Stock;

/** Full screen of a stock's broker holdings: type 0 the buy/sell list, otherwise the holding ratios (top 20 brokers). */
public class EconomicActivity extends BaseActivity {

    public static void start(Context context, Stock stock, int type) {
        // With a null stock no page is opened at all.
        if (stock == null) return;
        Intent intent = new Intent(context, EconomicActivity.class);
        intent.putExtra("KEY_STOCK", stock);
        intent.putExtra("KEY_TYPE", type);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_economic;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        Stock stock = getIntent().getParcelableExtra("KEY_STOCK");
        // A page reached without a stock closes before any fragment is added.
        if (stock == null) {
            finish();
            return;
        }
        // A missing type defaults to 0, the buy/sell list.
        int type = getIntent().getIntExtra("KEY_TYPE", 0);
        TitleBar titleBar = findViewById(R.id.tv_titlebar);
        titleBar.setTitle(stock.getName());
        Bundle args = new Bundle();
        args.putParcelable("KEY_STOCK", stock);
        args.putInt("KEY_GRADE", 20);
        // replace rather than add, so a repeated initBaseView cannot stack two fragments in the
        // container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, type == 0 ? new EconomicBuySellFragment().initialization(args)
                        : new EconomicPercentFragment().initialization(args))
                .commit();
    }
}
