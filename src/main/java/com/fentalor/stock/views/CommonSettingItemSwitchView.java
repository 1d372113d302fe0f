package com.fentalor.stock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.yx.basic.utils.UIUtil;

/** A settings row with a title and an on/off switch; a tap on the row toggles the switch. */
public class CommonSettingItemSwitchView extends LinearLayout {
    private final TextView titleTv;
    private final SwitchCompat switchView;

    public CommonSettingItemSwitchView(Context context) {
        this(context, null);
    }

    public CommonSettingItemSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(UIUtil.dip2px(52));
        int pad = UIUtil.dip2px(16);
        setPadding(pad, 0, pad, 0);
        titleTv = new TextView(context);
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

    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public void setOnCheckChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(listener);
    }
}
