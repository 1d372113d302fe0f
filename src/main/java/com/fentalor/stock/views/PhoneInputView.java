/*
 * Puts a tappable area-code label before the inherited phone-number field and keeps the code
 * without its plus sign. setAreaCode normalises and displays the code and reports changes. A tap
 * opens AreaCodeActivity through the hosting BaseActivity and feeds the returned code back into
 * setAreaCode.
 */
package com.fentalor.stock.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalor.stock.module.user.AreaCodeActivity;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.utils.UIUtil;

/**
 * A phone number input: the area code (shown as "+852") before the number field; tapping the area
 * code picks another from AreaCodeActivity (callers lock it with getAreaCodeContainer().setEnabled(false)).
 */
public class PhoneInputView extends AuthInputView {
    public interface OnAreaCodeChangedListener {
        void onAreaCodeChanged(PhoneInputView view, String areaCode);
    }

    private final TextView areaCodeView;
    /**
     * Stored without "+"; the label adds it.
     */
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
        // Index 0 places the label before the layout's other children.
        addView(areaCodeView, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        areaCodeView.setOnClickListener(v -> pickAreaCode());
        getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        // Runs before any listener can be set, so the default code is shown without a callback.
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
        // Accepts either form: "+86" and "86" both store "86" and show "+86".
        this.areaCode = areaCode.startsWith("+") ? areaCode.substring(1) : areaCode;
        areaCodeView.setText("+" + this.areaCode);
        // The listener hears only real changes; setting the same code again is silent.
        if (areaCodeChangedListener != null && !this.areaCode.equals(old)) {
            areaCodeChangedListener.onAreaCodeChanged(this, this.areaCode);
        }
    }

    private void pickAreaCode() {
        Context context = getContext();
        // Unwraps context wrappers until a BaseActivity is found; if none is, the tap does
        // nothing.
        while (!(context instanceof BaseActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).startActivityForResult(new Intent(context, AreaCodeActivity.class), (activity, requestCode, resultCode, data) -> {
                // A cancelled pick or missing data leaves the code as it was; a missing extra
                // gives null, which setAreaCode ignores.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    setAreaCode(data.getStringExtra("key_area_code"));
                }
            });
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
