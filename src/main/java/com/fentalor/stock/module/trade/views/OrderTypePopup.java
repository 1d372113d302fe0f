/*
 * Builds and shows a drop-down list of order types for a trading screen. The static
 * buildOrderTypes picks entries by market, feature switches, account kind and order side, then
 * sorts them into a fixed display order with orderTypeRank. getDefaultOrderType reuses that list
 * to choose a starting type. The popup dims the host Activity while open, places itself below or
 * above the anchor depending on free space, and marks the entry whose label matches the anchor's
 * text. OrderType carries a code, a label, a selection flag and an optional condition code, which
 * together decide how an entry is classified and ranked.
 */
package com.fentalor.stock.module.trade.views;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.views.BasePopup;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.views.bubble.ArrowDirection;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.feature.IFeatureStrategy;
import com.yx.basic.model.optstock.utils.StockUtils;
import com.yx.basic.utils.UIUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Abstract popup built on BasePopup. Its adapter renders mData and reports taps through mCallback,
 * so the list and the callback both come from the base class and whoever fills them.
 */
public abstract class OrderTypePopup extends BasePopup {
    private OrderTypeAdapter adapter;
    private Context context;

    /**
     * The constructor wires the adapter into the inherited RecyclerView and stretches the popup to
     * full width. It then keeps an 18dp gap on each side of the bubble by replacing the bubble's
     * layout params, so the bubble spans the screen width minus 36dp.
     */
    public OrderTypePopup(Context context) {
        super(context);
        this.context = context;
        adapter = new OrderTypeAdapter();
        mRecyclerView.setAdapter(adapter);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = UIUtil.dip2px(18f);
        params.rightMargin = UIUtil.dip2px(18f);
        mBubbleLayout.setLayoutParams(params);
    }

