package com.fentalor.stock.views;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A text view that can colour a range of its current text, e.g. the matched part of a search. */
public class SpanTextView extends AppCompatTextView {

    public SpanTextView(Context context) {
        super(context);
    }

    public SpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Colours characters start (inclusive) to end (exclusive); a range outside the text is ignored. */
    public void setSpanTextColor(int color, int start, int end) {
        CharSequence text = getText();
        if (text == null || start < 0 || end > text.length() || start >= end) return;
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(span);
    }
}
