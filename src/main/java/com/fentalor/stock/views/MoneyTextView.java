package com.fentalor.stock.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A text view for amounts of money: digits of equal width, so columns of amounts line up. */
public class MoneyTextView extends AppCompatTextView {

    public MoneyTextView(Context context) {
        this(context, null);
    }

    public MoneyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFontFeatureSettings("tnum");
        setTypeface(Typeface.create(getTypeface(), Typeface.NORMAL));
    }
}
