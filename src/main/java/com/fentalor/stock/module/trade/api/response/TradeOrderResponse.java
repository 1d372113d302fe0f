/*
 * Models one page of trade orders and turns each order into an OrderItem row for the order list.
 * The row carries actions for quotes, trading, details, cancelling, editing and quick price
 * modification. ListBean holds the order fields, and buildOrderItem formats them into texts and
 * colours and attaches lambdas built from the same fields. A quick modification runs
 * buildQuickOrderAction, then an optional confirm dialog, then quickOrder, which sends a
 * ModifyOrderRequest and hands the reply to ModifyOrderObserver. After a trade login, that
 * observer can return through ModifyOrderReloginCallback and quickOrderFor.
 */
package com.fentalor.stock.module.trade.api.response;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.trade.TradeOrderActivity;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.request.ModifyOrderRequest;
import com.fentalor.stock.module.trade.order.OrderDetailActivity;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.DateUtil;
import com.yx.quote.domainmodel.model.Stock;

import kotlin.jvm.functions.Function4;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.List;

import mod.TradeSettings;
import mod.NumberFormatUtil;
import mod.OrderCancelHelper;

import placeholder.OrderItem;

import tradeconfig.TradeConfig;

@Keep
public class TradeOrderResponse {

    @Keep
    public static class ListBean {
        /**
         * 标识是否是标题
         */
        private boolean isTitleBar = false;

        /**
         * 市场代码
         */
        public String market;
        /**
         * 标的代码
         */
        public String symbol;
        /**
         * 标的名称
         */
        public String symbolName;
        /**
         * 成交均价
         */
        public Double businessAvgPrice;
        public double businessBalance;
        /**
         * 成交数量
         */
        public Double businessQty;
        /**
         * Compared case-insensitively with "Y". On a match, a non-buy side is labelled short sell
         * and the row is flagged borrowSell.
         */
        public String shortSell;
        /**
         * 可撤状态标识
         */
        public int cancelFlag;
        /**
         * 创建时间
         */
        public String createTime;
        /**
         * 币种代码
         */
        public String currency;
        /**
         * 委托价格
         */
        public Double entrustPrice;
        /**
         * 委托属性
         */
        public String entrustProp;
        /**
         * 委托数量
         */
        public Double entrustQty;
        /**
         * 买卖方向
         */
        public String entrustSide;
        /**
         * 终态标识
         */
        public String finalStateFlag;
        /**
         * 是否可改单状态
         */
        public int modifyFlag;
        /**
         * 订单有效期
         */
        public String orderExpiryDate;
        /**
         * 订单编号
         */
        public String orderId;
        /**
         * 订单有效标志
         */
        public String orderValidity;
        /**
         * 订单状态
         */
        public int status;
        /**
         * 订单状态名称
         */
        public String statusName;
        /**
         * 交易时段
         */
        public String tradePeriod;

        /**
         * Market orders ("MKT") show the market-price label. Otherwise a non-null price is
         * formatted unless entrustProp is "d", so a price of 12.5 with prop "d", or any null
         * price, shows "--".
         */
        private String getEntrustPrice() {
            if ("MKT".equals(entrustProp)) {
                return ResourceUtil.getStringFromTop(R.string.market_price);
            }
            if (entrustPrice != null && !TextUtils.equals(entrustProp, "d")) {
                return NumberFormatUtil.formatFixedDefault(entrustPrice);
            }
            return "--";
        }

        /**
         * The row calls this handler with an OrderItem, the new price text, a dismiss callback and
         * a result callback, passed untyped and cast back here.
         */
        private Function4 buildQuickOrderAction(final FragmentActivity activity) {
            return (itemArg, valueArg, dismissArg, resultArg) -> {
                OrderItem item = (OrderItem) itemArg;
                String value = (String) valueArg;
                Function0 dismiss = (Function0) dismissArg;
                Function1 result = (Function1) resultArg;
                String action = item.getActionText();
                // With double-check on, quickOrder runs only from the dialog's confirm callback
                // and dismiss goes to the dialog. Otherwise quickOrder runs at once and dismiss is
                // not called here.
                if (TradeSettings.isQuickOrderDoubleCheck()) {
                    Tip.showQuickOrderDialog(activity,
                            value,
                            action,
                            () -> {
                                quickOrder(activity, item, value, result);
                                return null;
                            },
                            dismiss);
                } else {
                    quickOrder(activity, item, value, result);
                }

                // Function4 is a Kotlin function type and needs a return value, so null is
                // returned.
                return null;
            };
        }

