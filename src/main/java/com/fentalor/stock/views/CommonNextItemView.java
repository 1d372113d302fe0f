package com.fentalor.stock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.utils.UIUtil;

/** A settings row: title on the left, a message and a "next" arrow on the right. */
public class CommonNextItemView extends LinearLayout {
    private final TextView titleTv;
    private final TextView messageTv;
    private final ImageView rightIcon;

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
        titleTv = new TextView(context);
        addView(titleTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        messageTv = new TextView(context);
        messageTv.setGravity(Gravity.END);
        addView(messageTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        rightIcon = new ImageView(context);
        rightIcon.setImageResource(R.drawable.ic_item_next);
        LayoutParams lp = new LayoutParams(UIUtil.dip2px(16), UIUtil.dip2px(16));
        lp.setMarginStart(UIUtil.dip2px(4));
        addView(rightIcon, lp);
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
}
