/*
 * Builds a settings row in code, with a title that fills the spare width and a switch at the end.
 * The title comes from the layout's android:text. The checked state and change listener pass
 * straight through to the switch. A thin bottom divider is off until showDivider or
 * setDividerVisibility turns it on, and dispatchDraw paints it over the children.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.fentalor.stock.R;
import com.yx.basic.utils.UIUtil;

/**
 * A settings row with a title (a layout's android:text) and an on/off switch; a tap on the row
 * toggles the switch.
 */
public class CommonSettingItemSwitchView extends LinearLayout {
    private final TextView titleTv;
    private final SwitchCompat switchView;

    private final Paint dividerPaint = new Paint();
    private boolean dividerShown;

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
        setWillNotDraw(false);
        dividerPaint.setColor(ContextCompat.getColor(context, R.color.dividerColor));
        titleTv = new TextView(context);
        addView(titleTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        switchView = new SwitchCompat(context);
        addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // A layout without android:text gives null here, which leaves the title empty until
        // setTitle fills it.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        titleTv.setText(a.getText(0));
        a.recycle();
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

    /**
     * The listener hears every change of the switch, both taps and calls to setChecked.
     */
    public void setOnCheckChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(listener);
    }

    /** Shows or hides a thin line along the bottom of the row. */
    public void showDivider(boolean show) {
        dividerShown = show;
        invalidate();
    }

    /**
     * Any value but VISIBLE hides the divider.
     */
    public void setDividerVisibility(int visibility) {
        showDivider(visibility == VISIBLE);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dividerShown) {
            // The divider starts at the start padding, ends at the right edge and is at least 1px
            // tall whatever the 0.5dp conversion gives.
            canvas.drawRect(getPaddingStart(), getHeight() - Math.max(1, UIUtil.dip2px(0.5f)), getWidth(), getHeight(), dividerPaint);
        }
    }
}
