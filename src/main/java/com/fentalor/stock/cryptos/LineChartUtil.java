/*
 * Each method turns one field of a KLineNode into display text, or the shared "--" when the node
 * is null. Open, close, high, low and change use Utils at the caller's precision. Rate of change
 * uses a fixed 2 decimals. Volume and amount go through QuoteUtil's unit formatters.
 */
package com.fentalor.stock.cryptos;

import com.yx.basic.utils.Utils;

/**
 * Text of a K-line candle's values for the info rows; "--" without a candle.
 */
public final class LineChartUtil {
    private static final String NONE = "--";

    /**
     * Private so the class cannot be instantiated; it holds only static helpers.
     */
    private LineChartUtil() {
    }

    public static String processOpen(KLineNode node, int precise) {
        return node == null ? NONE : Utils.reBuildNum(precise, node.mOpen);
    }

    public static String processClose(KLineNode node, int precise) {
        return node == null ? NONE : Utils.reBuildNum(precise, node.mClose);
    }

    public static String processHigh(KLineNode node, int precise) {
        return node == null ? NONE : Utils.reBuildNum(precise, node.mHigh);
    }

    public static String processLow(KLineNode node, int precise) {
        return node == null ? NONE : Utils.reBuildNum(precise, node.mLow);
    }

    public static String processChangeWithSign(KLineNode node, int precise) {
        return node == null ? NONE : Utils.reBuildNumWidthSign(precise, node.mChange);
    }

    public static String processRocWithSign(KLineNode node) {
        // Precision is fixed at 2 whatever the price precision is, and "%" is appended after the
        // signed number.
        return node == null ? NONE : Utils.reBuildNumWidthSign(2, node.mRoc) + "%";
    }

    /**
     * Volume with a unit; US options count contracts (whole numbers) and crypto coins keep up to
     * 4 decimals of their fractional quantities.
     */
    public static String processVolume(KLineNode node, boolean isUsOption, boolean isCryptosCoin) {
        if (node == null) return NONE;
        // The cast drops the fraction. formatWithUnit keeps counts under 10,000 as plain digits
        // (9999.7 becomes "9999"), and from 10,000 on moves to the K/M/B form, so 12345 gets a K
        // unit with 2 decimals.
        if (isUsOption) return QuoteUtil.formatWithUnit((long) node.mVolume);
        // The option check comes first, so a node flagged as both option and coin is formatted as
        // an option.
        if (isCryptosCoin) return Utils.reBuildNumWithoutZero(4, node.mVolume);
        // Every other market gets K, M or B from 1,000 on, always with 2 decimals.
        return QuoteUtil.formatNumWithUnitKeep2Decimal(node.mVolume);
    }

    public static String processAmount(KLineNode node) {
        return node == null ? NONE : QuoteUtil.formatNumWithUnitKeep2Decimal(node.mAmount);
    }
}
