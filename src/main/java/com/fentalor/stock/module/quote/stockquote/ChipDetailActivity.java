/*
 * Shows the holding cost distribution of one stock on a page built in code rather than from a
 * layout. start puts the stock into the intent, initBaseData reads it back, and initBaseView
 * builds a title and a StockChipView and then calls loadChip. loadChip asks for the distribution
 * and gives the last entry of the returned list to the view on the main thread.
 */
package com.fentalor.stock.module.quote.stockquote;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.views.StockChipView;
import com.fentalor.stock.utils.DensityUtils;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.data.ChipDistributionData;

import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/** The holding cost distribution of one stock for its latest trade day, on a page of its own. */
public class ChipDetailActivity extends BaseActivity {
    private static final String KEY_STOCK = "key_stock";
    /**
     * Set only by initBaseData; initBaseView and loadChip both read it.
     */
    private Stock stock;
    private StockChipView chipView;

    public static void start(Context context, Stock stock) {
        Intent intent = new Intent(context, ChipDetailActivity.class);
        intent.putExtra(KEY_STOCK, stock);
        context.startActivity(intent);
    }

    @Override
    protected void initBaseData() {
        stock = getIntent().getParcelableExtra(KEY_STOCK);
    }

    @Override
    protected void initBaseView() {
        // With no stock there is nothing to name or query, so the page closes before any view is
        // built.
        if (stock == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = DensityUtils.dp2px(16f);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setTextSize(17);
        // A null name falls back to the stock code, so the title is never "null".
        title.setText(getString(R.string.chip_detail_title) + "  " + (stock.getName() == null ? stock.getCode() : stock.getName()));
        chipView = new StockChipView(this);
        root.addView(title);
        root.addView(chipView);
        setContentView(root);
        loadChip();
    }

    private void loadChip() {
        QuoteModelHelper.getQuoteHttpLoader().queryChipDistribution(stock.getId(), 0, 1, 0)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    // A failed response, null data and a null list all become null here.
                    List<ChipDistributionData.ListData> list = r.isSuccess() && r.getData() != null ? r.getData().getList() : null;
                    // Only the last entry is drawn. An empty or missing list leaves the chart as
                    // it was.
                    if (list != null && !list.isEmpty()) chipView.parseData(list.get(list.size() - 1));
                }, e -> YXLog.e("ChipDetailActivity", e));
    }
}
