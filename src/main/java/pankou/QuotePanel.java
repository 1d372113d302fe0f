package pankou;

import android.view.View;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.secu.bean.ADRHStockData;

import java.util.LinkedHashMap;

/**
 * A market's pankou panel: which fields the quote detail grid shows (initModel, layoutModel) and
 * how each cell is filled from a quote. Every step but initModel has a default in QuoteActions, so
 * a panel only overrides what it does differently.
 */
public interface QuotePanel {
    /** The panel's full field list, in grid order. */
    int[] initModel();

    /**
     * The fields for a layout type (1 = compact, 2 = two-part, 3 = full), a sub type (grade: 5 or
     * 10 depth rows) and whether the grid is expanded. Panels without layouts show all fields.
     */
    default int[] layoutModel(int type, int subType, boolean expanded) {
        return initModel();
    }

    /** Fills every cell of the map (key to cell) from the quote, in place. */
    default void processData(QuoteInfo quoteInfo, LinkedHashMap linkedHashMap) {
        QuoteActions.processData(this, quoteInfo, linkedHashMap);
    }

    /** The ADR / H-share comparison cell built from the related listing's data. */
    default PankouData processData(ADRHStockData adrhStockData, LinkedHashMap linkedHashMap) {
        return QuoteActions.processData(this, adrhStockData, linkedHashMap);
    }

    /** Price fields: high, open, low, previous close, 52-week and historical range ... */
    default void onQuoteUpdate(QuoteInfo quoteInfo, PankouData pankouData) {
        QuoteActions.onQuoteUpdate(this, quoteInfo, pankouData);
    }

    /** Dividend fields. */
    default void onVolumeUpdate(QuoteInfo quoteInfo, PankouData pankouData) {
        QuoteActions.onVolumeUpdate(this, quoteInfo, pankouData);
    }

    /** Premium of a fund or warrant over its value. */
    default void onPriceUpdate(QuoteInfo quoteInfo, PankouData pankouData) {
        QuoteActions.onPriceUpdate(this, quoteInfo, pankouData);
    }

    /** Trading fields: volume, turnover, ratios, lot size, spread. */
    default void onOrderUpdate(QuoteInfo quoteInfo, PankouData pankouData) {
        QuoteActions.onOrderUpdate(this, quoteInfo, pankouData);
    }

    /** Derivative and valuation fields the quote does not carry. */
    default void onDetailUpdate(QuoteInfo quoteInfo, PankouData pankouData) {
        QuoteActions.onDetailUpdate(this, quoteInfo, pankouData);
    }

    /** Sets the cell's label. */
    default void onTickUpdate(PankouData pankouData, QuoteInfo quoteInfo) {
        QuoteActions.onTickUpdate(this, pankouData, quoteInfo);
    }

    /** Fills one cell again: label, then value by the field's kind. */
    default void onQuoteRefresh(PankouData pankouData, QuoteInfo quoteInfo) {
        QuoteActions.onQuoteRefresh(this, pankouData, quoteInfo);
    }

    /** Sets the direction arrow shown after the cell's value. */
    default void onCodeUpdate(PankouData pankouData, String code) {
        QuoteActions.onCodeUpdate(this, pankouData, code);
    }

    /** Text colour and label colour for a value compared with a base, see QuoteActions.getColors. */
    default int[] getColors(int i, int j, boolean flag) {
        return QuoteActions.getColors(this, i, j, flag);
    }

    /** Explains the price ceiling and floor of the day. */
    default void showCeilFloorDialog(View view) {
        QuoteActions.showCeilFloorDialog(this, view);
    }
}
