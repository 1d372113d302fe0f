package com.fentalor.stock.module.quote.market.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.bean.AssetBase;
import com.yx.basic.utils.UIUtil;

/**
 * One row of an underlying's derivative panel: a label (the derivative that fell or rose most with
 * the underlying, by row type) and that derivative's name, "--" when there is none.
 */
public class DerivativeItemView extends LinearLayout {
    private final TextView labelTv;
    private final TextView nameTv;
    private int derivativeType;

    public DerivativeItemView(Context context) {
        this(context, null);
    }

    public DerivativeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(UIUtil.dip2px(12), UIUtil.dip2px(6), UIUtil.dip2px(12), UIUtil.dip2px(6));
        labelTv = new TextView(context);
        nameTv = new TextView(context);
        nameTv.setGravity(Gravity.END);
        addView(labelTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(nameTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** rowType is UnderlyingDerivativeView.Type_WARRANT (0, the fall row) or Type_CBBC (1, the rise row). */
    public void updateData(AssetBase asset, int derivativeType, int rowType) {
        this.derivativeType = derivativeType;
        labelTv.setText(rowType == 0 ? R.string.derivative_top_fall : R.string.derivative_top_rise);
        nameTv.setText(asset == null || asset.getName() == null ? "--" : asset.getName());
    }

    public int getDerivativeType() {
        return derivativeType;
    }
}
