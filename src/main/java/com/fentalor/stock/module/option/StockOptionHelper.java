package com.fentalor.stock.module.option;

import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.quote.data.OptionChainData;

import optionchain.OptionChainRow;

/** Strike texts and row comparisons shared by the option chain list adapters. */
public class StockOptionHelper {

    /** The strike in the contract's price base, or null when it has none. */
    public static String formatStrike(OptionChainData data) {
        if (data == null || Double.isNaN(data.getStrikePrice())) return null;
        return Utils.reBuildNumWithoutZero(data.getPrice_base(), data.getStrikePrice());
    }

    /** The strike of a call/put row, taken from the call side; "--" when missing. */
    public static String formatRowStrike(OptionChainRow row) {
        String text = row == null ? null : formatStrike(row.callData() != null ? row.callData() : row.putData());
        return text == null ? "--" : text;
    }

    public static boolean callCaFlag(OptionChainRow row) {
        return row != null && row.callData() != null && row.callData().isCaFlag();
    }

    public static boolean isSameContent(OptionChainData a, OptionChainData b) {
        return OptionChainFormatter.isContentSame(a, b);
    }
}