        /**
         * Sends the modification for the row's order id with the typed price and the row's
         * quantity text, using a fresh snowflake id as the serial number. WithLoading ties a
         * loading indicator to activity while the call runs.
         */
        private void quickOrder(FragmentActivity activity, OrderItem item, String value, Function1 function1) {
            ModifyOrderRequest request = new ModifyOrderRequest();
            request.setOrderId(item.getOrderId());
            // Every character except digits and dots is stripped before parsing, so "HK$12.50"
            // becomes 12.5 and "1,000" becomes 1000. A minus sign is dropped as well. Text with no
            // digits or with two dots makes parseDouble throw, and then no request is sent.
            double entrustPriceValue;
            try {
                entrustPriceValue = Double.parseDouble(value.replaceAll("[^0-9.]", ""));
            } catch (NumberFormatException e) {
                return;
            }
            request.setEntrustPrice(entrustPriceValue);
            // The quantity text is cleaned with the same pattern, so "1,000" is sent as 1000.
            request.setEntrustQty(Double.parseDouble(item.getQuantityText().replaceAll("[^0-9.]", "")));
            long serialNumber = SingleManager.getSnowflakeIdTools().nextId();
            String accountId = item.getAccountId();
            TradeLoader.get().modifyOrder(serialNumber, accountId, request)
                    .compose(new WithLoading<>(activity))
                    .subscribe(new ModifyOrderObserver(this, function1, activity, item, value));
        }

        /**
         * Returns a list holding this order's single row. With isModify true, the average price
         * and filled quantity are empty strings. Otherwise a null businessQty shows "0", and a
         * null entrustQty shows "--" in either mode.
         */
        public List<OrderItem> buildOrderItem(Activity activity, boolean isModify) {
            List<OrderItem> list = new ArrayList<>();
            String orderId = this.orderId;
            boolean unfinished = isActive();
            String stockName = Check.isNotEmpty(symbolName) ? symbolName : "--";
            String marketText = this.market;
            String codeText = this.symbol;
            String priceText = getEntrustPrice();
            String avgPriceText = isModify ? "" : NumberFormatUtil.formatFixedDefault(businessAvgPrice);
            String quantityText = entrustQty == null ? "--" : NumberFormatUtil.formatPriceDefault(entrustQty);
            String filledText = isModify ? "" : businessQty == null ? "0" : NumberFormatUtil.formatPriceDefault(businessQty);
            String sideText = entrustSide;
            String statusText = statusName;
            // "B" is labelled buy and any other side, null included, is labelled sale. The check
            // below swaps sale for short sell when shortSell is "Y".
            String directionText = "B".equals(entrustSide) ? ResourceUtil.getStringFromTop(R.string.buy) : ResourceUtil.getStringFromTop(R.string.sale);
            if ("Y".equalsIgnoreCase(shortSell)) {
                directionText = "B".equals(entrustSide) ? ResourceUtil.getStringFromTop(R.string.buy) : ResourceUtil.getStringFromTop(R.string.short_sell);
            }
            // Active orders use the default text colour for the name, price, quantity and amount
            // columns. Finished orders, and the market, average price and filled columns, use the
            // secondary colour.
            int nameColor = isActive() ? R.color.textColorDefault : R.color.textColorSecond;
            int marketColor = R.color.textColorSecond;
            int priceColor = isActive() ? R.color.textColorDefault : R.color.textColorSecond;
            int avgPriceColor = R.color.textColorSecond;
            int quantityColor = isActive() ? R.color.textColorDefault : R.color.textColorSecond;
            int filledColor = R.color.textColorSecond;
            int amoNumColor = isActive() ? R.color.textColorDefault : R.color.textColorSecond;
            // 买卖颜色
            int direColor = "B".equals(entrustSide) ? R.color.buy : R.color.sell;
            String timeMode = tradePeriod;
            Boolean borrowSell = "Y".equalsIgnoreCase(shortSell);
            String tagType = entrustProp;
            Function0 quoteAction = buildQuoteAction(activity);
            Function0 tradeAction = buildTradeAction(activity);
            Function0 detailAction = buildDetailAction(activity);
            Function4 quickOrderAction = null;
            // Quick modify is attached only when modifyFlag is 1 and the activity is a
            // FragmentActivity, the type buildQuickOrderAction takes. Otherwise the row gets null.
            if (activity instanceof FragmentActivity && modifyFlag == 1) {
                quickOrderAction = buildQuickOrderAction((FragmentActivity) activity);
            }
            // OrderItem takes its arguments by position. The status name (statusText) comes before the
            // side (sideText) here.
            list.add(new OrderItem(
                    orderId,
                    true,
                    unfinished,
                    stockName,
                    marketText,
                    codeText,
                    priceText,
                    avgPriceText,
                    quantityText,
                    filledText,
                    statusText,
                    sideText,
                    directionText,
                    nameColor,
                    marketColor,
                    priceColor,
                    avgPriceColor,
                    quantityColor,
                    filledColor,
                    amoNumColor,
                    direColor,
                    null,
                    null,
                    timeMode,
                    borrowSell,
                    null,
                    tagType,
                    false,
                    false,
                    false,
                    null,
                    null,
                    quoteAction,
                    null,
                    null,
                    tradeAction,
                    detailAction,
                    null,
                    null,
                    null,
                    quickOrderAction));
            return list;
        }

