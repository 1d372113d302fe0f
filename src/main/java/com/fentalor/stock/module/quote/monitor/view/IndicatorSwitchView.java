/*
 * A horizontal row built entirely in code: a label, a hidden 14dp tip icon, a weighted spacer and
 * a switch centred in a 44dp-high frame at the end. The label starts from android:text in the
 * layout's attributes. Callers then restyle the label, show the tip or listen to the switch
 * through the setters, and read or set the checked state straight on the wrapped Switch.
 */
package com.fentalor.stock.module.quote.monitor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.utils.UIUtil;

/**
 * A row of a push setting: the indicator text (its tag carries the item the row stands for), an
 * optional tip icon and an on/off switch in its own layout. A layout gives the indicator text as
 * android:text.
 */
public class IndicatorSwitchView extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked);
    }

    private final TextView keyTv;
    private final ImageView tipIv;
    private final FrameLayout switchLayout;
    private final Switch switchView;

    public IndicatorSwitchView(Context context) {
        this(context, null);
    }

    public IndicatorSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = UIUtil.dip2px(16);
        setPadding(padding, 0, padding, 0);
        keyTv = new TextView(context);
        addView(keyTv, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tipIv = new ImageView(context);
        tipIv.setImageResource(R.drawable.ic_about);
        tipIv.setVisibility(GONE);
        LayoutParams tipParams = new LayoutParams(UIUtil.dip2px(14), UIUtil.dip2px(14));
        tipParams.setMarginStart(UIUtil.dip2px(4));
        addView(tipIv, tipParams);
        // A zero-width view with weight 1 takes all free space, pushing the switch frame to the
        // end edge whatever the label's length.
        addView(new View(context), new LayoutParams(0, 1, 1f));
        // The frame gives the switch a 44dp-tall slot that can be hidden or resized on its own
        // without touching the checked state.
        switchLayout = new FrameLayout(context);
        switchView = new Switch(context);
        switchLayout.addView(switchView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(switchLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UIUtil.dip2px(44)));
        // Only android:text is read; with null attrs, as from the one-argument constructor,
        // getText gives null and the label starts empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        keyTv.setText(a.getText(0));
        a.recycle();
    }

    public TextView getKeyTv() {
        return keyTv;
    }

    public CompoundButton getSwitch() {
        return switchView;
    }

    public View getSwitchLayout() {
        return switchLayout;
    }

    public void setSwitchLayoutVisibility(int visibility) {
        switchLayout.setVisibility(visibility);
    }

    public void setIndicatorText(String text) {
        keyTv.setText(text);
    }

    public void setIndicatorTextColor(int colorRes) {
        keyTv.setTextColor(getContext().getResources().getColor(colorRes));
    }

    public void setIndicatorTextSize(int dimenRes) {
        keyTv.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(dimenRes));
    }

    /**
     * Relies on the frame already having layout params, which holds once the constructor's addView
     * has run.
     */
    public void setIndicatorSwitchLayoutHeight(int height) {
        ViewGroup.LayoutParams params = switchLayout.getLayoutParams();
        params.height = height;
        switchLayout.setLayoutParams(params);
    }

    /** Shows the tip icon; a tap on it calls the listener. */
    public void setListener(View.OnClickListener listener) {
        // Passing null hides the icon again and clears its click listener.
        tipIv.setVisibility(listener == null ? GONE : VISIBLE);
        tipIv.setOnClickListener(listener);
    }

    public boolean isOpen() {
        return switchView.isChecked();
    }

    /** Sets the switch; a registered listener hears of it when the state changes. */
    public void setOpen(boolean open) {
        // Setting the value it already has fires nothing; a real change made here reaches the
        // listener just as a user tap does, so detach the listener first to update quietly.
        switchView.setChecked(open);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // Adapts this view's listener to the platform one by method reference; null clears the
        // switch's listener.
        switchView.setOnCheckedChangeListener(listener == null ? null : listener::onCheckedChanged);
    }
}
