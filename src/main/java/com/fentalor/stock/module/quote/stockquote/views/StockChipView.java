package com.fentalor.stock.module.quote.stockquote.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.data.ChipDistributionData;

/** The chip distribution summary of a trading day (average cost, winner rate, 70% and 90% ranges), or a guide to a higher quote level. */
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
        title.setText(R.string.w4h13_chip_title);
        addView(title);
        guideView = new TextView(context);
        guideView.setVisibility(GONE);
        addView(guideView);
        dataView = new TextView(context);
        addView(dataView);
    }

    /** Without the needed quote level the data is hidden and the guide names the stock's market; a tap opens its quotes page (login for a guest). */
    public void showLevelGuide(Stock stock) {
        guideView.setText(getContext().getString(R.string.w4h13_chip_level_guide, stock == null ? "" : stock.getMarket().toUpperCase()));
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
        int scale = data.getPriceBase();
        dataView.setText(getContext().getString(R.string.w4h13_chip_data,
                Utils.reBuildNum(scale, data.getAvgCost()), Utils.reBuildNum(2, data.getWinnerRate()) + "%",
                range(data.getSeventyPer(), scale), range(data.getNinetyPer(), scale)));
    }

    private static String range(ChipDistributionData.PriceRange range, int scale) {
        return range == null ? "--" : Utils.reBuildNum(scale, range.getBeginPrice()) + "~" + Utils.reBuildNum(scale, range.getEndPrice());
    }
}
