/*
 * Formats one stock-picker result cell from the row's values map using the column key set in
 * initIndex. Missing data shows "--" in the primary colour. pctchng and netchng are formatted with
 * a sign and coloured through StockUtils2.getPriceColor; price and netchng are divided by
 * 10^priceBase, board maps to a label, and every other key shows two decimals.
 */
package com.fentalor.stock.module.quote.stockpicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.utils.StockUtils2;
import com.yx.basic.model.http.api.stock.picker.response.ItemsBean;
import com.yx.basic.model.http.api.stock.picker.response.QueryResponse;

import java.util.Locale;
import java.util.Map;

/**
 * One column cell of a stock-picker result row: the value of its item's key in the row's values.
 * price and netchng are integers scaled by 10^priceBase; pctchng is in hundredths of a percent; board is 2 GEM, else the main board.
 */
public class IndexItem extends TextView {
    /**
     * Must be set through initIndex before setData; while it is null, every value shows "--".
     */
    private String key;

    public IndexItem(Context context) {
        super(context);
    }

    public IndexItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initIndex(ItemsBean item) {
        key = item == null ? null : item.getKey();
    }

    public void setData(QueryResponse.ListBean bean) {
        Map<String, Double> values = bean == null ? null : bean.getValues();
        Double value = values == null || key == null ? null : values.get(key);
        if (value == null) {
            setText("--");
            setTextColor(ResourceUtil.getColorFromTop(R.color.textColorPrimary));
            return;
        }
        double v = value;
        boolean signed = "pctchng".equals(key) || "netchng".equals(key);
        if ("pctchng".equals(key)) {
            // pctchng is in hundredths of a percent: 1234 becomes "+12.34%" and -50 becomes
            // "-0.50%".
            setText(String.format(Locale.US, "%+.2f%%", v / 100));
        } else if ("price".equals(key) || "netchng".equals(key)) {
            // A negative priceBase is clamped to 0, so the divisor is never below 1 and the format
            // never asks for negative decimals.
            int base = Math.max(bean.getPriceBase(), 0);
            // The decimals follow priceBase: price 12345 with base 2 gives "123.45", and netchng
            // -50 with base 2 gives "-0.50".
            setText(String.format(Locale.US, signed ? "%+." + base + "f" : "%." + base + "f", v / Math.pow(10, base)));
        } else if ("board".equals(key)) {
            // Only the value 2 maps to the GEM label; any other value shows the main board label.
            setText(ResourceUtil.getStringFromTop(v == 2 ? R.string.gem_all : R.string.mainboard_all));
        } else {
            setText(String.format(Locale.US, "%.2f", v));
        }
        // Only the signed keys take a colour from getPriceColor; all other keys use the primary
        // text colour.
        setTextColor(signed ? StockUtils2.getPriceColor(v) : ResourceUtil.getColorFromTop(R.color.textColorPrimary));
    }
}
