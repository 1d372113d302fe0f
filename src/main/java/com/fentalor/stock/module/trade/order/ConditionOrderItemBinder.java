/*
 * Fills condition order rows and smart order rows with the same seven text fields and wires each
 * row's cancel button to the matching cancel call. bind and bindItem take the fields from their
 * bean and pass them to fill, which writes "--" for any null or empty value; bindCondition and
 * bindSmartOrder only forward to them. Each cancel call gets a fresh id from the shared snowflake
 * id tool, the order's id, and a callback from done that runs the bean's onCancel when it has one.
 */
package com.fentalor.stock.module.trade.order;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.databinding.ItemConditionOrderBinding;
import com.fentalor.stock.databinding.ItemSmartOrderBinding;
import com.fentalor.stock.module.trade.api.response.ConditionOrderResponse;
import com.fentalor.stock.module.trade.api.response.SmartOrderResponse;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.yx.basic.common.SingleManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import mod.OrderCancelHelper;

/**
 * Fills a condition order or smart order row: stock, side, status, trigger, price, quantity and
 * time; its cancel button cancels the order and then runs the order's onCancel.
 */
public final class ConditionOrderItemBinder {
    private ConditionOrderItemBinder() {
    }

    public static void bind(ItemConditionOrderBinding binding, ConditionOrderResponse.ConditionOrderBean data, IViewInjector injector) {
        Context context = binding.getRoot().getContext();
        fill(context, binding.tvName, binding.tvSide, binding.tvStatus, binding.tvTrigger, binding.tvPrice, binding.tvQty,
                binding.tvTime, data.getSymbolName(), data.getSymbol(), data.getEntrustSide(), data.getStatusName(),
                data.getTriggerPrice(), data.getEntrustPrice(), data.getEntrustQty(), data.getCreateTime());
        // The root view's context is cast to Activity for the cancel call, so these rows must be
        // inflated with an activity context or the tap throws ClassCastException. A new request id
        // is drawn on every tap, not at bind time.
        binding.tvCancel.setOnClickListener(v -> OrderCancelHelper.CancelApi.cancelConditionOrder2((Activity) context,
                SingleManager.getSnowflakeIdTools().nextId(), data.getOrderId(), done(data.getOnCancel())));
    }

    public static void bindCondition(ItemConditionOrderBinding binding, ConditionOrderResponse.ConditionOrderBean data, IViewInjector injector) {
        bind(binding, data, injector);
    }

    public static void bindItem(ItemSmartOrderBinding binding, SmartOrderResponse.SmartOrderBean data, IViewInjector injector) {
        Context context = binding.getRoot().getContext();
        fill(context, binding.tvName, binding.tvSide, binding.tvStatus, binding.tvTrigger, binding.tvPrice, binding.tvQty,
                binding.tvTime, data.getSymbolName(), data.getSymbol(), data.getEntrustSide(), data.getStatusName(),
                data.getTriggerPrice(), data.getEntrustPrice(), data.getEntrustQty(), data.getCreateTime());
        // Smart orders are cancelled by getId, while condition orders use getOrderId.
        binding.tvCancel.setOnClickListener(v -> OrderCancelHelper.CancelApi.cancelSmartOrder2((Activity) context,
                SingleManager.getSnowflakeIdTools().nextId(), data.getId(), done(data.getOnCancel())));
    }

    public static void bindSmartOrder(ItemSmartOrderBinding binding, SmartOrderResponse.SmartOrderBean data, IViewInjector injector) {
        bindItem(binding, data, injector);
    }

    /**
     * Wraps the bean's optional callback in a Kotlin Function0 that returns Unit.INSTANCE as
     * Kotlin requires, and skips the call when onCancel is null.
     */
    private static Function0<Unit> done(Function0<Unit> onCancel) {
        return () -> {
            if (onCancel != null) {
                onCancel.invoke();
            }
            return Unit.INSTANCE;
        };
    }

    private static void fill(Context context, TextView name, TextView side, TextView status, TextView trigger, TextView price,
                             TextView qty, TextView time, String symbolName, String symbol, String entrustSide,
                             String statusName, String triggerPrice, String entrustPrice, String entrustQty, String createTime) {
        name.setText(or(symbolName) + " " + or(symbol));
        // Only "S", in any case, shows sell; every other value, null included, shows buy.
        side.setText("S".equalsIgnoreCase(entrustSide) ? R.string.sell : R.string.buy);
        status.setText(or(statusName));
        // The label comes from resources and is joined with a space to the value, e.g. the label
        // followed by "--" when the trigger price is missing.
        trigger.setText(context.getString(R.string.trigger_price) + " " + or(triggerPrice));
        price.setText(or(entrustPrice));
        qty.setText(or(entrustQty));
        time.setText(or(createTime));
    }

    /**
     * Both null and "" become "--"; a string of spaces is shown unchanged.
     */
    private static String or(String value) {
        return value == null || value.isEmpty() ? "--" : value;
    }
}
