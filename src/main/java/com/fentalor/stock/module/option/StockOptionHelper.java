/*
 * Supplies the option chain adapters with row-level values: a call/put row's strike text, whether
 * its call has isCaFlag set, and the in-the-money shading of each side. The per-contract texts and
 * colours pass straight through to OptionChainFormatter, so formatting lives in one place while
 * the adapters call these names.
 */
package com.fentalor.stock.module.option;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.quote.data.OptionChainData;

import optionchain.OptionChainRow;

/** Strike texts and row comparisons shared by the option chain list adapters. */
public class StockOptionHelper {

    /** The strike in the contract's price base, or null when it has none. */
    public static String formatStrike(OptionChainData data) {
        // A null contract or a NaN strike yields null, which callers turn into "--".
        if (data == null || Double.isNaN(data.getStrikePrice())) return null;
        return Utils.reBuildNumWithoutZero(data.getPrice_base(), data.getStrikePrice());
    }

    /** The strike of a call/put row, taken from the call side; "--" when missing. */
    public static String formatRowStrike(OptionChainRow row) {
        // The put side is used when the call is missing; a row with neither shows "--".
        String text = row == null ? null : formatStrike(row.callData() != null ? row.callData() : row.putData());
        return text == null ? "--" : text;
    }

    public static boolean callCaFlag(OptionChainRow row) {
        // Only the call contract's flag is checked, so a flag on the put alone is not shown.
        return row != null && row.callData() != null && row.callData().isCaFlag();
    }

    public static boolean isSameContent(OptionChainData a, OptionChainData b) {
        return OptionChainFormatter.isContentSame(a, b);
    }

    public static String strikePriceText(OptionChainRow row) {
        return formatRowStrike(row);
    }

    public static boolean showCaFlag(OptionChainRow row) {
        return callCaFlag(row);
    }

    public static int strikePriceBackgroundColor(OptionChainRow row, double underlyingPrice) {
        // Every row gets the same strike colour; the row and price are not consulted.
        return ResUtils.getColor(R.color.oc_strike_bg);
    }

    /** A call is in the money, and shaded, when its strike is below the underlying's price. */
    public static int leftBackgroundColor(OptionChainRow row, double underlyingPrice) {
        // With an underlying price of 105, a 100 strike shades the call side, a 110 strike shades
        // the put side, and a 105 strike shades neither. A price of 0 or less, as when no quote
        // has arrived yet, shades nothing.
        boolean itm = row != null && underlyingPrice > 0 && row.strikePrice() < underlyingPrice;
        return ResUtils.getColor(itm ? R.color.oc_itm_bg : R.color.colorForeground);
    }

    /** A put is in the money, and shaded, when its strike is above the underlying's price. */
    public static int rightBackgroundColor(OptionChainRow row, double underlyingPrice) {
        // The mirror of leftBackgroundColor with the comparison reversed; when strike and price
        // are equal, both sides stay unshaded.
        boolean itm = row != null && underlyingPrice > 0 && row.strikePrice() > underlyingPrice;
        return ResUtils.getColor(itm ? R.color.oc_itm_bg : R.color.colorForeground);
    }

    /**
     * This and the methods below only forward to OptionChainFormatter, so each text shows "--" for
     * a missing contract.
     */
    public static String openText(OptionChainData data) {
        return OptionChainFormatter.getOpenInterestText(data);
    }

    public static String volumeText(OptionChainData data) {
        return OptionChainFormatter.getVolumeText(data);
    }

    public static String priceText(OptionChainData data) {
        return OptionChainFormatter.getLatestPriceText(data);
    }

    public static int priceColor(OptionChainData data) {
        return OptionChainFormatter.getPriceColor(data);
    }

    public static String rocText(OptionChainData data) {
        return OptionChainFormatter.getRocText(data);
    }

    public static int rocColor(OptionChainData data) {
        return OptionChainFormatter.getChangeColor(data);
    }

    public static String impliedVolatilityText(OptionChainData data) {
        return OptionChainFormatter.getImpliedVolatilityText(data);
    }

    public static String amountText(OptionChainData data) {
        return OptionChainFormatter.getAmountText(data);
    }

    public static String changeText(OptionChainData data) {
        return OptionChainFormatter.getChangeText(data);
    }

    public static String askPriceText(OptionChainData data) {
        return OptionChainFormatter.getAskPriceText(data);
    }

    public static String askSizeText(OptionChainData data) {
        return OptionChainFormatter.getAskSizeText(data);
    }

    public static String bidPriceText(OptionChainData data) {
        return OptionChainFormatter.getBidPriceText(data);
    }

    public static String bidSizeText(OptionChainData data) {
        return OptionChainFormatter.getBidSizeText(data);
    }
}