    // orderSide: 1 hides sell-only types, 2 hides buy-only types
    public static List buildOrderTypes(String market, int orderSide, boolean hkLimitMode, boolean bulkActionOnly, boolean showUsLimitOrder) {
        // A raw List holding OrderType objects. Each branch below only appends, and the order of
        // appending does not matter because the list is sorted before return.
        List orderTypes = new ArrayList();
        IFeatureStrategy iFeatureStrategy = SingleManager.getFeatureStrategy();
        // This is read once per call. When true it drops every smart type in the US branch and the
        // whole condition-order block, whatever the market.
        boolean isUSShort = SingleManager.getUserInfo().currentIsUSShortAccount();

        // HK limit mode short-circuits to a single LMT entry. Because hkLimitMode is tested again
        // before the condition block, no condition orders are added in this mode either.
        if ("hk".equalsIgnoreCase(market) && hkLimitMode) {
            orderTypes.add(OrderType.fromCode("LMT"));
        } else if (bulkActionOnly) {
            if ("hk".equalsIgnoreCase(market)) {
                if (iFeatureStrategy.isSupportFeature(Feature.ORDER_LIMIT_HK)) {
                    orderTypes.add(OrderType.fromCode("ELMT"));
                }
                if (iFeatureStrategy.isSupportFeature(Feature.ORDER_MARKET_HK)) {
                    orderTypes.add(OrderType.fromCode("MKT"));
                }
                if (iFeatureStrategy.isSupportFeature(Feature.ORDER_NORMAL_LIMIT_HK)) {
                    orderTypes.add(OrderType.fromCode("LMT"));
                }
                if (iFeatureStrategy.isSupportFeature(Feature.ORDER_SPECIAL_LIMIT_HK)) {
                    orderTypes.add(OrderType.fromCode("SP"));
                }
            }
            if ("us".equalsIgnoreCase(market)) {

            }
        } else if ("hk".equalsIgnoreCase(market)) {
            if (iFeatureStrategy.isSupportFeature(Feature.ORDER_LIMIT_HK)) {
                orderTypes.add(OrderType.fromCode("ELMT"));
            }
            if (iFeatureStrategy.isSupportFeature(Feature.ORDER_MARKET_HK)) {
                orderTypes.add(OrderType.fromCode("MKT"));
            }
            if (iFeatureStrategy.isSupportFeature(Feature.ORDER_BIDDING_HK)) {
                orderTypes.add(OrderType.fromCode("AM"));
            }
            if (iFeatureStrategy.isSupportFeature(Feature.ORDER_BIDDING_LIMIT_HK)) {
                orderTypes.add(OrderType.fromCode("AL"));
            }
            if (iFeatureStrategy.isSupportFeature(Feature.ORDER_NORMAL_LIMIT_HK)) {
                orderTypes.add(OrderType.fromCode("LMT"));
            }
            if (iFeatureStrategy.isSupportFeature(Feature.ORDER_SPECIAL_LIMIT_HK)) {
                orderTypes.add(OrderType.fromCode("SP"));
            }
            if (iFeatureStrategy.isSupportFeature(Feature.ORDER_ODD_HK)) {
                orderTypes.add(OrderType.fromCode("ODD"));
            }
            if (iFeatureStrategy.isSupportFeature(Feature.SMART_BREAK_BUY_HK) && orderSide != 2) {
                orderTypes.add(OrderType.fromCode("11"));
            }
            if (iFeatureStrategy.isSupportFeature(Feature.SMART_LOW_BUY_HK) && orderSide != 2) {
                orderTypes.add(OrderType.fromCode("4"));
            }
            if (iFeatureStrategy.isSupportFeature(Feature.SMART_HIGH_SELL_HK) && orderSide != 1) {
                orderTypes.add(OrderType.fromCode("3"));
            }
            if (iFeatureStrategy.isSupportFeature(Feature.SMART_BREAK_SELL_HK) && orderSide != 1) {
                orderTypes.add(OrderType.fromCode("8"));
            }
            if (iFeatureStrategy.isSupportFeature(Feature.SMART_TAKE_PROFIT_HK) && orderSide != 1) {
                orderTypes.add(OrderType.fromCode("1"));
            }
            if (iFeatureStrategy.isSupportFeature(Feature.SMART_STOP_LOSS_HK) && orderSide != 1) {
                orderTypes.add(OrderType.fromCode("2"));
            }
            if (iFeatureStrategy.isSupportFeature(Feature.SMART_TRAILING_STOP_HK) && orderSide != 1) {
                orderTypes.add(OrderType.fromCode("13"));
            }
        } else if ("us".equalsIgnoreCase(market)) {
            if (iFeatureStrategy.isSupportFeature(Feature.ORDER_LIMIT_US)) {
                orderTypes.add(OrderType.fromCode("LMT"));
            }
            if (iFeatureStrategy.isSupportFeature(Feature.ORDER_MARKET_US)) {
                orderTypes.add(OrderType.fromCode("MKT"));
            }
            if (iFeatureStrategy.isSupportFeature(Feature.ORDER_NIGHTTRADING_US) && showUsLimitOrder) {
                orderTypes.add(OrderType.fromCode("NIGHT_LMT"));
            }
            // US short accounts get only the plain limit, market and night types here. The side
            // filtering inside follows the same 1/2 rule as HK.
            if (!isUSShort) {
                if (iFeatureStrategy.isSupportFeature(Feature.SMART_BREAK_BUY_US) && orderSide != 2) {
                    orderTypes.add(OrderType.fromCode("11"));
                }
                if (iFeatureStrategy.isSupportFeature(Feature.SMART_LOW_BUY_US) && orderSide != 2) {
                    orderTypes.add(OrderType.fromCode("4"));
                }
                if (iFeatureStrategy.isSupportFeature(Feature.SMART_HIGH_SELL_US) && orderSide != 1) {
                    orderTypes.add(OrderType.fromCode("3"));
                }
                if (iFeatureStrategy.isSupportFeature(Feature.SMART_BREAK_SELL_US) && orderSide != 1) {
                    orderTypes.add(OrderType.fromCode("8"));
                }
                if (iFeatureStrategy.isSupportFeature(Feature.SMART_TAKE_PROFIT_US) && orderSide != 1) {
                    orderTypes.add(OrderType.fromCode("1"));
                }
                if (iFeatureStrategy.isSupportFeature(Feature.SMART_STOP_LOSS_US) && orderSide != 1) {
                    orderTypes.add(OrderType.fromCode("2"));
                }
                if (iFeatureStrategy.isSupportFeature(Feature.SMART_TRAILING_STOP_US) && orderSide != 1) {
                    orderTypes.add(OrderType.fromCode("13"));
                }
            }
        } else if ("usoption".equalsIgnoreCase(market)) {
            if (iFeatureStrategy.isSupportFeature(Feature.OPTION_ORDER_LIMIT)) {
                orderTypes.add(OrderType.fromCode("LMT"));
            }
            if (iFeatureStrategy.isSupportFeature(Feature.OPTION_ORDER_MARKET)) {
                orderTypes.add(OrderType.fromCode("MKT"));
            }
        } else if (StockUtils.isHSMarket(market)) {
            if (iFeatureStrategy.isSupportFeature(Feature.ORDER_LIMIT_CN)) {
                orderTypes.add(OrderType.fromCode("LMT"));
            }
            if (iFeatureStrategy.isSupportFeature(Feature.SMART_BREAK_BUY_CN) && orderSide != 2) {
                orderTypes.add(OrderType.fromCode("11"));
            }
            if (iFeatureStrategy.isSupportFeature(Feature.SMART_LOW_BUY_CN) && orderSide != 2) {
                orderTypes.add(OrderType.fromCode("4"));
            }
            if (iFeatureStrategy.isSupportFeature(Feature.SMART_HIGH_SELL_CN) && orderSide != 1) {
                orderTypes.add(OrderType.fromCode("3"));
            }
            if (iFeatureStrategy.isSupportFeature(Feature.SMART_BREAK_SELL_CN) && orderSide != 1) {
                orderTypes.add(OrderType.fromCode("8"));
            }
            if (iFeatureStrategy.isSupportFeature(Feature.SMART_TAKE_PROFIT_CN) && orderSide != 1) {
                orderTypes.add(OrderType.fromCode("1"));
            }
            if (iFeatureStrategy.isSupportFeature(Feature.SMART_STOP_LOSS_CN) && orderSide != 1) {
                orderTypes.add(OrderType.fromCode("2"));
            }
            if (iFeatureStrategy.isSupportFeature(Feature.SMART_TRAILING_STOP_CN) && orderSide != 1) {
                orderTypes.add(OrderType.fromCode("13"));
            }
        } else if (StockUtils.isCryptosMarket(market)) {
            if ("cryptoosl".equalsIgnoreCase(market)) {
                if (iFeatureStrategy.isSupportFeature(Feature.ORDER_LIMIT_CRYPTOS_OSL)) {
                    orderTypes.add(OrderType.fromCode("LMT"));
                }
                if (iFeatureStrategy.isSupportFeature(Feature.ORDER_MARKET_CRYPTOS_OSL)) {
                    orderTypes.add(OrderType.fromCode("MKT"));
                }
                if (iFeatureStrategy.isSupportFeature(Feature.ORDER_AMOUNT_CRYPTOS_OSL)) {
                    orderTypes.add(OrderType.fromCode("AMO"));
                }
            }
            if ("cryptohash".equalsIgnoreCase(market)) {
                if (iFeatureStrategy.isSupportFeature(Feature.ORDER_LIMIT_CRYPTOS_HASHKEY)) {
                    orderTypes.add(OrderType.fromCode("LMT"));
                }
                if (iFeatureStrategy.isSupportFeature(Feature.ORDER_MARKET_CRYPTOS_HASHKEY)) {
                    orderTypes.add(OrderType.fromCode("MKT"));
                }
                if (iFeatureStrategy.isSupportFeature(Feature.ORDER_AMOUNT_CRYPTOS_HASHKEY)) {
                    orderTypes.add(OrderType.fromCode("AMO"));
                }
            }
        }

        // Condition orders are added for every market unless in HK limit mode or on a US short
        // account. Support for each code is asked per market from the feature strategy, so one
        // market may offer the 30-series and another the 40-series.
        if (!hkLimitMode && !isUSShort) {

            if (iFeatureStrategy.isSupportConditionOrder(market, "30")) {
                orderTypes.add(OrderType.fromConditionCode("30"));
            }
            if (iFeatureStrategy.isSupportConditionOrder(market, "31")) {
                orderTypes.add(OrderType.fromConditionCode("31"));
            }
            if (iFeatureStrategy.isSupportConditionOrder(market, "32")) {
                orderTypes.add(OrderType.fromConditionCode("32"));
            }
            // The two-way codes 33 and 43 are hidden when orderSide is 1, like the sell-side smart
            // types.
            if (iFeatureStrategy.isSupportConditionOrder(market, "33") && (orderSide != 1)) {
                orderTypes.add(OrderType.fromConditionCode("33"));
            }

            if (iFeatureStrategy.isSupportConditionOrder(market, "40")) {
                orderTypes.add(OrderType.fromConditionCode("40"));
            }
            if (iFeatureStrategy.isSupportConditionOrder(market, "41")) {
                orderTypes.add(OrderType.fromConditionCode("41"));
            }
            if (iFeatureStrategy.isSupportConditionOrder(market, "42")) {
                orderTypes.add(OrderType.fromConditionCode("42"));
            }
            if (iFeatureStrategy.isSupportConditionOrder(market, "43") && (orderSide != 1)) {
                orderTypes.add(OrderType.fromConditionCode("43"));
            }
        }

        // Collections.sort is stable, so entries of equal rank keep their insertion order. For
        // example, 30 and 40 both rank 9, and 30 stays first if both were added. Example: HK adds
        // ELMT, MKT, LMT, 13, then condition 30; the ranks are 0, 1, 5, 19, 9, so the result is
        // ELMT, MKT, LMT, 30, 13.
        Collections.sort(orderTypes, (a, b) -> compareOrderTypes((OrderType) a, (OrderType) b));
        return orderTypes;
    }

