/*
 * Quote panel strategy for US options: every callback forwards to the matching static method in
 * pankou.QuoteActions, with this instance first and the caller's arguments after in the order
 * received. It keeps no fields, so the only behaviour it adds is the 20-field list from initModel.
 * Both factory methods return it for any non-HK stock whose isUSStockOpt is true, before the plain
 * US stock check runs.
 */
package strategy;

import android.view.View;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.secu.bean.ADRHStockData;

import java.util.LinkedHashMap;

public class UsOptionQuoteStrategy implements pankou.QuotePanel {
    @Override
    public void onQuoteUpdate(QuoteInfo quoteInfo, pankou.PankouData pankouData) {
        pankou.QuoteActions.onQuoteUpdate(this, quoteInfo, pankouData);
    }

    /**
     * PankouData comes first here, the reverse of onQuoteUpdate, and the order is kept when
     * forwarding.
     */
    @Override
    public void onQuoteRefresh(pankou.PankouData pankouData, QuoteInfo quoteInfo) {
        pankou.QuoteActions.onQuoteRefresh(this, pankouData, quoteInfo);
    }

    @Override
    public int[] initModel() {
        // A new 20-entry array per call: the common HIGH, OPEN, LOW, PREV_CLOSE and TURNOVER lead,
        // then STRIKE_PRICE and EXPIRY_DATE ahead of VOLUME, then the option-specific fields.
        return new int[]{
                pankou.QuoteFields.HIGH,
                pankou.QuoteFields.OPEN,
                pankou.QuoteFields.LOW,
                pankou.QuoteFields.PREV_CLOSE,
                pankou.QuoteFields.TURNOVER,
                pankou.QuoteFields.STRIKE_PRICE,
                pankou.QuoteFields.EXPIRY_DATE,
                pankou.QuoteFields.VOLUME,
                pankou.QuoteFields.OPEN_INTEREST,
                pankou.QuoteFields.IMPLIED_VOLATILITY,
                pankou.QuoteFields.DELTA,
                pankou.QuoteFields.GAMMA,
                pankou.QuoteFields.THETA,
                pankou.QuoteFields.VEGA,
                pankou.QuoteFields.RHO,
                pankou.QuoteFields.PREMIUM,
                pankou.QuoteFields.CONTRACT_SIZE,
                pankou.QuoteFields.INTRINSIC_VALUE,
                pankou.QuoteFields.TIME_VALUE,
                pankou.QuoteFields.LEVERAGE_RATIO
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
     * The ADRHStockData overload returns QuoteActions' PankouData; the QuoteInfo overload at the
     * end returns void.
     */
    @Override
    public pankou.PankouData processData(ADRHStockData adrhStockData, LinkedHashMap linkedHashMap) {
        return pankou.QuoteActions.processData(this, adrhStockData, linkedHashMap);
    }

    /**
     * Takes PankouData before QuoteInfo, like onQuoteRefresh.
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

    /**
     * The code string is forwarded with the PankouData, unchanged.
     */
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
