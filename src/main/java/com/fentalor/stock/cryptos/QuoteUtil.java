package com.fentalor.stock.cryptos;

import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.CryptosQuoteData;

/**
 * Number and quote texts of the crypto screens. Crypto quotes carry their values as decimal
 * strings, shown as sent.
 */
public final class QuoteUtil {
    private static final String NONE = "--";

    private QuoteUtil() {
    }

    /** The number with 2 decimals and a K, M or B unit from a thousand on. */
    public static String formatNumWithUnitKeep2Decimal(double value) {
        double abs = Math.abs(value);
        if (abs >= 1e9) return Utils.reBuildNum(2, value / 1e9) + "B";
        if (abs >= 1e6) return Utils.reBuildNum(2, value / 1e6) + "M";
        if (abs >= 1e3) return Utils.reBuildNum(2, value / 1e3) + "K";
        return Utils.reBuildNum(2, value);
    }

    /** A whole count with a unit from ten thousand on (below that, the count itself). */
    public static String formatWithUnit(long value) {
        return Math.abs(value) < 10_000 ? String.valueOf(value) : formatNumWithUnitKeep2Decimal(value);
    }

    private static CryptosQuoteData data(QuoteInfo info) {
        return info == null ? null : info.getCryptos_quote_data();
    }

    public static String getNowPriceText(QuoteInfo info) {
        CryptosQuoteData data = data(info);
        return data == null || data.getNow() == null ? NONE : data.getNow();
    }

    public static String getChangeTextWithSign(QuoteInfo info) {
        CryptosQuoteData data = data(info);
        return data == null ? NONE : withSign(data.getChange());
    }

    public static String getRocTextWithSign(QuoteInfo info) {
        CryptosQuoteData data = data(info);
        return data == null || data.getRoc() == null ? NONE : withSign(data.getRoc()) + "%";
    }

    private static String withSign(String value) {
        if (value == null || value.isEmpty()) return NONE;
        return value.startsWith("-") || value.startsWith("+") || Utils.stringToDoubleWithZero(value) == 0 ? value : "+" + value;
    }
}