    /**
     * Subtracting ranks is safe here because every rank lies between 0 and 19, so the difference
     * cannot overflow.
     */
    private static int compareOrderTypes(OrderType a, OrderType b) {
        return orderTypeRank(a.code, a.conditionCode) - orderTypeRank(b.code, b.conditionCode);
    }

    // Display position of an order type in the popup list
    private static int orderTypeRank(String code, String conditionCode) {
        if (Objects.equals(code, "ELMT")) return 0;
        if (Objects.equals(code, "MKT")) return 1;
        if (Objects.equals(code, "AM")) return 2;
        if (Objects.equals(code, "AL")) return 3;
        if (Objects.equals(code, "SP")) return 4;
        if (Objects.equals(code, "LMT") && conditionCode == null) return 5;
        if (Objects.equals(code, "ODD")) return 6;
        if (Objects.equals(code, "NIGHT_LMT")) return 7;
        if (Objects.equals(code, "AMO")) return 8;
        if (Objects.equals(conditionCode, "30") || Objects.equals(conditionCode, "40")) return 9;
        if (Objects.equals(conditionCode, "31") || Objects.equals(conditionCode, "41")) return 10;
        if (Objects.equals(conditionCode, "32") || Objects.equals(conditionCode, "42")) return 11;
        if (Objects.equals(conditionCode, "33") || Objects.equals(conditionCode, "43")) return 12;
        if (Objects.equals(code, "11")) return 13;
        if (Objects.equals(code, "4")) return 14;
        if (Objects.equals(code, "3")) return 15;
        if (Objects.equals(code, "8")) return 16;
        if (Objects.equals(code, "1")) return 17;
        if (Objects.equals(code, "2")) return 18;
        if (Objects.equals(code, "13")) return 19;
        return 0;
    }

