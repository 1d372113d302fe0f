/*
 * Shows three index quotes for one market on reusable item views. The constructor picks the three
 * indexes from the market string, updateQuotes keeps the latest quote for each of them in a map
 * keyed by stock id, and bindItem fills a view's name, price and change texts from that map and
 * colors them by the day change. Tapping an item opens that index's stock detail page.
 */
package com.fentalor.stock.bean.market;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.yx.basic.R;
import com.yx.basic.common.rx.NextObserver;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import format.QuoteFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public class IndexBoard {

    private static class IndexStock extends Stock {

        IndexStock(String market, String stockCode, String name, int type1) {
            super(market, stockCode);
            setName(name);
            setType1(type1);
        }
    }

    /**
     * Caches the three text views of one index item and the stock it shows, and wires the item's
     * clicks to the detail page.
     */
    private static class IndexViewHolder {
        private TextView priceView;
        private TextView nameView;
        private TextView rocView;
        private Stock stock;

        IndexViewHolder(Context context, Stock stock, View view) {
            this.stock = stock;
            // throttleFirst passes the first click and drops the rest within 500 ms, so a quick
            // double tap opens the detail page once.
            com.jakewharton.rxbinding4.view.RxView.clicks(view)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe(new NextObserver<Unit>() {
                        @Override
                        public void onNext(Unit click) {
                            super.onNext(click);
                            StockDetailActivity.startActivity(context, getStock().getMarket(),
                                    getStock().getCode());
                        }
                    });
            priceView = view.findViewById(com.fentalor.stock.R.id.plate_item_price_tv);
            nameView = view.findViewById(com.fentalor.stock.R.id.plate_item_name_tv);
            rocView = view.findViewById(com.fentalor.stock.R.id.plate_item_roc_tv);
            nameView.setText(stock.getName());
        }

        public Stock getStock() {
            return stock;
        }

        public TextView getNameView() {
            return nameView;
        }

        public TextView getPriceView() {
            return priceView;
        }

        public TextView getRocView() {
            return rocView;
        }
    }


    private Context context;
    private Stock[] stocks;
    /**
     * Latest quote per board stock, keyed by stock id; only cacheQuote writes it, so it never
     * holds stocks outside the board.
     */
    private Map quoteMap = new HashMap();
    private int refreshCount = 0;

    private final String market;

    public IndexBoard(Context context, String market) {
        this.context = context;
        this.market = market;
        // TextUtils.equals accepts null, so a null or unknown market falls through to the sh/sz
        // set; every branch builds exactly three stocks, which bindItem indexes by position.
        if (TextUtils.equals("hk", market)) {
            stocks = new Stock[]{
                    new IndexStock("hk", "HSI", context.getString(R.string.basic_hkHSI), 6),
                    new IndexStock("hk", "HSCEI", context.getString(R.string.basic_hkHSCEI), 6),
                    new IndexStock("hk", "HSTECH", context.getString(R.string.basic_HSTECH), 6),
            };
        } else if (TextUtils.equals("us", market)) {
            stocks = new Stock[]{
                    new IndexStock("us", ".SPX", context.getString(com.fentalor.stock.R.string.us_spx), 6),
                    new IndexStock("us", ".VIX", context.getString(com.fentalor.stock.R.string.us_vix), 6),
                    new IndexStock("us", ".DJX", context.getString(com.fentalor.stock.R.string.us_djx), 6),
            };
        } else {
            stocks = new Stock[]{
                    new IndexStock("sh", "000001", context.getString(R.string.basic_shINDEX), 6),
                    new IndexStock("sz", "399001", context.getString(R.string.basic_szINDEX), 6),
                    new IndexStock("sz", "399006", context.getString(R.string.basic_startupINDEX), 6),
            };
        }
    }

    /**
     * Position must be 0 to 2. The holder comes from the view's tag, or is built for
     * stocks[position] when the tag is null. The quote is looked up by the holder's stock id and
     * is null until updateQuotes has cached one; the name always comes from stocks[position].
     */
    public void bindItem(int position, View convertView) {
        IndexViewHolder vh = (IndexViewHolder) convertView.getTag();
        if (vh == null) {
            vh = new IndexViewHolder(context, stocks[position], convertView);
        }
        QuoteInfo quoteInfo = (QuoteInfo) quoteMap.get(vh.getStock().getId());

        // One color from the day change goes on both price and change texts so they match.
        int color = QuoteFormatter.getDayChangeColor(quoteInfo);
        vh.getNameView().setText(stocks[position].getName());
        vh.getPriceView().setText(QuoteFormatter.formatNowPrice(quoteInfo));
        vh.getRocView().setText(QuoteFormatter.formatRoc(quoteInfo));
        vh.getPriceView().setTextColor(color);
        vh.getRocView().setTextColor(color);
    }

    /**
     * Drops null quotes and quotes for stocks not on this board; a later quote for the same id
     * replaces the earlier one.
     */
    private void cacheQuote(QuoteInfo quoteInfo) {

        if (quoteInfo != null && containsStock(quoteInfo.getStock())) {
            quoteMap.put(quoteInfo.getStock().getId(), quoteInfo);
        }
    }

    private boolean containsStock(Stock stock) {
        for (Stock s : stocks) {
            if (s.equalsId(stock)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The raw list is cast unchecked, so every non-null element must be a QuoteInfo or the loop
     * throws ClassCastException; null elements are skipped by cacheQuote, and a null list throws.
     */
    public void updateQuotes(List quotes) {
        for (QuoteInfo quote : (List<QuoteInfo>) quotes) {
            cacheQuote(quote);
        }
    }

    /**
     * Returns the board's own array, so changing it changes what bindItem shows.
     */
    public Stock[] getStocks() {
        return stocks;
    }
}
