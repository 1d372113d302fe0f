package com.fentalor.stock.module.quote.stockquote.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.data.ChipDistributionData;

import app.lorrerel.QuoteTextHelper;

/** The chip distribution summary of a trading day (its date, average cost, winner rate, 70% and 90% ranges, support, pressure, concentration), or a guide to a higher quote level. */
public class StockChipView extends LinearLayout {
    private final TextView guideView;
    private final TextView dataView;

    public StockChipView(Context context) {
        this(context, null);
    }

    public StockChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TextView title = new TextView(context);
        title.setText(R.string.chip_title);
        addView(title);
        guideView = new TextView(context);
        guideView.setVisibility(GONE);
        addView(guideView);
        dataView = new TextView(context);
        addView(dataView);
    }

    /** Without the needed quote level the data is hidden and the guide names the stock's market; a tap opens its quotes page (login for a guest). */
    public void showLevelGuide(Stock stock) {
        guideView.setText(getContext().getString(R.string.chip_level_guide, stock == null ? "" : stock.getMarket().toUpperCase()));
        QuoteLinkHelper link = new QuoteLinkHelper();
        link.setStock(stock);
        guideView.setOnClickListener(link::openMarketQuotes);
        guideView.setVisibility(VISIBLE);
        dataView.setVisibility(GONE);
    }

    public void dismissLevelGuide() {
        guideView.setVisibility(GONE);
        dataView.setVisibility(VISIBLE);
    }

    public void parseData(ChipDistributionData.ListData data) {
        dataView.setText(getContext().getString(R.string.chip_data, QuoteTextHelper.getTradeDayFull(data),
                QuoteTextHelper.getAvgCostText(data), QuoteTextHelper.getWinnerRateText(data),
                QuoteTextHelper.getSeventyPercentRange(data), QuoteTextHelper.getNinetyPercentRange(data),
                QuoteTextHelper.getSupportPriceText(data), QuoteTextHelper.getPressPriceText(data),
                QuoteTextHelper.getChipCoincidenceText(data)));
    }
}
