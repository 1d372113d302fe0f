/*
 * Builds a title bar in code: a vertical layout holding a fixed-height RelativeLayout bar and a
 * NotificationBar beneath it. The bar holds three horizontal rows, pinned to start, centre and
 * end, made by row() and filled with TextViews from text(). Callers reach every part through
 * getters, or change them through setters that also switch visibility. The marquee and
 * network-notice methods only forward to the NotificationBar.
 */
package com.fentalor.stock.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtil;
import com.yx.basic.model.http.api.user.response.MessageResponse;
import com.yx.basic.utils.UIUtil;

import java.util.List;

/**
 * A screen's title bar: back view (finishes the Activity) and a close view on the left, the title
 * with an optional icon in the middle, two views on the right, and a NotificationBar below. A layout
 * gives the title as android:title and the right view's word (a save button) as android:text.
 */
public class TitleBar extends LinearLayout {
    private final RelativeLayout titleBarLayout;
    private final ImageView leftImageView;
    private final TextView leftView;
    private final TextView leftRightView;
    private final TextView titleView;
    private final ImageView titleRightImageView;
    private final TextView rightLeftView;
    private final TextView rightView;
    private final NotificationBar notificationBar;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleBarLayout = new RelativeLayout(context);
        // The bar's height is fixed at dip2px(44); the NotificationBar below wraps its content.
        addView(titleBarLayout, new LayoutParams(LayoutParams.MATCH_PARENT, UIUtil.dip2px(44)));
        LinearLayout left = row(context, RelativeLayout.ALIGN_PARENT_START);
        leftImageView = new ImageView(context);
        // Kept GONE until a caller shows it, so it takes no space before the back view.
        leftImageView.setVisibility(GONE);
        left.addView(leftImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        leftView = text(context, left);
        leftView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_titlebar_back, 0, 0, 0);
        leftRightView = text(context, left);
        leftRightView.setText(R.string.close);
        // INVISIBLE rather than GONE keeps the close view's space reserved, so the left row's
        // width does not change when it is shown.
        leftRightView.setVisibility(INVISIBLE);
        // Centred in the whole bar rather than between the side rows; the title is held to one
        // line ending in an ellipsis.
        LinearLayout center = row(context, RelativeLayout.CENTER_IN_PARENT);
        titleView = text(context, center);
        titleView.setTextSize(17);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setMaxLines(1);
        titleRightImageView = new ImageView(context);
        center.addView(titleRightImageView);
        LinearLayout right = row(context, RelativeLayout.ALIGN_PARENT_END);
        rightLeftView = text(context, right);
        // Both right views start GONE; setRightImg, setRightLeftImg, setRightViewOnClickListener
        // or the right-text attribute makes them show.
        rightLeftView.setVisibility(GONE);
        rightView = text(context, right);
        rightView.setVisibility(GONE);
        notificationBar = new NotificationBar(context);
        addView(notificationBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The default back action acts only when the context is an Activity;
        // setLeftViewOnClickListener replaces it.
        leftView.setOnClickListener(v -> {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
        });
        // The layout may give the title and the right view's text (which then shows).
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        // If the attribute is absent, getText gives null and the title stays empty.
        titleView.setText(a.getText(R.styleable.TitleBar_title));
        if (a.hasValue(R.styleable.TitleBar_tb_rightText)) {
            rightView.setText(a.getText(R.styleable.TitleBar_tb_rightText));
            rightView.setVisibility(VISIBLE);
        }
        // The TypedArray must not be read after recycling.
        a.recycle();
    }

    /**
     * Adds a row as wide as its children and as tall as the bar, positioned by the given
     * RelativeLayout rule.
     */
    private LinearLayout row(Context context, int rule) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(rule);
        titleBarLayout.addView(row, lp);
        return row;
    }

    /**
     * Appends a centred, full-height TextView with dip2px(12) padding on both sides and returns
     * it.
     */
    private TextView text(Context context, LinearLayout parent) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        int pad = UIUtil.dip2px(12);
        tv.setPadding(pad, 0, pad, 0);
        parent.addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return tv;
    }

    public RelativeLayout getTitleBarLayout() {
        return titleBarLayout;
    }

    public ImageView getLeftImageView() {
        return leftImageView;
    }

    public TextView getLeftView() {
        return leftView;
    }

    public TextView getLeftRightView() {
        return leftRightView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ImageView getTitleRightImageView() {
        return titleRightImageView;
    }

    public TextView getRightLeftView() {
        return rightLeftView;
    }

    public TextView getRightView() {
        return rightView;
    }

    public NotificationBar getNotificationBar() {
        return notificationBar;
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /** Shows the right view as an icon. */
    public void setRightImg(int drawableRes) {
        // The text is cleared so only the drawable, placed at the view's left, shows.
        Drawable drawable = ResourceUtil.getDrawable(getContext(), drawableRes);
        rightView.setText(null);
        rightView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        rightView.setVisibility(VISIBLE);
    }

    /** Shows the view left of the right view as an icon. */
    public void setRightLeftImg(int drawableRes) {
        Drawable drawable = ResourceUtil.getDrawable(getContext(), drawableRes);
        rightLeftView.setText(null);
        rightLeftView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        rightLeftView.setVisibility(VISIBLE);
    }

    /**
     * Takes a colour resource id, resolves it through ResourceUtil and applies it to the right
     * view's text.
     */
    public void setRightIvTextColorResId(int colorRes) {
        rightView.setTextColor(ResourceUtil.getColor(getContext(), colorRes));
    }

    /**
     * Setting a listener also shows the right view, even if it has no text or icon yet.
     */
    public void setRightViewOnClickListener(View.OnClickListener listener) {
        rightView.setVisibility(VISIBLE);
        rightView.setOnClickListener(listener);
    }

    public void setLeftViewOnClickListener(View.OnClickListener listener) {
        leftView.setOnClickListener(listener);
    }

    /**
     * The current messages are cleared before the new ones are added, so this replaces the list.
     */
    public void setMarqueeDatasList(List<MessageResponse.ResponseMessage> messages) {
        notificationBar.clearMarqueeList();
        notificationBar.addMarqueeDatasList(messages, 0);
    }

    public void setMarqueeMaxLine(int maxLine) {
        notificationBar.setMarqueeMaxLine(maxLine);
    }

    public void setMarqueeBackgroundColor(int color) {
        notificationBar.setMarqueeBackgroundColor(color);
    }

    public void showNetNotification() {
        notificationBar.showNetNotification();
    }

    public void dismissNetNotification() {
        notificationBar.dismissNetNotification();
    }
}
