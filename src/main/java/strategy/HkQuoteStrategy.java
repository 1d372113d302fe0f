/*
 * Quote panel strategy whose every callback forwards to the matching static method in
 * pankou.QuoteActions, passing this instance first and the caller's arguments after it in the
 * order received. The class holds no fields, so instances carry no state between calls, and the
 * one behaviour it defines itself is the 26-field list returned by initModel.
 * QuoteStrategyFactory.createStrategy returns it as its default, including for a null stock, and
 * for a non-grey HK stock with type1 1.
 */
package strategy;

import android.view.View;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.secu.bean.ADRHStockData;

import java.util.LinkedHashMap;

public class HkQuoteStrategy implements pankou.QuotePanel {
    @Override
    public void onQuoteUpdate(QuoteInfo quoteInfo, pankou.PankouData pankouData) {
        pankou.QuoteActions.onQuoteUpdate(this, quoteInfo, pankouData);
    }

    /**
     * Argument order differs between callbacks: onQuoteRefresh and onTickUpdate take PankouData
     * first, the other update callbacks take QuoteInfo first, and each order is kept when
     * forwarding.
     */
    @Override
    public void onQuoteRefresh(pankou.PankouData pankouData, QuoteInfo quoteInfo) {
        pankou.QuoteActions.onQuoteRefresh(this, pankouData, quoteInfo);
    }

    /**
     * Builds a new 26-entry array on every call, so a caller that edits it cannot change later
     * results; VOLUME comes third here, right after OPEN, unlike the HS list.
     */
    @Override
    public int[] initModel() {
        return new int[]{
                pankou.QuoteFields.HIGH,
                pankou.QuoteFields.OPEN,
                pankou.QuoteFields.VOLUME,
                pankou.QuoteFields.LOW,
                pankou.QuoteFields.PREV_CLOSE,
                pankou.QuoteFields.TURNOVER,
                pankou.QuoteFields.TURNOVER_RATE,
                pankou.QuoteFields.PE_TTM,
                pankou.QuoteFields.MARKET_CAP,
                pankou.QuoteFields.VOLUME_RATIO,
                pankou.QuoteFields.PE_STATIC,
                pankou.QuoteFields.TOTAL_SHARES,
                pankou.QuoteFields.COMMISSION_RATIO,
                pankou.QuoteFields.AMPLITUDE,
                pankou.QuoteFields.FLOAT_MARKET_CAP,
                pankou.QuoteFields.PB_RATIO,
                pankou.QuoteFields.HIGH_52_WEEK,
                pankou.QuoteFields.AVERAGE_PRICE,
                pankou.QuoteFields.LOW_52_WEEK,
                pankou.QuoteFields.FLOAT_SHARES,
                pankou.QuoteFields.DIVIDEND_TTM,
                pankou.QuoteFields.LOT_SIZE,
                pankou.QuoteFields.DIVIDEND_YIELD,
                pankou.QuoteFields.HISTORICAL_HIGH,
                pankou.QuoteFields.HISTORICAL_LOW,
                pankou.QuoteFields.PRICE_SPREAD
        };
    }

    /**
     * The three arguments reach QuoteActions.getColors unchanged and its array is returned
     * directly.
     */
    @Override
    public int[] getColors(int i, int j, boolean flag) {
        return pankou.QuoteActions.getColors(this, i, j, flag);
    }

    @Override
    public void onDetailUpdate(QuoteInfo quoteInfo, pankou.PankouData pankouData) {
        pankou.QuoteActions.onDetailUpdate(this, quoteInfo, pankouData);
    }

    /**
     * The ADRHStockData overload returns the PankouData produced by QuoteActions, while the
     * QuoteInfo overload at the end returns nothing.
     */
    @Override
    public pankou.PankouData processData(ADRHStockData adrhStockData, LinkedHashMap linkedHashMap) {
        return pankou.QuoteActions.processData(this, adrhStockData, linkedHashMap);
    }

    @Override
    public void onTickUpdate(pankou.PankouData pankouData, QuoteInfo quoteInfo) {
        pankou.QuoteActions.onTickUpdate(this, pankouData, quoteInfo);
    }

    /**
     * The view is handed to QuoteActions together with this strategy; no dialog code sits in this
     * class.
     */
    @Override
    public void showCeilFloorDialog(View view) {
        pankou.QuoteActions.showCeilFloorDialog(this, view);
    }

    @Override
    public void onPriceUpdate(QuoteInfo quoteInfo, pankou.PankouData pankouData) {
        pankou.QuoteActions.onPriceUpdate(this, quoteInfo, pankouData);
    }

    @Override
    public void onVolumeUpdate(QuoteInfo quoteInfo, pankou.PankouData pankouData) {
        pankou.QuoteActions.onVolumeUpdate(this, quoteInfo, pankouData);
    }

    @Override
    public void onCodeUpdate(pankou.PankouData pankouData, String code) {
        pankou.QuoteActions.onCodeUpdate(this, pankouData, code);
    }

    @Override
    public void onOrderUpdate(QuoteInfo quoteInfo, pankou.PankouData pankouData) {
        pankou.QuoteActions.onOrderUpdate(this, quoteInfo, pankouData);
    }

    @Override
    public void processData(QuoteInfo quoteInfo, LinkedHashMap linkedHashMap) {
        pankou.QuoteActions.processData(this, quoteInfo, linkedHashMap);
    }
}
