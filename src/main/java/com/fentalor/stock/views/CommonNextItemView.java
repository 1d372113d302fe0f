/*
 * Builds a settings row in code from three children: a title that takes the spare width, an
 * end-aligned message and a fixed 16dp arrow icon. The title and message are filled from the
 * layout attributes. Callers can change both texts and the message colour, or reach the message
 * and icon views directly. A bottom divider stays off until showDivider or setDividerVisibility
 * turns it on, and dispatchDraw paints it after the children.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fentalor.stock.R;
import com.yx.basic.utils.UIUtil;

/**
 * A settings row: title on the left, a message and a "next" arrow on the right. A layout gives the
 * title as android:text and a fixed message as android:summary.
 */
public class CommonNextItemView extends LinearLayout {
    private final TextView titleTv;
    private final TextView messageTv;
    private final ImageView rightIcon;

    private final Paint dividerPaint = new Paint();
    private boolean dividerShown;

    public CommonNextItemView(Context context) {
        this(context, null);
    }

    public CommonNextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(UIUtil.dip2px(52));
        int pad = UIUtil.dip2px(16);
        setPadding(pad, 0, pad, 0);
        setWillNotDraw(false);
        dividerPaint.setColor(ContextCompat.getColor(context, R.color.dividerColor));
        titleTv = new TextView(context);
        // Width 0 with weight 1 makes the title absorb the free space, pushing the message and
        // arrow to the end.
        addView(titleTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        messageTv = new TextView(context);
        messageTv.setGravity(Gravity.END);
        addView(messageTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        rightIcon = new ImageView(context);
        rightIcon.setImageResource(R.drawable.ic_item_next);
        LayoutParams lp = new LayoutParams(UIUtil.dip2px(16), UIUtil.dip2px(16));
        lp.setMarginStart(UIUtil.dip2px(4));
        addView(rightIcon, lp);
        // Values come back by their position in the array passed in, so index 0 is android:text
        // and index 1 is android:summary. An attribute the layout omits gives null, which leaves
        // that text empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, android.R.attr.summary});
        titleTv.setText(a.getText(0));
        messageTv.setText(a.getText(1));
        // The TypedArray is pooled, so it must not be read after this call.
        a.recycle();
    }

    public void setTitle(CharSequence title) {
        titleTv.setText(title);
    }

    public void setMessage(CharSequence message) {
        messageTv.setText(message);
    }

    public void setMessageTextColor(int color) {
        messageTv.setTextColor(color);
    }

    public TextView getMessageTv() {
        return messageTv;
    }

    public ImageView getRightIcon() {
        return rightIcon;
    }

    /** Shows or hides a thin line along the bottom of the row. */
    public void showDivider(boolean show) {
        dividerShown = show;
        invalidate();
    }

    /**
     * Only VISIBLE shows the line; INVISIBLE and GONE both hide it, while the row itself stays
     * visible.
     */
    public void setDividerVisibility(int visibility) {
        showDivider(visibility == VISIBLE);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dividerShown) {
            // The line runs from the start padding to the right edge. It is at least 1px tall
            // whatever the 0.5dp conversion gives, and because it is drawn after the children it
            // lies on top of them.
            canvas.drawRect(getPaddingStart(), getHeight() - Math.max(1, UIUtil.dip2px(0.5f)), getWidth(), getHeight(), dividerPaint);
        }
    }
}
