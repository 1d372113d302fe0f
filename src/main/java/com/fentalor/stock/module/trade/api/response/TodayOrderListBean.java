/*
 * Holds one order from today's order list and turns it into the UI actions shown for it. Status
 * helpers classify the numeric status and flags. buildOrderItem maps the fields into a single
 * OrderItem with display text, colours and click actions. The build*Action methods return lambdas
 * that open quote, trade, detail and failure-reason screens or start cancel and modify flows,
 * returning null where the action does not apply. Quick price modification runs through
 * quickOrder, whose reply goes to ModifyOrderSubscriber; on a re-authentication reply,
 * ReloginCallback calls retryQuickOrder to send it again.
 */
package com.fentalor.stock.module.trade.api.response;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.arch.core.util.Function;
import androidx.fragment.app.FragmentActivity;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.trade.TradeOrderActivity;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.request.ModifyOrderRequest;
import com.fentalor.stock.module.trade.order.OrderDetailActivity;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.utils.Check;
import com.yx.quote.domainmodel.model.Stock;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import action.QuickOrderAction;

import tradeconfig.TradeConfig;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import mod.NumberFormatUtil;
import mod.OrderCancelHelper;
import mod.TradeSettings;

import placeholder.OrderItem;

import kotlin.Unit;

@Keep
public class TodayOrderListBean {

    public String entrustSide;
    public String entrustPropName;
    public String entrustProp;
    public String symbolName;
    public String shortSell;
    public String symbol;
    public String currency;
    public String failReason;
    public String tradePeriod;
    public String statusName;
    public String market;
    public String orderExpiryDate;
    public String orderValidity;
    public String finalStateFlag;
    public String orderId;
    public Double businessAvgPrice;
    public String createTime;
    public Double entrustPrice;
    public int modifyFlag;
    public int status;
    /**
     * 是否可以执行撤单操作
     */
    public int cancelFlag;
    public Double businessQty;
    public Double entrustQty;

    /**
     * Status codes matched against status. 20 appears in both the pending and filled lists, and 28
     * in both filled and canceled, so more than one of these checks can be true for the same
     * order.
     */
    private static final int[] PENDING_STATUS_ARRAYS = {1, 2, 5, 10, 11, 13, 20, 27};
    private static final int[] FILLED_STATUS_ARRAYS = {20, 28, 29};
    private static final int[] CANCELED_STATUS_ARRAYS = {28, 30, 33};

    /**
     * An order is active only while finalStateFlag is exactly "0"; null or any other value counts
     * as final.
     */
    public boolean isActive() {
        return TextUtils.equals(finalStateFlag, "0");
    }

    public boolean isPendingStatus() {
        return checkStatus(PENDING_STATUS_ARRAYS);
    }

    public boolean isCanceledStatus() {
        return checkStatus(CANCELED_STATUS_ARRAYS);
    }

    public boolean isFilledStatus() {
        return checkStatus(FILLED_STATUS_ARRAYS);
    }

    public boolean isSupportCancel() {
        return cancelFlag == 1;
    }

    /**
     * Modify needs modifyFlag 1 and any order type other than "ODD". This also gates the quick
     * order action in buildOrderItem.
     */
    public boolean isSupportModify() {
        return modifyFlag == 1 && !Objects.equals(entrustProp, "ODD");
    }

