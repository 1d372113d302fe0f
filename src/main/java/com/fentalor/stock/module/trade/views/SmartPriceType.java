/*
 * Supplies the price-type choices for a trade order, depending on the market. setMarket rebuilds
 * the inherited mData list from buildOrderTypes only when the market string differs from the one
 * stored last time. Repeated calls with the same market leave the list untouched and return false.
 * Every entry is created through SmartPriceTypeKind.of, which turns a numeric code string into a
 * bean carrying a localized label.
 */
package com.fentalor.stock.module.trade.views;

import android.content.Context;
import android.text.TextUtils;

import com.fentalor.stock.utils.ResourceUtil;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.model.optstock.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SmartPriceType extends OrderType {

    /**
     * Last market passed to setMarket, null until the first call, so the first non-null market
     * always triggers a rebuild.
     */
    private String market;

    public SmartPriceType(Context context) {
        super(context);
    }

    public static class SmartPriceTypeKind extends OrderType.OrderTypeBean {
        public SmartPriceTypeKind(String code, String name) {
            super(code, name);
        }

        /**
         * Maps a code to its label resource. For example, "2" resolves to stock_detail_buy_five
         * and "6" to custom_price. Code "12" and any code not listed both resolve to
         * trigger_price. A null code throws, because switching on a null String raises a
         * NullPointerException.
         */
        public static SmartPriceTypeKind of(String code) {
            int name;
            switch (code) {
                case "0":
                    name = com.fentalor.stock.R.string.latest_price;
                    break;
                case "1":
                    name = com.fentalor.stock.R.string.stall_condition_buy;
                    break;
                case "2":
                    name = com.fentalor.stock.R.string.stock_detail_buy_five;
                    break;
                case "3":
                    name = com.fentalor.stock.R.string.stall_condition_sell;
                    break;
                case "4":
                    name = com.fentalor.stock.R.string.stock_detail_sell_five;
                    break;
                case "5":
                    name = com.fentalor.stock.R.string.market_price;
                    break;
                case "6":
                    name = com.fentalor.stock.R.string.custom_price;
                    break;
                case "12":
                    name = com.fentalor.stock.R.string.trigger_price;
                    break;
                default:
                    name = com.fentalor.stock.R.string.trigger_price;
                    break;
            }

            return new SmartPriceTypeKind(code, ResourceUtil.getStringFromTop(name));
        }

        /**
         * Only the custom-price code "6" counts as a limit order.
         */
        @Override
        public boolean isLimit() {
            return Objects.equals(code, "6");
        }
    }

    /**
     * Builds the entries in display order for one market. The hk and us checks ignore case, and HS
     * markets are recognized by StockUtils.isHSMarket. The market-price entry "5" appears only
     * when the feature strategy supports the matching hk or us market-order feature, and never for
     * HS. The us list has neither opposite-side entry "2" nor "4". A market that matches none of
     * the checks yields an empty list.
     */
    private static List buildOrderTypes(String market) {
        List data = new ArrayList();
        if ("hk".equalsIgnoreCase(market)) {
            data.add(SmartPriceTypeKind.of("2")); //买对手价
            data.add(SmartPriceTypeKind.of("1")); //买盘价
            data.add(SmartPriceTypeKind.of("6")); //指定价
            data.add(SmartPriceTypeKind.of("0")); //最新价
            data.add(SmartPriceTypeKind.of("12")); //触发价
            if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.ORDER_MARKET_HK)) {
                data.add(SmartPriceTypeKind.of("5")); //市价
            }
            data.add(SmartPriceTypeKind.of("3")); //卖盘价
            data.add(SmartPriceTypeKind.of("4")); //卖对手价
        }

        if ("us".equalsIgnoreCase(market)) {
            data.add(SmartPriceTypeKind.of("1"));
            data.add(SmartPriceTypeKind.of("6"));
            data.add(SmartPriceTypeKind.of("0"));
            data.add(SmartPriceTypeKind.of("12"));
            if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.ORDER_MARKET_US)) {
                data.add(SmartPriceTypeKind.of("5")); //市价
            }
            data.add(SmartPriceTypeKind.of("3")); //卖盘价
        }

        if (StockUtils.isHSMarket(market)) {
            data.add(SmartPriceTypeKind.of("2")); //买对手价
            data.add(SmartPriceTypeKind.of("1")); //买盘价
            data.add(SmartPriceTypeKind.of("6")); //指定价
            data.add(SmartPriceTypeKind.of("0")); //最新价
            data.add(SmartPriceTypeKind.of("12")); //触发价
            data.add(SmartPriceTypeKind.of("3")); //卖盘价
            data.add(SmartPriceTypeKind.of("4")); //卖对手价
        }

        return data;
    }

    /**
     * Every branch, including an unknown or null market, returns the trigger-price kind "12".
     */
    public static SmartPriceTypeKind getDefaultOrderType(String marketName) {
        if ("hk".equalsIgnoreCase(marketName)) {
            return SmartPriceTypeKind.of("12");
        }

        if ("us".equalsIgnoreCase(marketName)) {
            return SmartPriceTypeKind.of("12");
        }
        if (StockUtils.isHSMarket(marketName)) {
            return SmartPriceTypeKind.of("12");
        }
        return SmartPriceTypeKind.of("12");
    }

    /**
     * Returns true only when the list was rebuilt. TextUtils.equals treats two nulls as equal, so
     * calling setMarket(null) before any other market returns false and leaves the list as it was.
     */
    public boolean setMarket(String market) {
        if (!isMarketChanged(market)) {
            return false;
        }
        this.market = market;
        // Clearing first keeps entries of the previous market from mixing with the new ones.
        this.mData.clear();
        this.mData.addAll(buildOrderTypes(market));
        return true;
    }

    private boolean isMarketChanged(String market) {
        return !TextUtils.equals(this.market, market);
    }
}
