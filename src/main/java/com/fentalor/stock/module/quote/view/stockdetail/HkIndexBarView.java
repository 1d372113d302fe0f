/*
 * Keeps one equal-width text cell per id in INDEX_IDS and fills each cell from a realtime quote
 * stream while its lifecycle owner is resumed. onResume first drops the streams of any earlier
 * resume. It then opens one stream per id at the user's quote permission for that market, and each
 * update is applied on the main thread. onPause drops them all. The view must be added as an
 * observer to a lifecycle for these callbacks to run.
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.fentalor.stock.utils.StockUtils2;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import app.lorrerel.QuoteTextHelper;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

/** A strip with the main HK indices (last price and change rate), asked for on each resume. */
public class HkIndexBarView extends LinearLayout implements DefaultLifecycleObserver {
    private static final String[] INDEX_IDS = {"hkHSI", "hkHSCEI", "hkHSTECH"};
    /**
     * Cells share indices with INDEX_IDS, so cell i shows the index at INDEX_IDS[i].
     */
    private final TextView[] cells = new TextView[INDEX_IDS.length];
    private final CompositeDisposable disposables = new CompositeDisposable();

    public HkIndexBarView(Context context) {
        this(context, null);
    }

    public HkIndexBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new TextView(context);
            cells[i].setTextSize(11);
            cells[i].setGravity(Gravity.CENTER);
            // Width 0 with weight 1 splits the strip evenly among the cells.
            addView(cells[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        // Clearing first keeps two resumes in a row from leaving duplicate streams writing the
        // same cell.
        disposables.clear();
        for (int i = 0; i < INDEX_IDS.length; i++) {
            Stock stock = Stock.newStock(INDEX_IDS[i]);
            // An id that Stock.newStock cannot build is skipped, and its cell keeps whatever text
            // it had.
            if (stock == null) continue;
            // Captured per loop step so each subscription writes only its own cell.
            final TextView cell = cells[i];
            int level = SingleManager.getUserInfo().getQuotePermission(stock.getMarket());
            disposables.add(QuoteModelHelper.getQuoteManager()
                    .requestStream(QuoteManager.buildRealtimeStream(stock, 0, level))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(s -> show(cell, s.getSingleInfo()), e -> YXLog.e("HkIndexBarView", e)));
        }
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        // clear, unlike dispose, leaves the container usable, so the next onResume can add new
        // streams to it.
        disposables.clear();
    }

    private static void show(TextView cell, QuoteInfo info) {
        if (info == null) return;
        cell.setText(QuoteTextHelper.getStockName(info) + "\n" + QuoteTextHelper.getNowPriceDisplayText(info)
                + "  " + QuoteTextHelper.getRocText(info));
        // A missing quote data or change counts as 0 when picking the color.
        double change = info.getQuote_data() == null || info.getQuote_data().getChange() == null ? 0 : info.getQuote_data().getChange();
        cell.setTextColor(StockUtils2.getPriceColor(change));
    }
}