    /**
     * The preferred type is HK enhanced limit (ELMT) for HK outside limit mode, and LMT in every
     * other case. It is returned only if the built list contains its code; otherwise the first
     * sorted entry is used, and an empty list falls back to LMT.
     */
    public static OrderType getDefaultOrderType(String market, boolean hkLimitMode, boolean bulkActionOnly, boolean showUsLimitOrder) {
        OrderType preferred;
        if ("hk".equalsIgnoreCase(market) && hkLimitMode) {
            preferred = OrderType.fromCode("LMT");
        } else if ("hk".equalsIgnoreCase(market)) {
            preferred = OrderType.fromCode("ELMT");
        } else if ("us".equalsIgnoreCase(market)) {
            preferred = OrderType.fromCode("LMT");
        } else if ("usoption".equalsIgnoreCase(market)) {
            preferred = OrderType.fromCode("LMT");
        } else if (StockUtils.isHSMarket(market)) {
            preferred = OrderType.fromCode("LMT");
        } else if (StockUtils.isCryptosMarket(market)) {
            preferred = OrderType.fromCode("LMT");
        } else {
            preferred = OrderType.fromCode("LMT");
        }
        // orderSide 0 passes both side filters, so the search sees both buy-side and sell-side
        // types.
        List buildOrderTypes = buildOrderTypes(market, 0, hkLimitMode, bulkActionOnly, showUsLimitOrder);
        for (Object obj : buildOrderTypes) {
            // This matches on code alone, and condition entries have code LMT. A list holding only
            // condition orders therefore still counts as containing LMT, and the plain LMT type is
            // returned.
            if (Objects.equals(((OrderType) obj).getCode(), preferred.getCode())) {
                return preferred;
            }
        }
        return buildOrderTypes.isEmpty() ? OrderType.fromCode("LMT") : (OrderType) buildOrderTypes.get(0);
    }

