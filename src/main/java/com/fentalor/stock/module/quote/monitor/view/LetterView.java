package com.fentalor.stock.module.quote.monitor.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.yx.basic.utils.UIUtil;

/** The enlarged letter shown beside the side bar while a letter is touched. */
public class LetterView extends AppCompatTextView {

    public LetterView(Context context) {
        this(context, null);
    }

    public LetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(20);
        setBackgroundColor(Color.parseColor("#99000000"));
        setVisibility(INVISIBLE);
    }

    /** Shows the letter level with its row of the side bar (top in side bar pixels). */
    public void setText(String letter, int index, float top) {
        setText(letter);
        setTranslationY(top - UIUtil.dip2px(12));
    }
}