        private Function0 buildDetailAction(Activity activity) {
            return () -> {
                // Opens the order detail screen using this bean's market and order id.
                OrderDetailActivity.start(activity, market, orderId);
                return null;
            };
        }

        /**
         * Entry point for ModifyOrderReloginCallback, which lives outside ListBean and cannot call
         * the private quickOrder.
         */
        static void quickOrderFor(ListBean bean, FragmentActivity activity, OrderItem item, String value, Function1 result) {
            bean.quickOrder(activity, item, value, result);
        }

        private Function0 buildQuoteAction(Activity activity) {
            return () -> {
                // The market code is lowercased before it reaches the quote screen.
                StockDetailActivity.startActivity(activity, market.toLowerCase(), symbol);
                return null;
            };
        }

        private Function0 buildTradeAction(Activity activity) {
            // The "usoption" market, in any case, gets no trade action, so the row receives null.
            if ("usoption".equalsIgnoreCase(market)) {
                return null;
            }
            return () -> {
                Stock temp = Stock.newStock(market.toLowerCase(), symbol);
                temp.setName(symbolName);
                // Inside TradeOrderActivity the stock is applied to the current screen instead of
                // opening a new one.
                if (activity instanceof TradeOrderActivity) {
                    ((TradeOrderActivity) activity).applyTradeConfig(temp, 0, null);
                } else {
                    TradeOrderActivity.Companion.launchBasic(activity, temp);
                }
                return null;
            };
        }

        /**
         * Reformats createTime from "yyyy-MM-dd HH:mm:ss" to "yyyyMMdd". A null or empty
         * createTime is returned unchanged.
         */
        public String getCreateDate() {
            if (Check.isNotEmpty(createTime)) {
                return DateUtil.changeDateFormat(createTime, "yyyy-MM-dd HH:mm:ss", "yyyyMMdd");
            }
            return createTime;
        }

        public boolean isActive() {
            // True only when finalStateFlag is exactly "0". A null or any other value counts as
            // not active.
            return TextUtils.equals(finalStateFlag, "0");
        }

        public boolean isTitleBar() {
            return isTitleBar;
        }

        public void setTitleBar(boolean titleBar) {
            isTitleBar = titleBar;
        }

        /**
         * Returns a cancel handler whose argument is not read. A new sequence id is drawn each
         * time the handler runs, before any dialog, and that id goes with the cancel.
         */
        public Function1 buildCancelMarketAction(Activity activity, Function0 refresh) {
            return value -> {
                long sequence = SingleManager.getSnowflakeIdTools().nextId();
                if (!TradeSettings.isCancelDoubleCheck()) {
                    OrderCancelHelper.cancelOrder2(activity, sequence, market, orderId, refresh);
                } else {
                    Tip.showCancelOrderDialog(activity,
                            check -> {
                                // A ticked box turns the cancel double-check off for later
                                // cancels. The cancel is sent whether or not the box is ticked.
                                TradeSettings.setCancelDoubleCheck(!(Boolean) check);
                                OrderCancelHelper.cancelOrder2(activity, sequence, market, orderId, refresh);
                                return null;
                            });
                }
                return null;
            };
        }

        /**
         * Returns null when modify is false. Otherwise the handler copies this order's type,
         * quantity, validity, market, symbol and side details into a TradeConfig and opens the
         * trade screen from it.
         */
        public Function0 buildModifyAction(Activity activity, boolean modify) {
            if (!modify) {
                return null;
            }
            return () -> {
                TradeConfig config = new TradeConfig();
                config.setEntrustProp(entrustProp);
                try {
                    config.setEntrustQty(entrustQty);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                config.setOrderValidity(orderValidity);
                config.setOrderExpiryDate(orderExpiryDate);
                config.setMarket(market.toLowerCase());
                config.setSymbol(symbol);
                TradeConfig.AccountRuleSide sd = new TradeConfig.AccountRuleSide();
                sd.setOrderId(orderId);
                sd.setEntrustSide(entrustSide);
                sd.setEntrustPrice(entrustPrice);
                sd.setTradePeriod(tradePeriod);
                sd.setShortSell(shortSell);
                config.setAccountRule(sd);
                TradeOrderActivity.Companion.launchFromConfig(activity, config);
                return null;
            };
        }
    }

    public int total;
    public int pageNum;
    public int pages;
    public int pageSize;
    /**
     * Orders on this page. Each ListBean becomes a list row through buildOrderItem.
     */
    public List<ListBean> list;
    public String nowDate;
}
