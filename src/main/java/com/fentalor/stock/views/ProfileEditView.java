/*
 * Builds a horizontal row in code: a column with title and message that takes the spare width,
 * then a remark, a copy label hidden by default, and an arrow icon at the end. The title comes
 * from android:text in the layout attributes; the other texts are set by callers through the
 * getters or setRemark.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.utils.UIUtil;

/**
 * A profile row: its title (android:text) with a message below, a remark on the right, an
 * optional "copy" action and a right arrow.
 */
public class ProfileEditView extends LinearLayout {
    private final TextView titleView;
    private final TextView messageView;
    private final TextView remarkView;
    private final TextView copyView;
    private final ImageView rightIcon;

    public ProfileEditView(Context context) {
        this(context, null);
    }

    public ProfileEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = UIUtil.dip2px(16f);
        // 16dp at the sides and 8dp above and below.
        setPadding(pad, pad / 2, pad, pad / 2);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleView = new TextView(context);
        messageView = new TextView(context);
        texts.addView(titleView);
        texts.addView(messageView);
        // Zero width with weight 1 pushes the remark, copy label and arrow to the right end.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        remarkView = new TextView(context);
        addView(remarkView);
        copyView = new TextView(context);
        copyView.setText(R.string.profile_copy);
        copyView.setPadding(pad / 2, 0, 0, 0);
        copyView.setVisibility(GONE);
        addView(copyView);
        rightIcon = new ImageView(context);
        rightIcon.setImageResource(R.drawable.ic_arrow_item_right);
        addView(rightIcon);
        // Reads only android:text; getText gives null when it is absent, which leaves the title
        // empty. recycle returns the array once it has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        titleView.setText(a.getText(0));
        a.recycle();
    }

    /**
     * Returns the view itself, so callers set its text, style and listeners directly.
     */
    public TextView getMessageTV() {
        return messageView;
    }

    public TextView getRemarkView() {
        return remarkView;
    }

    public TextView getCopyView() {
        return copyView;
    }

    public ImageView getRightIcon() {
        return rightIcon;
    }

    public void setRemark(CharSequence remark) {
        remarkView.setText(remark);
    }

    public void showCopyView(boolean show) {
        // The copy label stays hidden until a caller asks for it here.
        copyView.setVisibility(show ? VISIBLE : GONE);
    }
}
