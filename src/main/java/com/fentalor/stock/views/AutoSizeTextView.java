package com.fentalor.stock.views;

import android.content.Context;
import android.util.AttributeSet;

/** A one-line text view whose text shrinks to fit its width. */
public class AutoSizeTextView extends AutoSizeAppCompatTextView {

    public AutoSizeTextView(Context context) {
        super(context);
    }

    public AutoSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
