/*
 * Builds the quote's handicap from three inputs that arrive separately: the quote, the ADR pair
 * data and the currency ratio. Each observer stores its value and calls show, which rebuilds every
 * row from the latest of all three, so their arrival order does not matter. Nothing is shown until
 * a quote with quote data has arrived. A StockBasicView header sits above a LinesLayout of label
 * and value pairs.
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.lifecycle.Observer;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;
import com.yx.quote.domainmodel.model.quote.data.secu.StockData;
import com.yx.quote.domainmodel.model.quote.data.secu.bean.ADRHStockData;

import app.lorrerel.QuoteTextHelper;
import format.QuoteFormatter;

/**
 * The quote's handicap: the price header, then open, high, low, previous close, 52-week range,
 * valuation and, when the stock has an ADR pair, the converted ADR price. Amounts in the trade
 * currency can be shown converted with the currency ratio.
 */
public class StockPankouView extends LinearLayout {
    public final StockBasicView stockBasicView;
    private final LinesLayout lines;
    private StockDetailViewModel viewModel;
    private QuoteInfo quoteInfo;
    private ADRHStockData adrData;
    /**
     * Null until the first ratio arrives, and show treats null as 1.
     */
    private Double currencyRatio;

    public final Observer<QuoteInfo> quoteInfoObserver = info -> {
        quoteInfo = info;
        show();
    };

    public final Observer<ADRHStockData> adrObserver = data -> {
        adrData = data;
        show();
    };

    /** The ratio from the trade currency to the display currency (1 shows amounts as they are). */
    public final Observer<Double> currencyRatioObserver = ratio -> {
        currencyRatio = ratio;
        show();
    };

    public StockPankouView(Context context) {
        this(context, null);
    }

    public StockPankouView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        stockBasicView = new StockBasicView(context);
        lines = new LinesLayout(context);
        addView(stockBasicView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(lines, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public StockBasicView getStockBasicView() {
        return stockBasicView;
    }

    public void setViewModel(StockDetailViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void updateHeight() {
        updateHeight(false);
    }

    /** Re-lays out the rows; with refresh the last quote is shown again first. */
    public void updateHeight(boolean refresh) {
        // Without refresh, only a new layout pass is requested and the rows stay as they are.
        if (refresh) show();
        requestLayout();
    }

    private void show() {
        QuoteData q = quoteInfo == null ? null : quoteInfo.getQuote_data();
        // Keeps the current rows until a quote with data has arrived.
        if (q == null) return;
        // The number of price decimals, used for every price row including both ends of the
        // 52-week range.
        int base = quoteInfo.getPrice_base();
        // Only the amount and market value rows are multiplied by the ratio; prices are not. For
        // example, an amount of 1,000,000 with a ratio of 0.5 formats 500,000.
        double ratio = currencyRatio == null ? 1 : currencyRatio;
        StockData s = q.getStockData();
        // Null when no ADR data has arrived, which also drops the last row below.
        String adr = adrData == null ? null : QuoteTextHelper.getConvPriceText(quoteInfo, adrData);
        // Ten label and value pairs make twenty entries, with the ADR pair last. The 52-week row
        // joins low and high, and each shows "--" when missing.
        String[] rows = {
                str(R.string.pankou_open_price), price(base, q.getOpen()),
                str(R.string.pankou_high_price), price(base, q.getHigh()),
                str(R.string.pankou_low_price), price(base, q.getLow()),
                str(R.string.pankou_pclose), price(base, q.getPclose()),
                str(R.string.deal_amount), q.getAmount() == null ? null : QuoteFormatter.formatCompactAmount(q.getAmount() * ratio),
                str(R.string.pankou_52w), price(base, q.getWeek52_low()) + " - " + price(base, q.getWeek52_high()),
                str(R.string.pankou_pe), s == null || s.getPe_ttm() == null ? null : Utils.reBuildNumWithoutZero(2, s.getPe_ttm()),
                str(R.string.pankou_pb), s == null || s.getPb() == null ? null : Utils.reBuildNumWithoutZero(2, s.getPb()),
                str(R.string.pankou_market_value), s == null || s.getMarket_value() == null ? null : QuoteFormatter.formatCompactAmount(s.getMarket_value() * ratio),
                str(R.string.pankou_adr), adr};
        // The ADR row is left out when the stock has no ADR pair.
        String[] shown = new String[adr == null ? rows.length - 2 : rows.length];
        // Copying a prefix drops exactly the ADR pair only because it is the last two entries. A
        // row added after it would be cut instead.
        System.arraycopy(rows, 0, shown, 0, shown.length);
        lines.setRows(shown);
    }

    private String str(int id) {
        return getContext().getString(id);
    }

    private static String price(int base, Double value) {
        // Missing prices show as "--", and the others are formatted with the quote's price
        // decimals.
        return value == null ? "--" : Utils.reBuildNumWithoutZero(base, value);
    }
}