    private boolean checkStatus(int[] statusArrays) {
        for (int value : statusArrays) {
            if (value == status) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always returns a list with exactly one OrderItem. Rows that are not active use the secondary
     * text colour, and the side colour depends only on whether entrustSide is "B".
     */
    public List<OrderItem> buildOrderItem(BaseActivity activity) {
        List<OrderItem> list = new ArrayList<>();
        boolean isActive = TextUtils.equals(this.finalStateFlag, "0");
        boolean isShort = "Y".equalsIgnoreCase(this.shortSell);
        String entrustSideName;
        // Side label: "B" reads as buy. Any other side reads as short sell when shortSell is "Y"
        // in any case, otherwise as sale. For example, entrustSide "S" with shortSell "y" gives
        // the short sell label.
        if (isShort) {
            entrustSideName = ResourceUtil.getStringFromTop(
                    Objects.equals(this.entrustSide, "B") ? R.string.buy
                            : R.string.short_sell);
        } else {
            entrustSideName = ResourceUtil.getStringFromTop(
                    Objects.equals(this.entrustSide, "B") ? R.string.buy
                            : R.string.sale);
        }

        // Action slots get a lambda only where a builder returns non-null. Trade is null for US
        // options, and failure reason is null when failReason is empty.
        OrderItem orderItem = new OrderItem(
                this.orderId,
                true, isActive, Check.isNotEmpty(this.symbolName) ? this.symbolName : "--",
                this.market,
                this.symbol,
                getEntrustPrice(),
                NumberFormatUtil.formatFixedDefault(this.businessAvgPrice),
                NumberFormatUtil.formatFixedTruncated(this.entrustQty, 8),
                NumberFormatUtil.formatFixedTruncated(this.businessQty, 8),
                this.statusName,
                this.entrustSide,
                entrustSideName,
                isActive ? R.color.textColorDefault : R.color.textColorSecond,
                R.color.textColorSecond, isActive ? R.color.textColorDefault : R.color.textColorSecond,
                R.color.textColorSecond, isActive ? R.color.textColorDefault : R.color.textColorSecond,
                R.color.textColorSecond, isActive ? R.color.textColorDefault : R.color.textColorSecond,
                Objects.equals(this.entrustSide, "B") ? R.color.buy : R.color.sell,
                (showFailureReason() ? R.drawable.ic_about : null),
                null,
                this.tradePeriod,
                isShort,
                null,
                this.entrustProp,
                false, false, false,
                null, null,
                buildQuoteAction(activity),
                null,
                null,
                buildTradeAction(activity),
                buildDetailAction(activity),
                null,
                buildFailureReasonAction(activity),
                null,
                isSupportModify() ? buildQuickOrderAction(activity) : null);
        list.add(orderItem);
        return list;
    }

    private QuickOrderAction buildQuickOrderAction(FragmentActivity fragmentActivity) {
        // When quick-order double check is enabled, the request is sent only from the dialog's
        // confirm action. Otherwise quickOrder runs at once with the price chosen in the UI.
        return (orderItem, price, waitActivityResult, listener) -> {
            String type = orderItem.getType();
            if (TradeSettings.isQuickOrderDoubleCheck()) {
                Tip.showQuickOrderDialog(fragmentActivity, price, type, () -> {
                    quickOrder(fragmentActivity, orderItem, price, listener);
                    return null;
                }, waitActivityResult);
            } else {
                quickOrder(fragmentActivity, orderItem, price, listener);
            }
            return null;
        };
    }

    private Function0 buildQuoteAction(Activity activity) {
        return () -> {
            StockDetailActivity.startActivity(activity, market.toLowerCase(), symbol);
            return null;
        };
    }

    private Function0 buildTradeAction(Activity activity) {
        // US option orders, matched case-insensitively, get no trade action.
        if ("usoption".equalsIgnoreCase(this.market)) {
            return null;
        }
        return () ->
        {
            Stock stock = Stock.newStock(this.market.toLowerCase(), this.symbol);
            stock.setName(this.symbolName);
            // Inside the order screen, the existing page is reconfigured for this stock instead of
            // launching a second one.
            if (activity instanceof TradeOrderActivity) {
                ((TradeOrderActivity) activity).applyTradeConfig(stock, 0, null);
            } else {
               TradeOrderActivity.Companion.launchBasic(activity, stock);
            }
            return null;
        };
    }

    private Function0 buildDetailAction(Activity activity) {
        return () -> {
            OrderDetailActivity.start(activity, this.market, this.orderId);
            return null;
        };
    }

    private Function0 buildFailureReasonAction(Activity activity) {
        // No failure-reason action, and no info icon in buildOrderItem, unless failReason is
        // non-empty.
        if (!showFailureReason()) {
            return null;
        }
        return () -> {
            Tip.showCustomDialog(activity,
                    ResourceUtil.getStringFromTop(R.string.fail_reason),
                    failReason,
                    ResourceUtil.getStringFromTop(R.string.i_know),
                    null,
                    "",
                    null,
                    0,
                    false,
                    17);
            return null;
        };
    }

    /**
     * Returns null when cancelFlag is not 1. The confirmation dialog runs cancelOrder2 first and
     * only then the optional cancelCallBack. The sequence id is drawn once each time the action is
     * invoked, before the dialog appears.
     */
    public Function0 buildCancelAction(Activity activity, Function0 callback,
                                       Function0 cancelCallBack) {
        if (!isSupportCancel()) {
            return null;
        }
        return () -> {
            long seq = SingleManager.getSnowflakeIdTools().nextId();
            Tip.showBasicDialog(activity, "",
                    ResourceUtil.getStringFromTop(R.string.tip_sure_revoke_order),
                    ResourceUtil.getStringFromTop(R.string.confirm_revoke),
                    () -> {
                        OrderCancelHelper.cancelOrder2(activity, seq, market, orderId, callback);
                        if (cancelCallBack != null) {
                            cancelCallBack.invoke();
                        }
                    }, ResourceUtil.getStringFromTop(R.string.cancel), null, false);
            return null;
        };
    }

    /**
     * Opens the order screen prefilled from this order. canModify is decided by the caller, not by
     * isSupportModify.
     */
    public Function0<Unit> buildModifyAction(Activity activity, boolean canModify, Function0 callback) {
        if (!canModify) {
            return null;
        }
        return () ->
        {
            TradeConfig tradeConfig = new TradeConfig();
            tradeConfig.setEntrustProp(this.entrustProp);
            // The quantity round-trips through BigDecimal. If entrustQty is null, the unboxing
            // throws, the exception is caught and printed, and the config has no quantity set.
            try {
                BigDecimal xxx = new BigDecimal(this.entrustQty.doubleValue());
                tradeConfig.setEntrustQty(xxx.doubleValue());
            } catch (Exception e) {
                e.printStackTrace();
            }

            tradeConfig.setOrderValidity(this.orderValidity);
            tradeConfig.setOrderExpiryDate(this.orderExpiryDate);
            tradeConfig.setMarket(market.toLowerCase());
            tradeConfig.setSymbol(symbol);
            // Order id, side, price, period and short-sell flag are grouped in AccountRuleSide and
            // attached to the config.
            TradeConfig.AccountRuleSide side = new TradeConfig.AccountRuleSide();
            side.setOrderId(this.orderId);
            side.setEntrustSide(this.entrustSide);
            side.setEntrustPrice(this.entrustPrice);
            side.setTradePeriod(this.tradePeriod);
            side.setShortSell(this.shortSell);
            tradeConfig.setAccountRuleSide(side);
            TradeOrderActivity.Companion.launchFromConfig(
                    activity
                    , tradeConfig
            );
            return null;
        };
    }

    /**
     * Price text: "MKT" shows the market-price label and "AM" shows "--". Any other entrustProp
     * shows entrustPrice through formatFixedDefault, falling back to "--" when the price is null
     * or entrustProp is "d".
     */
    private String getEntrustPrice() {
        if ("MKT".equals(entrustProp)) {
            return ResourceUtil.getStringFromTop(R.string.market_price);
        }

        if ("AM".equals(entrustProp)) {
            return "--";
        }

        return entrustPrice != null && !TextUtils.equals(entrustProp, "d") ?
                NumberFormatUtil.formatFixedDefault(entrustPrice) : "--";
    }

    /**
     * Returns null when cancelFlag is not 1. The Boolean argument chooses between cancelling a
     * group of orders (true) and only this one (false). One sequence id is drawn per invocation
     * and reused for whichever request is sent.
     */
    public Function1<Boolean, Unit> buildCancelMarketAction(Activity activity, List<TodayOrderListBean> todayOrder,
                                             Function0 callback, Function0 cancelCallBack) {
        if (!isSupportCancel()) {
            return null;
        }

        return checked -> {
            long seq = SingleManager.getSnowflakeIdTools().nextId();
            if ((Boolean) checked) {
                Tip.showCancelAllOrderDialog(activity, () -> {
                    List<String> orderIds = new ArrayList<>();
                    if (todayOrder != null && !todayOrder.isEmpty()) {
                        for (TodayOrderListBean bean : todayOrder) {
                            // Only cancellable orders are collected. "sh" and "sz" are treated as
                            // one group, so from an "sz" order both "sh" and "sz" orders are
                            // taken. Any other market matches only orders whose market equals it
                            // exactly, case included, so "hk" does not collect "HK".
                            if (bean.cancelFlag == 1) {
                                if (!"sh".equalsIgnoreCase(market) && !"sz".equalsIgnoreCase(market)) {
                                    if (bean.market.equals(market)) {
                                        orderIds.add(bean.orderId);
                                    }
                                } else {
                                    if ("sh".equalsIgnoreCase(bean.market) || "sz".equalsIgnoreCase(bean.market)) {
                                        orderIds.add(bean.orderId);
                                    }
                                }
                            }
                        }
                    }
                    // Runs even when no ids were collected, passing an empty list to the batch
                    // cancel.
                    OrderCancelHelper.cancelOrderBatch(activity, seq, orderIds, callback);
                    if (cancelCallBack != null) {
                        cancelCallBack.invoke();
                    }
                    return null;
                });
            } else {
                // Without cancel double check, the order is cancelled at once. With it, a dialog
                // is shown, and ticking its checkbox turns the check off for later cancels.
                if (!TradeSettings.isCancelDoubleCheck()) {
                    OrderCancelHelper.cancelOrder2(activity, seq, market, orderId, callback);
                    if (cancelCallBack != null) {
                        cancelCallBack.invoke();
                    }
                } else {
                    Tip.showCancelOrderDialog(activity, (Function<Boolean, Unit>) checked2 -> {
                        TradeSettings.setCancelDoubleCheck(!checked2);
                        OrderCancelHelper.cancelOrder2(activity, seq, market, orderId, callback);
                        if (cancelCallBack != null) {
                            cancelCallBack.invoke();
                        }
                        return null;
                    });
                }

            }
            return null;
        };
    }

    /**
     * Builds the modify request from the displayed strings. Everything but digits and dots is
     * stripped before parsing, so "1,234.50" becomes 1234.50. A string with no digits becomes
     * empty, and Double.parseDouble throws NumberFormatException before any request is sent.
     */
    private void quickOrder(FragmentActivity activity, OrderItem data, String newPrice,
                            Function1 listener) {
        ModifyOrderRequest request = new ModifyOrderRequest();
        request.setOrderId(data.getOrderId());
        request.setEntrustPrice(Double.parseDouble(newPrice.replaceAll("[^0-9.]", "")));
        request.setEntrustQty(Double.parseDouble(data.getEntrustQty().replaceAll("[^0-9.]", "")));
        // A fresh sequence id is drawn per request, including each retry, and the call is wrapped
        // with WithLoading bound to the activity.
        TradeLoader.get()
                .modifyOrder(SingleManager.getSnowflakeIdTools().nextId(), data.getMarket(),
                        request)
                .compose(new WithLoading<>(activity))
                .subscribe(new ModifyOrderSubscriber(this, listener, activity, data, newPrice));
    }

    // Lets the trade login callback repeat the modify request.
    static void retryQuickOrder(TodayOrderListBean bean, FragmentActivity activity, OrderItem data,
                                String newPrice, Function1 listener) {
        bean.quickOrder(activity, data, newPrice, listener);
    }

    /**
     * True when failReason is neither null nor empty. This drives both the info icon and the
     * failure-reason action.
     */
    private boolean showFailureReason() {
        return !TextUtils.isEmpty(failReason);
    }
}
