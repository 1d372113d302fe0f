/*
 * Quote panel strategy with the same forwarding shape as the other strategies: each callback calls
 * the matching static method in pankou.QuoteActions with this instance first and the caller's
 * arguments after, in the order received. It keeps no fields; its own behaviour is the ten-field
 * list from initModel. QuoteStrategyFactory returns it for an HS stock whose type1 is 6.
 */
package strategy;

import android.view.View;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.secu.bean.ADRHStockData;

import java.util.LinkedHashMap;

public class HsQuoteStrategy implements pankou.QuotePanel {
    @Override
    public void onQuoteUpdate(QuoteInfo quoteInfo, pankou.PankouData pankouData) {
        pankou.QuoteActions.onQuoteUpdate(this, quoteInfo, pankouData);
    }

    /**
     * Takes PankouData before QuoteInfo, the reverse of onQuoteUpdate, and forwards them in that
     * order.
     */
    @Override
    public void onQuoteRefresh(pankou.PankouData pankouData, QuoteInfo quoteInfo) {
        pankou.QuoteActions.onQuoteRefresh(this, pankouData, quoteInfo);
    }

    /**
     * Returns a fresh ten-entry array per call, the shortest field list among these strategies,
     * with VOLUME placed fifth after PREV_CLOSE.
     */
    @Override
    public int[] initModel() {
        return new int[]{
                pankou.QuoteFields.HIGH,
                pankou.QuoteFields.OPEN,
                pankou.QuoteFields.LOW,
                pankou.QuoteFields.PREV_CLOSE,
                pankou.QuoteFields.VOLUME,
                pankou.QuoteFields.TURNOVER,
                pankou.QuoteFields.AVERAGE_PRICE,
                pankou.QuoteFields.AMPLITUDE,
                pankou.QuoteFields.HIGH_52_WEEK,
                pankou.QuoteFields.LOW_52_WEEK
        };
    }

    @Override
    public int[] getColors(int i, int j, boolean flag) {
        return pankou.QuoteActions.getColors(this, i, j, flag);
    }

    @Override
    public void onDetailUpdate(QuoteInfo quoteInfo, pankou.PankouData pankouData) {
        pankou.QuoteActions.onDetailUpdate(this, quoteInfo, pankouData);
    }

    /**
     * The ADRHStockData overload returns the PankouData built by QuoteActions; the QuoteInfo
     * overload at the end returns void.
     */
    @Override
    public pankou.PankouData processData(ADRHStockData adrhStockData, LinkedHashMap linkedHashMap) {
        return pankou.QuoteActions.processData(this, adrhStockData, linkedHashMap);
    }

    /**
     * Same reversed argument order as onQuoteRefresh: PankouData first, then QuoteInfo.
     */
    @Override
    public void onTickUpdate(pankou.PankouData pankouData, QuoteInfo quoteInfo) {
        pankou.QuoteActions.onTickUpdate(this, pankouData, quoteInfo);
    }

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
