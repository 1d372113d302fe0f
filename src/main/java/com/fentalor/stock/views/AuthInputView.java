package com.fentalor.stock.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.utils.UIUtil;

/**
 * An input box for account, code and password entry: a search mark (shown while empty when
 * used for searching), the edit field and an end view that clears the text (or shows another
 * icon), an optional title before the field and text button after it; its border turns red on error.
 * The layout's android:hint and android:inputType are the field's, its android:title the title.
 */
public class AuthInputView extends LinearLayout {

    public interface AfterTextChangeListener {
        void afterTextChanged(Editable s);
    }

    private final ImageView searchView;
    private final EditText editText;
    private final ImageView clearEndView;
    private final TextView titleView;
    private final TextView textBtn;
    private final GradientDrawable border = new GradientDrawable();
    private AfterTextChangeListener afterTextChangeListener;
    private boolean clearEnabled = true;

    public AuthInputView(Context context) {
        this(context, null);
    }

    public AuthInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        border.setCornerRadius(UIUtil.dip2px(4));
        resetBorder();
        setBackground(border);
        int pad = UIUtil.dip2px(10);
        setPadding(pad, 0, pad, 0);
        titleView = new TextView(context);
        titleView.setVisibility(GONE);
        titleView.setPadding(0, 0, pad, 0);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        searchView = new ImageView(context);
        searchView.setImageResource(R.drawable.ic_search_gray);
        searchView.setVisibility(GONE);
        addView(searchView, new LayoutParams(UIUtil.dip2px(16), UIUtil.dip2px(16)));
        editText = new EditText(context);
        editText.setBackground(null);
        editText.setSingleLine();
        // The hint and input type a layout gives the box (android:hint, android:inputType: textPassword
        // for a password) go to its edit field; its android:title is the title.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint, android.R.attr.title, android.R.attr.inputType});
        editText.setHint(a.getText(0));
        setTitle(a.getText(1));
        if (a.hasValue(2)) {
            editText.setInputType(a.getInt(2, 0));
        }
        a.recycle();
        addView(editText, new LayoutParams(0, UIUtil.dip2px(44), 1));
        clearEndView = new ImageView(context);
        clearEndView.setImageResource(R.drawable.ic_input_clear);
        clearEndView.setVisibility(GONE);
        clearEndView.setOnClickListener(v -> editText.setText(""));
        addView(clearEndView, new LayoutParams(UIUtil.dip2px(20), UIUtil.dip2px(20)));
        textBtn = new TextView(context);
        textBtn.setVisibility(GONE);
        textBtn.setPadding(pad, 0, 0, 0);
        addView(textBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (clearEnabled) {
                    clearEndView.setVisibility(TextUtils.isEmpty(s) ? GONE : VISIBLE);
                }
                if (afterTextChangeListener != null) {
                    afterTextChangeListener.afterTextChanged(s);
                }
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    public ImageView getSearchView() {
        return searchView;
    }

    public ImageView getClearIv() {
        return clearEndView;
    }

    public ImageView getClearEndView() {
        return clearEndView;
    }

    public void goneClearIv() {
        clearEnabled = false;
        clearEndView.setVisibility(GONE);
    }

    /** Shows (true) the end view as a clear button, or hides it for good (false). */
    public void setClearEndView(boolean show) {
        clearEnabled = show;
        clearEndView.setImageResource(R.drawable.ic_input_clear);
        clearEndView.setOnClickListener(v -> editText.setText(""));
        clearEndView.setVisibility(show && !TextUtils.isEmpty(editText.getText()) ? VISIBLE : GONE);
    }

    /** Shows the end view, always, as the given icon; the caller sets its click. */
    public void setClearEndView(boolean show, int iconRes) {
        clearEnabled = false;
        clearEndView.setImageResource(iconRes);
        clearEndView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setClearEndView(int iconRes) {
        clearEndView.setImageResource(iconRes);
    }

    /** The text button at the end (e.g. "send code"); hidden until the caller shows it. */
    public TextView getTextBtn() {
        return textBtn;
    }

    public void setTextBtnClickListener(OnClickListener listener) {
        textBtn.setOnClickListener(listener);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    public String getInputString() {
        return editText.getText().toString().trim();
    }

    public void setHintText(int resId) {
        editText.setHint(resId);
    }

    public void setHintText(CharSequence hint) {
        editText.setHint(hint);
    }

    public void setAfterTextChangeListener(AfterTextChangeListener listener) {
        this.afterTextChangeListener = listener;
    }

    public void showErrorBorder() {
        border.setStroke(UIUtil.dip2px(1), Color.parseColor("#F0463C"));
    }

    public void resetBorder() {
        border.setStroke(UIUtil.dip2px(1), Color.parseColor("#DDDDDD"));
    }
}