    @Override
    public void dismiss() {
        // Undoes the 0.6 dimming applied in showAsDropDown before closing. The popup's context
        // must be an Activity or the cast throws.
        UIUtil.setBackgroundAlpha((Activity) getContentView().getContext(), 1.0f);
        super.dismiss();
    }

    @Override
    protected int getItemHeight(Context context) {
        // Each row is a fixed 40dp tall.
        return UIUtil.dip2px(40f);
    }


    @Override
    protected int getItemWidth(Context context) {
        // The width used to centre the bubble under the anchor in showAsDropDown.
        return UIUtil.dip2px(100f);
    }

    @Override
    protected int getRealHeight(Context context) {
        // Caps the popup at 320dp; the list scrolls beyond that. For example, a base height of
        // 500dp becomes 320dp, while 200dp is kept as is.
        final int height = super.getRealHeight(context);
        return Math.min(UIUtil.dip2px(320f), height);
    }

    @Override
    protected void initItemData(Context context) {
        // Starts with an empty list. The rows shown are whatever later goes into mData; the
        // adapter reads it on each bind.
        mData = new ArrayList<>();
    }

    @Override
    public void showAsDropDown(View anchor) {
        // A detached anchor has no valid screen position, so the popup stays hidden and the
        // background is not dimmed.
        if (!anchor.isAttachedToWindow()) {
            return;
        }
        UIUtil.setBackgroundAlpha((Activity) getContentView().getContext(), 0.6f);
        int[] itemP = new int[2];
        anchor.getLocationOnScreen(itemP);
        // Free space below the anchor is the screen height minus the navigation bar, the anchor's
        // height and its top y. If it exceeds the capped popup height, the popup drops below with
        // its arrow on top. Otherwise it is placed above with its arrow at the bottom.
        if (UIUtil.getWindowScreenHeight(anchor.getContext()) - UIUtil.getNavigationBarHeight((Activity) anchor.getContext()) - anchor.getHeight() - itemP[1] > getRealHeight(anchor.getContext())) {
            mBubbleLayout.setArrowDirection(ArrowDirection.TOP_CENTER);
            // The x offset centres the bubble, including shadow on both sides, under the anchor.
            // Example: anchor 300px wide, item 200px, shadow 10px gives (300 - 220) / 2 = 40px.
            // The negative y offset pulls it 5dp up toward the anchor.
            super.showAsDropDown(anchor,
                    (anchor.getWidth() - (getItemWidth(anchor.getContext()) + mBubbleLayout.getShadowSize() * 2)) / 2,
                    -UIUtil.dip2px(5f));
        } else {
            mBubbleLayout.setArrowDirection(ArrowDirection.BOTTOM_CENTER);
            // showAtLocation takes absolute screen coordinates, so the anchor's on-screen x is
            // added. y is the anchor's top plus 5dp minus the popup height, so the bubble's bottom
            // overlaps the anchor slightly.
            super.showAtLocation(anchor, Gravity.NO_GRAVITY,
                    itemP[0] + (anchor.getWidth() - (getItemWidth(anchor.getContext()) + mBubbleLayout.getShadowSize() * 2)) / 2,
                    itemP[1] + UIUtil.dip2px(5f) - getRealHeight(anchor.getContext()));
        }
        // Selection is synced only for TextView anchors, by exact label match. At most one label
        // should match, but entries with identical text would all be marked. A non-TextView anchor
        // keeps the previous flags.
        if (anchor instanceof TextView) {
            final String text = ((TextView) anchor).getText().toString();
            for (int i = 0; i < mData.size(); i++) {
                if (((OrderType) mData.get(i)).text.equals(text)) {
                    ((OrderType) mData.get(i)).setSelected(true);
                } else {
                    ((OrderType) mData.get(i)).setSelected(false);
                }
            }
            // A full refresh is needed because any row's selected flag may have flipped.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * One entry of the list. code names the base order kind. Condition orders always have code LMT
     * plus a conditionCode. text is the resolved label shown in the row, and selected drives the
     * row's selected state.
     */
    public static class OrderType implements Serializable {
        String code;
        String text;
        boolean selected;
        String conditionCode;

        public OrderType(String code, String text) {
            this.code = code;
            this.text = text;
        }

        /**
         * Every condition type is built with code LMT, and its identity lives in conditionCode. An
         * unknown code still gets the 30-series label but keeps the code it was given. With
         * formateCodition true the label becomes "label(condition label)". Switching on a null
         * string throws NullPointerException.
         */
        public static OrderType buildConditionType(String conditionCode, boolean formateCodition) {
            String stringRes = null;
            switch (conditionCode) {
                case "30":
                    stringRes = ResourceUtil.getStringFromTop(R.string.condition_rises_to_trigger_price_ayers);
                    break;
                case "31":
                    stringRes = ResourceUtil.getStringFromTop(R.string.condition_falls_to_trigger_price_ayers);
                    break;
                case "32":
                    stringRes = ResourceUtil.getStringFromTop(R.string.condition_stop_loss_call_ayers);
                    break;
                case "33":
                    stringRes = ResourceUtil.getStringFromTop(R.string.condition_twoway_limit_order_ayers);
                    break;
                case "40":
                    stringRes = ResourceUtil.getStringFromTop(R.string.condition_rises_to_trigger_price_hs);

                    break;
                case "41":
                    stringRes = ResourceUtil.getStringFromTop(R.string.condition_falls_to_trigger_price_hs);

                    break;
                case "42":
                    stringRes = ResourceUtil.getStringFromTop(R.string.condition_stop_loss_call_hs);
                    break;
                case "43":
                    stringRes = ResourceUtil.getStringFromTop(R.string.condition_twoway_limit_order_hs);
                    break;
                default:
                    stringRes = ResourceUtil.getStringFromTop(R.string.condition_rises_to_trigger_price_ayers);
                    break;
            }
            if (formateCodition) {
                stringRes = String.format("%s(%s)", stringRes, ResourceUtil.getStringFromTop(R.string.condition_order));
            }
            // Since code is LMT, isLimit() is true for condition types, and getDisplayText()
            // returns the plain limit label rather than this condition label.
            OrderType type = new OrderType("LMT", stringRes);
            type.setConditionCode(conditionCode);
            return type;
        }

        /**
         * Labels come from resources at call time, so they follow the current locale. An unknown
         * code gets the market-order label but keeps its own code, so isMarket() stays false for
         * it. A null code throws.
         */
        public static OrderType fromCode(String code) {
            String stringRes = null;
            switch (code) {
                case "ELMT":
                    stringRes = ResourceUtil.getStringFromTop(R.string.enhance_limit_price_order);
                    break;
                case "MKT":
                    stringRes = ResourceUtil.getStringFromTop(R.string.market_price_order);
                    break;
                case "AM":
                    stringRes = ResourceUtil.getStringFromTop(R.string.compete_price_order);
                    break;
                case "AL":
                    stringRes = ResourceUtil.getStringFromTop(R.string.compete_limit_price_order);
                    break;
                case "SP":
                    stringRes = ResourceUtil.getStringFromTop(R.string.special_limit_price_order);
                    break;
                case "LMT":
                    stringRes = ResourceUtil.getStringFromTop(R.string.limit_price_order);
                    break;
                case "AMO":
                    stringRes = ResourceUtil.getStringFromTop(R.string.order_by_money_amount);
                    break;
                case "NIGHT_LMT":
                    stringRes = ResourceUtil.getStringFromTop(R.string.night_limit_price_order);
                    break;
                case "ODD":
                    stringRes = ResourceUtil.getStringFromTop(R.string.broken_stock_order);
                    break;
                case "11":
                    stringRes = ResourceUtil.getStringFromTop(R.string.break_buy);
                    break;
                case "8":
                    stringRes = ResourceUtil.getStringFromTop(R.string.break_price_sell);
                    break;
                case "3":
                    stringRes = ResourceUtil.getStringFromTop(R.string.height_price_sell);
                    break;
                case "4":
                    stringRes = ResourceUtil.getStringFromTop(R.string.low_price_buy);
                    break;
                case "1":
                    stringRes = ResourceUtil.getStringFromTop(R.string.target_profit_sell);
                    break;
                case "2":
                    stringRes = ResourceUtil.getStringFromTop(R.string.stop_loss_sell);
                    break;
                case "13":
                    stringRes = ResourceUtil.getStringFromTop(R.string.track_stop_loss);
                    break;
                default:
                    stringRes = ResourceUtil.getStringFromTop(R.string.market_price_order);
                    break;
            }
            return new OrderType(code, stringRes);
        }

        /**
         * Builds "label + price + currency" by plain concatenation, with no separator. Example:
         * rule 3, price 12.5, symbol $ gives the up-price label followed by "12.5$". Rules 1 and 2
         * have no case here and give "--".
         */
        public static String getPriceRuleText(String orderRule, String priceValue, String currencySymbol) {
            String standardText = null;
            switch (orderRule) {
                case "3":
                    standardText = ResourceUtil.getStringFromTop(R.string.up_price) + priceValue + currencySymbol;
                    break;
                case "4":
                    standardText = ResourceUtil.getStringFromTop(R.string.down_price) + priceValue + currencySymbol;
                    break;
                case "8":
                    standardText = ResourceUtil.getStringFromTop(R.string.price_break_down) + priceValue + currencySymbol;
                    break;
                case "11":
                    standardText = ResourceUtil.getStringFromTop(R.string.price_breakout) + priceValue + currencySymbol;
                    break;
                case "13":
                    standardText = ResourceUtil.getStringFromTop(R.string.fall_more_than) + priceValue + currencySymbol;
                    break;
                default:
                    standardText = "--";
                    break;
            }
            return standardText;
        }

        /**
         * Pairs rules that share a template: breakout buy (11) and high sell (3) use one,
         * breakdown sell (8) and low buy (4) another. Each template takes price, currency and a
         * numeric value in that order. Rule 13 ignores currency and numericValue and shows
         * priceValue as a percent.
         */
        public static String getRuleDescription(String orderRule, String priceValue, String currencySymbol, String numericValue) {
            String standardText = null;
            switch (orderRule) {
                case "11":
                case "3":
                    standardText = ResourceUtil.formatStringFromTop(R.string.dialog_price_break_among, priceValue, currencySymbol, numericValue);
                    break;
                case "8":
                case "4":
                    standardText = ResourceUtil.formatStringFromTop(R.string.break_price_sell_among, priceValue, currencySymbol, numericValue);
                    break;
                case "1":
                    standardText = ResourceUtil.formatStringFromTop(R.string.price_up_percent_profit, priceValue, currencySymbol, numericValue);
                    break;
                case "2":
                    standardText = ResourceUtil.formatStringFromTop(R.string.price_up_percent_loss, priceValue, currencySymbol, numericValue);
                    break;
                case "13":
                    standardText = ResourceUtil.getStringFromTop(R.string.fall_more_than) + priceValue + "%";
                    break;
                default:
                    standardText = "--";
                    break;
            }
            return standardText;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public boolean getSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        /**
         * Returns the stored label, which for condition types is the condition label, unlike
         * getDisplayText.
         */
        public String getText2() {
            return text;
        }

        public boolean isMarket() {
            return "MKT".equals(code);
        }

        public boolean isLimit() {
            // Night limit counts as a limit order here, and so does every condition type, since
            // their code is LMT.
            return "LMT".equals(code) || "NIGHT_LMT".equals(code);
        }

        public boolean isOdd() {
            return "ODD".equals(code);
        }

        public boolean isCompeteOrMarket() {
            return "AM".equals(code) || "MKT".equals(code);
        }

        public boolean isBuySmart() {
            // Buy-side smart types match the ones buildOrderTypes hides when orderSide is 2.
            return "11".equals(code) || "4".equals(code);
        }

        public boolean isSellSmart() {
            // Sell-side smart types match the ones hidden when orderSide is 1.
            return "8".equals(code) || "3".equals(code) || "1".equals(code) || "2".equals(code) || "13".equals(code);
        }

        public boolean isProfitOrLossStop() {
            return Objects.equals(code, "1") || Objects.equals(code, "2") || Objects.equals(code, "13");
        }

        public boolean isRiseTrigger() {
            // Codes whose trigger fires on a price rise: breakout buy, high sell and take-profit.
            return Objects.equals(code, "11") || Objects.equals(code, "3") || Objects.equals(code, "1");
        }

        public String getDisplayText() {
            // Rebuilds the label from code alone, ignoring conditionCode and the stored text.
            return fromCode(code).getText2();
        }


        /**
         * Exactly the eight condition codes that buildOrderTypes can add. A null conditionCode
         * gives false.
         */
        public boolean isConditionOrder() {
            return "30".equals(conditionCode) ||
                    "31".equals(conditionCode) ||
                    "32".equals(conditionCode) ||
                    "33".equals(conditionCode) ||
                    "40".equals(conditionCode) ||
                    "41".equals(conditionCode) ||
                    "42".equals(conditionCode) ||
                    "43".equals(conditionCode);
        }

        public boolean isPlainOrder() {
            // True for every non-smart type without a condition code, including ELMT, MKT, LMT,
            // ODD, NIGHT_LMT and AMO.
            return !isConditionOrder() && !isSmartOrder();
        }

        /**
         * Returns a relative page path chosen by condition series: 30–33 map to one key, 40–43 to
         * another, and anything else, null included, to the generic order page.
         */
        public String getWebUrl() {
            if ("30".equals(conditionCode) ||
                    "31".equals(conditionCode) ||
                    "32".equals(conditionCode) ||
                    "33".equals(conditionCode)) {
                return "/webapp/market/generator.html?key=AyersConOrder";
            }
            if ("40".equals(conditionCode) ||
                    "41".equals(conditionCode) ||
                    "42".equals(conditionCode) ||
                    "43".equals(conditionCode)) {
                return "/webapp/market/generator.html?key=HSConOrder";
            }
            return "/webapp/market/generator.html?key=Order&intel_source=1";
        }

        public String getConditionCode() {
            return conditionCode;
        }

        public void setConditionCode(String conditionCode) {
            this.conditionCode = conditionCode;
        }

        public boolean isSmartOrder() {
            return isBuySmart() || isSellSmart();
        }

        public boolean isTwoWayLimitCondition() {
            // Only the two-way codes, which are the ones hidden for orderSide 1.
            return Objects.equals(conditionCode, "33")
                    || Objects.equals(conditionCode, "43");
        }

        public static OrderType fromConditionCode(String conditionCode) {
            // Same as buildConditionType without the suffix, so the label is the bare condition
            // text.
            return buildConditionType(conditionCode, false);
        }

    }

    /**
     * Inner, non-static adapter, because it reads the enclosing popup's mData and mCallback and
     * calls its dismiss.
     */
    class OrderTypeAdapter extends RecyclerView.Adapter {


        /**
         * clickPosition is captured when the row is bound, and the entry is read again at click
         * time. Taps do nothing while mCallback is null, and the popup closes only after the
         * callback has run.
         */
        public void bindItem(OrderTypeViewHolder orderTypeViewHolder, final int clickPosition) {
            final OrderType orderType = (OrderType) mData.get(clickPosition);
            orderTypeViewHolder.name.setSelected(orderType.getSelected());
            orderTypeViewHolder.name.setText(orderType.getText2());
            orderTypeViewHolder.itemView.setOnClickListener(v -> {
                if (mCallback != null) {
                    mCallback.onItemClick(clickPosition, (OrderType) mData.get(clickPosition));
                    dismiss();
                }
            });
        }

        @Override
        public OrderTypeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            // Inflating with attachToRoot false lets RecyclerView add the row itself while still
            // applying the parent's layout params.
            View view = inflater.inflate(R.layout.item_order_type_pop, viewGroup, false);
            return new OrderTypeViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Reads mData directly, so row count follows whatever list the popup currently holds.
            return mData.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            // Every row is created by onCreateViewHolder above, so this cast always holds.
            bindItem((OrderTypeViewHolder) viewHolder, i);
        }

        class OrderTypeViewHolder extends RecyclerView.ViewHolder {
            TextView name;


            public OrderTypeViewHolder(View itemView) {
                super(itemView);
                // The single label view; bindItem sets both its text and its selected state.
                name = itemView.findViewById(R.id.notice_name_tv);
            }
        }
    }
}
