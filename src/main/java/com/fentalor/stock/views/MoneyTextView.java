package com.fentalor.stock.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A text view for amounts of money: digits of equal width, so columns of amounts line up, and an
 * amount given as a plain number (the assets' sums, e.g. "297435.894358974359444620" or
 * "1000000.0") shown with two decimals. Other text ("***", "--", formatted amounts) shows as given.
 */
public class MoneyTextView extends AppCompatTextView {

    public MoneyTextView(Context context) {
        this(context, null);
    }

    public MoneyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFontFeatureSettings("tnum");
        setTypeface(Typeface.create(getTypeface(), Typeface.NORMAL));
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text != null && text.toString().matches("-?\\d+(\\.\\d+)?")) {
            text = new BigDecimal(text.toString()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        }
        super.setText(text, type);
    }
}
