/*
 * Quote panel strategy with the shared forwarding shape: each callback calls the matching static
 * method in pankou.QuoteActions with this instance first and the caller's arguments after, in the
 * order received. It holds no fields, so all of its own behaviour is the 20-field list from
 * initModel. createStrategy returns it for an HK stock with type1 5 and type3 50103 when
 * isInlineWarrant is false; createStrategyWithFallback picks WarrantPanel for that case.
 */
package strategy;

import android.view.View;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.secu.bean.ADRHStockData;

import java.util.LinkedHashMap;

public class UsStockQuoteStrategy implements pankou.QuotePanel {
    @Override
    public void onQuoteUpdate(QuoteInfo quoteInfo, pankou.PankouData pankouData) {
        pankou.QuoteActions.onQuoteUpdate(this, quoteInfo, pankouData);
    }

    /**
     * PankouData comes before QuoteInfo here, reversed from onQuoteUpdate, and is forwarded in
     * that order.
     */
    @Override
    public void onQuoteRefresh(pankou.PankouData pankouData, QuoteInfo quoteInfo) {
        pankou.QuoteActions.onQuoteRefresh(this, pankouData, quoteInfo);
    }

    @Override
    public int[] initModel() {
        // A new 20-entry array per call: it shares its first five fields with the option list,
        // puts VOLUME sixth, and is the only one of these lists with CONVERSION_RATIO or
        // UNDERLYING_PRICE.
        return new int[]{
                pankou.QuoteFields.HIGH,
                pankou.QuoteFields.OPEN,
                pankou.QuoteFields.LOW,
                pankou.QuoteFields.PREV_CLOSE,
                pankou.QuoteFields.TURNOVER,
                pankou.QuoteFields.VOLUME,
                pankou.QuoteFields.CONVERSION_RATIO,
                pankou.QuoteFields.CALL_PRICE,
                pankou.QuoteFields.EFFECTIVE_LEVERAGE,
                pankou.QuoteFields.GEARING,
                pankou.QuoteFields.OUTSTANDING_RATIO,
                pankou.QuoteFields.MONEYNESS,
                pankou.QuoteFields.PRICE_SPREAD,
                pankou.QuoteFields.BREAK_EVEN_POINT,
                pankou.QuoteFields.LOT_SIZE,
                pankou.QuoteFields.LAST_TRADING_DATE,
                pankou.QuoteFields.STRIKE_PRICE,
                pankou.QuoteFields.EXPIRY_DATE,
                pankou.QuoteFields.DAYS_TO_EXPIRY,
                pankou.QuoteFields.UNDERLYING_PRICE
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
     * overload at the end returns nothing.
     */
    @Override
    public pankou.PankouData processData(ADRHStockData adrhStockData, LinkedHashMap linkedHashMap) {
        return pankou.QuoteActions.processData(this, adrhStockData, linkedHashMap);
    }

    /**
     * Same reversed argument order as onQuoteRefresh: PankouData, then QuoteInfo.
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
