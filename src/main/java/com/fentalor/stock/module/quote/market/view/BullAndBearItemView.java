/*
 * A horizontal row of four weighted text cells built in code. bindData fills the cells from one
 * signal bean and keeps that bean for getData.
 */
package com.fentalor.stock.module.quote.market.view;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.module.quote.api.response.PbSignalResponse;
import com.yx.basic.utils.UIUtil;

import java.util.Locale;

/**
 * A bull or bear signal row: time, stock name and code, the signal (red for bullish, green for
 * bearish) and the price when it fired.
 */
public class BullAndBearItemView extends LinearLayout {
    private static final int BULL = Color.parseColor("#E84545");
    private static final int BEAR = Color.parseColor("#2AA876");

    private final TextView timeTv;
    private final TextView nameTv;
    private final TextView signalTv;
    private final TextView priceTv;
    private PbSignalResponse.ListBean data;

    public BullAndBearItemView(Context context) {
        this(context, null);
    }

    public BullAndBearItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(UIUtil.dip2px(16), UIUtil.dip2px(10), UIUtil.dip2px(16), UIUtil.dip2px(10));
        // The weights split the width 0.8 : 1.4 : 1 : 1. Out of 4.2 units, the name cell gets
        // exactly a third.
        timeTv = add(0.8f, Gravity.START);
        nameTv = add(1.4f, Gravity.START);
        signalTv = add(1f, Gravity.CENTER);
        priceTv = add(1f, Gravity.END);
    }

    private TextView add(float weight, int gravity) {
        TextView tv = new TextView(getContext());
        tv.setGravity(gravity);
        tv.setMaxLines(2);
        // A width of 0 lets the weight alone size each cell. The two-line limit above is what lets
        // the name cell show both of its lines.
        addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return tv;
    }

    public void bindData(PbSignalResponse.ListBean bean) {
        data = bean;
        // A null bean clears the stored data but leaves the texts as they were.
        if (bean == null) {
            return;
        }
        // The time is multiplied by 1000 to give the milliseconds DateFormat.format takes. It is
        // formatted in the device's default time zone.
        timeTv.setText(DateFormat.format("HH:mm", bean.getUnixTime() * 1000L));
        // Name on the first line, then symbol.MARKET; symbol "ABC" with market "hk" shows
        // "ABC.HK". Locale.ROOT keeps the upper-casing the same on every device locale.
        nameTv.setText(bean.getName() + "\n" + bean.getSymbol() + "." + (bean.getMarket() == null ? "" : bean.getMarket().toUpperCase(Locale.ROOT)));
        signalTv.setText(bean.getSignalName());
        // Only signal type 1 takes the bull colour; every other value is drawn as bear.
        signalTv.setTextColor(bean.getSignalType() == 1 ? BULL : BEAR);
        // The price is an integer scaled by 10^priceBase, and that many decimals are printed.
        // Price 12345 with priceBase 2 prints "123.45". A negative base prints no decimals.
        priceTv.setText(String.format(Locale.ROOT, "%." + Math.max(0, bean.getPriceBase()) + "f", bean.getPrice() / Math.pow(10, bean.getPriceBase())));
    }

    public PbSignalResponse.ListBean getData() {
        return data;
    }
}
