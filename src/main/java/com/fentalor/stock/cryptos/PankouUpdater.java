/*
 * Fills display entries with formatted values, colours and visibility for one K-line node. It
 * walks the map, picks a branch by key, and writes into each PankouData in place; keys it does not
 * recognise are left untouched. Price fields pick their colour from their difference to mPClose,
 * and a null node yields a "--" placeholder. Volume and amount depend on the stock kind, and the
 * POST rows show only when priceStringLength is large enough.
 */
package com.fentalor.stock.cryptos;

import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.WeixinOpener;
import com.fentalor.stock.utils.ResourceUtil;
import com.yx.quote.domainmodel.model.Stock;
import pankou.PankouData;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class PankouUpdater {
    /**
     * Nothing is returned; the entries in the caller's map are changed directly. pricePrecise is
     * handed on to the price formatters.
     */
    public static void updatePankouValues(IKInfoStrategy strategy, int priceStringLength, Stock stock, KLineNode node, int pricePrecise, LinkedHashMap<Integer, PankouData> pankouDataHashMap) {
        // LinkedHashMap iterates in insertion order, so entries are updated in the order the
        // caller added them.
        for (Map.Entry<Integer, PankouData> entry : pankouDataHashMap.entrySet()) {
            Integer key = entry.getKey();
            PankouData data = entry.getValue();
            // OPEN and CRYPTOS_OPEN share one branch, as do the other paired keys below, so either
            // key fills the same field.
            if (key == IKInfoKey.OPEN || key == IKInfoKey.CRYPTOS_OPEN) {
                // Without a node there is no price to show, so the entry gets the placeholder and
                // the flat colour.
                if (node == null) {
                    data.setValue("--");
                    data.setColor(ResourceUtil.getColorFromTop(R.color.flat));
                } else {
                    data.setValue(LineChartUtil.processOpen(node, pricePrecise));
                    // The sign of open minus mPClose drives the colour. For example, mOpen 10.5
                    // with mPClose 10.0 passes 0.5, while mOpen 9.8 passes -0.2.
                    data.setColor(WeixinOpener.getPriceTextColor(node.mOpen - node.mPClose));
                }
            } else if (key == IKInfoKey.CLOSE) {
                if (node == null) {
                    data.setValue("--");
                    data.setColor(ResourceUtil.getColorFromTop(R.color.flat));
                } else {
                    data.setValue(LineChartUtil.processClose(node, pricePrecise));
                    // This uses the same rule as the open, with close minus mPClose selecting the
                    // colour.
                    data.setColor(WeixinOpener.getPriceTextColor(node.mClose - node.mPClose));
                }
            } else if (key == IKInfoKey.CHANGE) {
                if (node == null) {
                    data.setValue("--");
                    data.setColor(ResourceUtil.getColorFromTop(R.color.flat));
                } else {
                    data.setValue(LineChartUtil.processChangeWithSign(node, pricePrecise));
                    // The node's own mChange drives the colour here, not a difference computed in
                    // place.
                    data.setColor(WeixinOpener.getPriceTextColor(node.mChange));
                }
            } else if (key == IKInfoKey.CHANGE_RATE) {
                if (node == null) {
                    data.setValue("--");
                    data.setColor(ResourceUtil.getColorFromTop(R.color.flat));
                } else {
                    // Unlike the price branches, pricePrecise is not passed for the rate, and mRoc
                    // sets the colour.
                    data.setValue(LineChartUtil.processRocWithSign(node));
                    data.setColor(WeixinOpener.getPriceTextColor(node.mRoc));
                }
            } else if (key == IKInfoKey.VOL_TRADE || key == IKInfoKey.CRYPTOS_VOLUME) {
                // FX stocks show the placeholder whether or not a node exists. Neither this branch
                // nor the amount branch sets a colour, so the entry keeps the colour it already
                // had.
                if (stock.isFXStock()) {
                    data.setValue("--");
                } else {
                    // node is passed as given, together with the stock's option and coin flags.
                    data.setValue(LineChartUtil.processVolume(node, stock.isUSStockOpt(),
                            stock.isCryptosCoin()));
                }
            } else if (key == IKInfoKey.SUM_TRADE || key == IKInfoKey.CRYPTOS_AMOUNT) {
                if (stock.isFXStock()) {
                    data.setValue("--");
                } else {
                    // Amount formatting takes only the node; the stock flags are not consulted
                    // here.
                    data.setValue(LineChartUtil.processAmount(node));
                }
            } else if (key == IKInfoKey.POST_AMOUNT) {
                if (node == null) {
                    data.setValue("--");
                } else {
                    // No colour is applied to this row.
                    data.setValue(QuoteUtil.formatNumWithUnitKeep2Decimal(node.mPostAmount));
                }
                // Visibility is set even when node is null. A priceStringLength of 7 gives
                // VISIBLE, and 6 gives GONE.
                data.setVisibility(priceStringLength >= 7 ? View.VISIBLE : View.GONE);
            } else if (key == IKInfoKey.POST_VOLUME) {
                if (node == null) {
                    data.setValue("--");
                } else {
                    // The formatted mPostVolume is inserted into the R.string.unit_amount
                    // template.
                    data.setValue(ResourceUtil.formatStringFromTop(R.string.unit_amount, QuoteUtil.formatNumWithUnitKeep2Decimal(node.mPostVolume)));
                }
                data.setVisibility(priceStringLength >= 7 ? View.VISIBLE : View.GONE);
            } else if (key == IKInfoKey.HIGH || key == IKInfoKey.CRYPTOS_HIGH) {
                if (node == null) {
                    data.setValue("--");
                    data.setColor(ResourceUtil.getColorFromTop(R.color.flat));
                } else {
                    data.setValue(LineChartUtil.processHigh(node, pricePrecise));
                    // High and low follow the same rule, with the value minus mPClose selecting
                    // the colour.
                    data.setColor(WeixinOpener.getPriceTextColor(node.mHigh - node.mPClose));
                }
            } else if (key == IKInfoKey.LOW || key == IKInfoKey.CRYPTOS_LOW) {
                if (node == null) {
                    data.setValue("--");
                    data.setColor(ResourceUtil.getColorFromTop(R.color.flat));
                } else {
                    data.setValue(LineChartUtil.processLow(node, pricePrecise));
                    data.setColor(WeixinOpener.getPriceTextColor(node.mLow - node.mPClose));
                }
            }
        }
    }
}
