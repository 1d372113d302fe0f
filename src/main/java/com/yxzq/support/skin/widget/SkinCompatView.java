package com.yxzq.support.skin.widget;

import android.content.Context;
import android.util.AttributeSet;

import android.view.View;

/** A View of the skinnable views; its colours come from the current theme's resources. */
public class SkinCompatView extends View {
    public SkinCompatView(Context context) {
        super(context);
    }

    public SkinCompatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinCompatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
