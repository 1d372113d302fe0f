/*
 * Builds a horizontal row in code, with a title that takes all spare width and a switch at the
 * end. The title text, checked state and check listener pass straight through to those two
 * children. No layout attributes are read, so the title has to come from setTitle.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.yx.basic.utils.UIUtil;

/** A row with a title and a switch, as used on the debug and feature screens. */
public class CommonNextItemSwitchView extends LinearLayout {
    private final TextView titleTv;
    private final SwitchCompat switchView;

    public CommonNextItemSwitchView(Context context) {
        this(context, null);
    }

    public CommonNextItemSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(UIUtil.dip2px(48));
        int pad = UIUtil.dip2px(16);
        setPadding(pad, 0, pad, 0);
        titleTv = new TextView(context);
        // Width 0 with weight 1 lets the title fill whatever the switch leaves, which keeps the
        // switch at the end edge.
        addView(titleTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        switchView = new SwitchCompat(context);
        addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(CharSequence title) {
        titleTv.setText(title);
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    public void setSwitchChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    /**
     * The listener hears every change of the switch, including one made through setSwitchChecked,
     * not only taps.
     */
    public void setSwitchCheckedListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(listener);
    }
}
