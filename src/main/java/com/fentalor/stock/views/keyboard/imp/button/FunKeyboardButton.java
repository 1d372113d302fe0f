/*
 * Keyboard function key built as a FrameLayout that shows one centred child, either an icon or a
 * text label, and carries an int code read through getCode. The code can change after
 * construction, as the done key's code does. Setters return this so calls can be chained, and
 * subclasses narrow the return type.
 */
package com.fentalor.stock.views.keyboard.imp.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResUtils;

public class FunKeyboardButton extends FrameLayout {
    private int mCode;
    /**
     * Every child added uses this object. WRAP_CONTENT with CENTER gravity keeps the icon or label
     * in the middle of the key.
     */
    protected FrameLayout.LayoutParams mLayoutParams;

    public FunKeyboardButton(Context context, int code, View.OnClickListener onClickListener) {
        super(context);
        mCode = code;
        mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mLayoutParams.gravity = Gravity.CENTER;
        setBackgroundResource(R.drawable.selector_keyboard_num_fun_btn_bg);
        // The view is its own tag, so getTag on it returns this button.
        setTag(this);
        // A null listener leaves no click listener set, and the delete key relies on that.
        if (onClickListener != null) {
            setOnClickListener(onClickListener);
        }
    }

    public int getCode() {
        return mCode;
    }

    public FunKeyboardButton setBackground(int resId) {
        setBackgroundResource(resId);
        return this;
    }

    public FunKeyboardButton setBackgroundRes(Drawable drawable) {
        setBackground(drawable);
        return this;
    }

    public void setCode(int code) {
        mCode = code;
    }

    public FunKeyboardButton setIcon(Drawable dr) {
        // Clearing first keeps one child at a time, so an icon replaces any label and a label
        // replaces any icon.
        removeAllViews();
        ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(dr);
        addView(imageView, mLayoutParams);
        return this;
    }

    public FunKeyboardButton setLabel(CharSequence text) {
        // Defaults to 19 sp and the top dialog text colour, with no colour list.
        return setLabel(text, 19, ResUtils.getColorFromTop(R.color.dialogTextColor), null);
    }

    public FunKeyboardButton setLabel(CharSequence text, ColorStateList colorStateList) {
        return setLabel(text, 19, ResUtils.getColorFromTop(R.color.dialogTextColor),
                colorStateList);
    }

    public FunKeyboardButton setLabel(CharSequence text, int textSize, int textColor,
                                      ColorStateList colorStateList) {
        removeAllViews();
        TextView label = new TextView(getContext());
        label.setText(text);
        // A colour list takes priority; textColor is used only when the list is null.
        if (colorStateList != null) {
            label.setTextColor(colorStateList);
        } else {
            label.setTextColor(textColor);
        }
        // The size is in sp, so 19 scales with the user's font setting.
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        addView(label, mLayoutParams);
        return this;
    }
}
