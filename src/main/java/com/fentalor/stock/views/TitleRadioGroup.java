package com.fentalor.stock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/** The radio group of a screen's title tabs. */
public class TitleRadioGroup extends RadioGroup {
    public TitleRadioGroup(Context context) {
        super(context);
    }

    public TitleRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
