/*
 * Turns option chain contracts into the strings, colours and arrow drawables of a chain row,
 * returning "--" for a missing contract. Prices, strikes and changes are rounded in the contract's
 * own price base, and sizes and counts get thousands separators. isContentSame compares the fields
 * these formatters show, so a caller can skip rebinding a row whose displayed values are
 * unchanged.
 */
package com.fentalor.stock.module.option;

import android.graphics.drawable.Drawable;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.Utils;
import com.yx.quote.conduct.http.api.response.OptionDateResponse;
import com.yx.quote.domainmodel.model.quote.data.OptionChainData;

import format.QuoteFormatter;

import java.util.Objects;

/** Texts, colours and icons of the option chain rows; prices use each contract's price base. */
public class OptionChainFormatter {
    private static final String EMPTY = "--";

    /**
     * Two nulls match and one null never does. The first seven fields are compared with ==; the
     * quote prices, sizes, amount and implied volatility are compared with Objects.equals, which
     * also matches two nulls.
     */
    public static boolean isContentSame(OptionChainData a, OptionChainData b) {
        if (a == null || b == null) return a == b;
        return a.getStrikePrice() == b.getStrikePrice() && a.isCaFlag() == b.isCaFlag()
                && a.getNow() == b.getNow() && a.getChange() == b.getChange() && a.getRoc() == b.getRoc()
                && a.getVolume() == b.getVolume() && a.getOpenInt() == b.getOpenInt()
                && Objects.equals(a.getBidPrice(), b.getBidPrice()) && Objects.equals(a.getBidSize(), b.getBidSize())
                && Objects.equals(a.getAskPrice(), b.getAskPrice()) && Objects.equals(a.getAskSize(), b.getAskSize())
                && Objects.equals(a.getAmount(), b.getAmount())
                && Objects.equals(a.getImpliedVolatility(), b.getImpliedVolatility());
    }

    public static String getStrikeTitle(OptionChainData item) {
        return item == null ? EMPTY : Utils.reBuildNumWithoutZero(item.getPrice_base(), item.getStrikePrice());
    }

    public static boolean isCaFlagVisible(OptionChainData item) {
        return item != null && item.isCaFlag();
    }

    public static String getOpenInterestText(OptionChainData item) {
        return item == null ? EMPTY : Utils.addCommaForLongNum(item.getOpenInt());
    }

    /**
     * The label and unit are always present; only the number becomes "--" without a contract.
     */
    public static String getVolumeSummaryText(OptionChainData item) {
        return ResUtils.getStringFromTop(R.string.option_chain_volume) + ":"
                + (item == null ? EMPTY : Utils.addCommaForLongNum(item.getVolume()))
                + ResUtils.getStringFromTop(R.string.option_unit);
    }

    /** Up or down arrow in the user's rise/fall colours; none when the price is unchanged. */
    public static Drawable getDirectionDrawable(OptionChainData item) {
        // A null contract, or a change that doubleEqualsZero treats as zero, gets no arrow.
        if (item == null || Utils.doubleEqualsZero(item.getChange())) return null;
        // A line colour setting of 2 picks the green rise and red fall drawables. Any other value,
        // including null, picks the reverse pair.
        boolean greenRise = Integer.valueOf(2).equals(SingleManager.getUserInfo().getLineColorHk());
        int res = item.getChange() > 0
                ? (greenRise ? R.drawable.ic_price_rise_green : R.drawable.ic_price_rise_red)
                : (greenRise ? R.drawable.ic_price_fall_red : R.drawable.ic_price_fall_green);
        return ResUtils.getTopDrawable(res);
    }

    public static int getChangeColor(OptionChainData item) {
        return QuoteFormatter.getColorForChange(item == null ? 0 : item.getChange());
    }

    /**
     * Price and change share one colour, taken from the change; a missing contract is coloured as
     * a change of 0.
     */
    public static int getPriceColor(OptionChainData item) {
        return QuoteFormatter.getColorForChange(item == null ? 0 : item.getChange());
    }

    public static String getLatestPriceText(OptionChainData item) {
        return item == null ? EMPTY : Utils.reBuildNum(item.getPrice_base(), item.getNow());
    }

    public static String getRocText(OptionChainData item) {
        // Roc is given a % here but is not scaled, so it must already be in percent.
        return item == null ? EMPTY : Utils.reBuildNumWidthSign(2, item.getRoc()) + "%";
    }

    public static String getChangeText(OptionChainData item) {
        return item == null ? EMPTY : Utils.reBuildNumWidthSign(item.getPrice_base(), item.getChange());
    }

    /** A maturity date given as yyyyMMdd (possibly followed by a time) shown as yyyy-MM-dd. */
    public static String formatDate(OptionDateResponse.OptionDateBean item) {
        if (item == null) return EMPTY;
        // The first eight characters are cut into date parts, so 12345678, with or without a time
        // after it, becomes 1234-56-78. Anything shorter than eight characters is returned
        // unchanged.
        String s = String.valueOf(item.getMaturityDate());
        if (s.length() < 8) return s;
        return s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s.substring(6, 8);
    }

    public static String getStrikePriceText(OptionChainData item) {
        // Uses StockOptionHelper's strike rule, so a NaN strike also shows "--" here.
        String text = StockOptionHelper.formatStrike(item);
        return text == null ? EMPTY : text;
    }

    public static String getAskPriceText(OptionChainData item) {
        return item == null ? EMPTY : Utils.reBuildNum(item.getPrice_base(), item.getAskPrice());
    }

    public static String getAskSizeText(OptionChainData item) {
        return item == null ? EMPTY : Utils.addCommaForLongNum(item.getAskSize());
    }

    public static String getBidPriceText(OptionChainData item) {
        return item == null ? EMPTY : Utils.reBuildNum(item.getPrice_base(), item.getBidPrice());
    }

    public static String getBidSizeText(OptionChainData item) {
        return item == null ? EMPTY : Utils.addCommaForLongNum(item.getBidSize());
    }

    public static String getVolumeText(OptionChainData item) {
        return item == null ? EMPTY : Utils.addCommaForLongNum(item.getVolume());
    }

    public static String getAmountText(OptionChainData item) {
        return item == null ? EMPTY : QuoteFormatter.formatCompactAmount(item.getAmount());
    }

    public static String getImpliedVolatilityText(OptionChainData item) {
        // Implied volatility gets two decimals and a % but no sign, unlike getRocText.
        return item == null ? EMPTY : Utils.reBuildNum(2, item.getImpliedVolatility()) + "%";
    }
}
