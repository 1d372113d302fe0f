package com.fentalor.stock.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

/** A one-line text view whose text shrinks (down to 8sp) to fit its width. */
public class AutoSizeAppCompatTextView extends AppCompatTextView {

    public AutoSizeAppCompatTextView(Context context) {
        this(context, null);
    }

    public AutoSizeAppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(1);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 8, 16, 1, android.util.TypedValue.COMPLEX_UNIT_SP);
    }
}
