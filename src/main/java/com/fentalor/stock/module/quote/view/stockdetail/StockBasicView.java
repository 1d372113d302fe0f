/*
 * Builds a one-line header in code: the price view, the change text, a time text that takes the
 * remaining width, and a fixed-size refresh icon, in that order. quoteInfoObserver forwards each
 * quote to bind. bind hands the quote to the price view, writes the change and change rate, colors
 * them by the change, and writes the update time. The refresh icon gets no click handler here;
 * getQuoteRefreshView lets the owner attach one. The view model is only stored.
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.fentalor.stock.utils.DensityUtils;
import com.fentalor.stock.utils.StockUtils2;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import app.lorrerel.QuoteTextHelper;

/** The price header: last price, change and change rate, the quote time and a refresh button. */
public class StockBasicView extends LinearLayout {
    private final StockPriceView priceTv;
    private final TextView changeTv;
    private final TextView timeTv;
    private final ImageView quoteRefreshView;
    private StockDetailViewModel viewModel;

    /**
     * A null quote is ignored in bind, so the header keeps its last values.
     */
    public final Observer<QuoteInfo> quoteInfoObserver = this::bind;

    public StockBasicView(Context context) {
        this(context, null);
    }

    public StockBasicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = DensityUtils.dp2px(16f);
        setPadding(pad, DensityUtils.dp2px(8f), pad, DensityUtils.dp2px(8f));
        priceTv = new StockPriceView(context, null);
        priceTv.setTextSize(24);
        changeTv = new TextView(context);
        changeTv.setTextSize(13);
        timeTv = new TextView(context);
        timeTv.setTextSize(11);
        timeTv.setGravity(Gravity.END);
        quoteRefreshView = new ImageView(context);
        quoteRefreshView.setImageResource(R.drawable.ic_quote_refresh);
        addView(priceTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LayoutParams changeLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The same 16dp used as side padding sets the change text apart from the price.
        changeLp.setMarginStart(pad);
        addView(changeTv, changeLp);
        // Width 0 with weight 1 lets the time text fill the space between the change text and the
        // icon, with its text pushed to the end.
        addView(timeTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        int size = DensityUtils.dp2px(24f);
        addView(quoteRefreshView, new LayoutParams(size, size));
    }

    public ImageView getQuoteRefreshView() {
        return quoteRefreshView;
    }

    public void setViewModel(StockDetailViewModel viewModel) {
        this.viewModel = viewModel;
    }

    private void bind(QuoteInfo info) {
        if (info == null) return;
        priceTv.setData(info);
        changeTv.setText(QuoteTextHelper.getChangeDisplay(info) + "  " + QuoteTextHelper.getRocText(info));
        // A missing quote data or change counts as 0 when picking the color.
        double change = info.getQuote_data() == null || info.getQuote_data().getChange() == null ? 0 : info.getQuote_data().getChange();
        int color = StockUtils2.getPriceColor(change);
        changeTv.setTextColor(color);
        timeTv.setText(QuoteTextHelper.getUpdateTimeText(info));
    }
}
