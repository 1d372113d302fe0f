package com.fentalor.stock.utils;

import com.fentalor.stock.module.trade.api.response.SpreadTableResponse;
import com.fentalor.stock.module.trade.bean.PriceGap;
import com.yx.quote.domainmodel.model.Stock;

import java.util.List;

import app.trade.PriceSpreadTable;

/**
 * Price ticks around a price: {step below, step above}. They differ only when the price sits on
 * the edge between two bands, e.g. a US price of exactly 1 gives {0.0001, 0.01}.
 */
public final class PriceStepUtil {
    private PriceStepUtil() {
    }

    public static double[] getPriceSteps(double price, int stc, String market, Stock stock) {
        if ("us".equals(market)) {
            return price == 1 ? new double[]{0.0001, 0.01} : price < 1 ? new double[]{0.0001, 0.0001} : new double[]{0.01, 0.01};
        }
        if ("usoption".equals(market)) {
            return price == 3 ? new double[]{0.01, 0.05} : price < 3 ? new double[]{0.01, 0.01} : new double[]{0.05, 0.05};
        }
        if ("sh".equals(market) || "sz".equals(market)) {
            return stock != null && stock.getType3() == 20102 ? new double[]{0.001, 0.001} : new double[]{0.01, 0.01};
        }
        // Other markets use the spread table of the stock's category (stc).
        for (SpreadTableResponse.SpreadTabe table : new PriceSpreadTable().getSpreadTable()) {
            if (table.getStc() != stc) {
                continue;
            }
            List<PriceGap> gaps = table.getData();
            for (int i = 0; i < gaps.size(); i++) {
                PriceGap gap = gaps.get(i);
                if (price >= gap.getFrom() && price < gap.getTo()) {
                    return new double[]{gap.getValue(), gap.getValue()};
                }
                if (price == gap.getTo()) {
                    return new double[]{gap.getValue(), i + 1 < gaps.size() ? gaps.get(i + 1).getValue() : gap.getValue()};
                }
            }
            if (gaps.isEmpty()) {
                break;
            }
            // Outside every band: the first band's step below it, the last band's step above it.
            double first = gaps.get(0).getValue();
            double last = gaps.get(gaps.size() - 1).getValue();
            if (price < gaps.get(0).getFrom()) {
                return new double[]{first, first};
            }
            return new double[]{last, last};
        }
        return new double[]{0.001, 0.001};
    }
}
