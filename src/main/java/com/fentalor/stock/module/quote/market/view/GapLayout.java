/*
 * Builds a RelativeLayout row in code from three text views and an image. Their placement rules
 * refer to each other by the ids set in text() and on the logo, so those ids have to stay
 * distinct. The setters change text, colour and visibility after construction. The getters hand
 * out the text views for any further styling.
 */
package com.fentalor.stock.module.quote.market.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fentalor.stock.R;
import com.yx.basic.utils.UIUtil;

/**
 * A key-value row: the key on the left, one or two values on the right (value2 under value1) and a
 * logo (an arrow) at the far right, hidden with {@link #setLogoIvVisibility(int)}.
 */
public class GapLayout extends RelativeLayout {
    private final TextView mKeyTv;
    private final TextView mValue1Tv;
    private final TextView mValue2Tv;
    private final ImageView mLogoIv;

    public GapLayout(Context context) {
        this(context, null);
    }

    public GapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The row is at least 44dp tall, so a single-line key and value still give a full touch
        // height.
        setMinimumHeight(UIUtil.dip2px(44));
        int padding = UIUtil.dip2px(16);
        setPadding(padding, UIUtil.dip2px(8), padding, UIUtil.dip2px(8));

        mKeyTv = text(R.id.gap_key, R.color.gap_key_text);
        LayoutParams keyParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        keyParams.addRule(CENTER_VERTICAL);
        keyParams.addRule(ALIGN_PARENT_START);
        addView(mKeyTv, keyParams);
        // The caption a layout gives (android:text) until the code sets one.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        // With null attrs, as from the one-argument constructor, getText returns null and the key
        // starts empty.
        mKeyTv.setText(a.getText(0));
        // Returns the TypedArray to the framework; it must not be read after this.
        a.recycle();

        mLogoIv = new ImageView(context);
        mLogoIv.setId(R.id.gap_logo);
        mLogoIv.setImageResource(R.drawable.ic_arrow_item_right);
        LayoutParams logoParams = new LayoutParams(UIUtil.dip2px(16), UIUtil.dip2px(16));
        logoParams.addRule(CENTER_VERTICAL);
        logoParams.addRule(ALIGN_PARENT_END);
        // The 4dp start margin keeps the values from touching the arrow.
        logoParams.setMarginStart(UIUtil.dip2px(4));
        addView(mLogoIv, logoParams);

        mValue1Tv = text(R.id.gap_value1, R.color.gap_value_text);
        // End gravity keeps the lines of a wrapped value flush with the right edge.
        mValue1Tv.setGravity(Gravity.END);
        LayoutParams value1Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Places value1 just before the logo.
        value1Params.addRule(START_OF, R.id.gap_logo);
        // With the logo gone the value keeps to the end, not the start over the key.
        value1Params.alignWithParent = true;
        value1Params.addRule(CENTER_VERTICAL);
        addView(mValue1Tv, value1Params);

        mValue2Tv = text(R.id.gap_value2, R.color.gap_key_text);
        // Hidden until setValue2 receives non-empty text.
        mValue2Tv.setVisibility(GONE);
        LayoutParams value2Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        value2Params.addRule(START_OF, R.id.gap_logo);
        value2Params.alignWithParent = true;
        // value2 sits under value1 and keeps the same end edge beside the logo.
        value2Params.addRule(BELOW, R.id.gap_value1);
        addView(mValue2Tv, value2Params);
    }

    /**
     * Every text here is 14sp. colorRes is a resource id resolved through ContextCompat, so the
     * colour follows the theme's resources.
     */
    private TextView text(int id, int colorRes) {
        TextView tv = new TextView(getContext());
        tv.setId(id);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        return tv;
    }

    public void setKey(CharSequence key) {
        mKeyTv.setText(key);
    }

    public void setValue1(CharSequence value) {
        mValue1Tv.setText(value);
    }

    /** Shows value2 under value1; an empty value hides it. */
    public void setValue2(CharSequence value) {
        mValue2Tv.setText(value);
        // GONE rather than INVISIBLE, so an absent second value takes up no height.
        mValue2Tv.setVisibility(value == null || value.length() == 0 ? GONE : VISIBLE);
    }

    /** colorRes is a colour resource id. */
    public void setValue1TvTextColor(int colorRes) {
        // A raw colour int in place of a resource id fails the resource lookup with
        // Resources.NotFoundException.
        mValue1Tv.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setLogoIvVisibility(int visibility) {
        // GONE lets both values fall back to the parent's end edge through alignWithParent.
        // INVISIBLE keeps the 16dp slot and its margin.
        mLogoIv.setVisibility(visibility);
    }

    public TextView getmKeyTv() {
        return mKeyTv;
    }

    public TextView getmValue1Tv() {
        return mValue1Tv;
    }

    public TextView getmValue2Tv() {
        return mValue2Tv;
    }
}
