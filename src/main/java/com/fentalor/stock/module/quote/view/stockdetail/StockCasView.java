/*
 * Shows three text lines from a quote's closing auction data: the reference price, the lower and
 * upper price band, and the indicative price with its volume. bindData leaves the lines untouched
 * when the quote, its quote data, its stock data or the CAS data is missing. Prices are formatted
 * with the quote's price base, and missing values show as "--".
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.secu.bean.CASData;

import format.QuoteFormatter;

/** The HK closing auction session (CAS): reference price, its band, the indicative price and volume. */
public class StockCasView extends LinearLayout {
    private final TextView refTv;
    private final TextView rangeTv;
    private final TextView ieTv;

    public StockCasView(Context context) {
        this(context, null);
    }

    public StockCasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refTv = addLine(context);
        rangeTv = addLine(context);
        ieTv = addLine(context);
    }

    /**
     * Appends a text line at the bottom of the vertical list. The constructor calls it three
     * times, so the field order matches the order on screen.
     */
    private TextView addLine(Context context) {
        TextView tv = new TextView(context);
        tv.setTextSize(12);
        addView(tv);
        return tv;
    }

    public void bindData(QuoteInfo data) {
        if (data == null || data.getQuote_data() == null || data.getQuote_data().getStockData() == null) return;
        CASData cas = data.getQuote_data().getStockData().getCas();
        if (cas == null) return;
        int base = data.getPrice_base();
        refTv.setText(getContext().getString(R.string.cas_ref_price, price(base, cas.getRef_price())));
        rangeTv.setText(getContext().getString(R.string.cas_range, price(base, cas.getLower_price()), price(base, cas.getUpper_price())));
        ieTv.setText(getContext().getString(R.string.cas_ie, price(base, cas.getIePrice()),
                cas.getIeVol() == null ? "--" : QuoteFormatter.formatCompactAmount(cas.getIeVol().doubleValue())));
    }

    private static String price(int base, Double value) {
        return value == null ? "--" : Utils.reBuildNumWithoutZero(base, value);
    }
}
