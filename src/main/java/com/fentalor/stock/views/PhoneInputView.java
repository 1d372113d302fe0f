package com.fentalor.stock.views;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.yx.basic.utils.UIUtil;

/** A phone number input: the area code (shown as "+852") before the number field. */
public class PhoneInputView extends AuthInputView {
    public interface OnAreaCodeChangedListener {
        void onAreaCodeChanged(PhoneInputView view, String areaCode);
    }

    private final TextView areaCodeView;
    private String areaCode = "852";
    private OnAreaCodeChangedListener areaCodeChangedListener;

    public PhoneInputView(Context context) {
        this(context, null);
    }

    public PhoneInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        areaCodeView = new TextView(context);
        areaCodeView.setGravity(Gravity.CENTER_VERTICAL);
        areaCodeView.setPadding(0, 0, UIUtil.dip2px(8), 0);
        addView(areaCodeView, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        setAreaCode(areaCode);
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        if (areaCode == null) {
            return;
        }
        String old = this.areaCode;
        this.areaCode = areaCode.startsWith("+") ? areaCode.substring(1) : areaCode;
        areaCodeView.setText("+" + this.areaCode);
        if (areaCodeChangedListener != null && !this.areaCode.equals(old)) {
            areaCodeChangedListener.onAreaCodeChanged(this, this.areaCode);
        }
    }

    public void setAreaCodeChangedListener(OnAreaCodeChangedListener listener) {
        this.areaCodeChangedListener = listener;
    }

    public TextView getAreaCodeContainer() {
        return areaCodeView;
    }

    public ImageView getClearView() {
        return getClearIv();
    }
}
