/*
 * Builds one TextView per news type in the constructor, tags each with its int code, and selects
 * type 0. Taps go through select, which ignores the current type. Otherwise it marks the new type
 * and passes it, boxed, to the callback as an Object. setSelectedTag sets the choice from code
 * without reporting it.
 */
package com.fentalor.stock.module.quote.stockquote.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** A row of news type choices (tag 0 all, 1 app language, 3 other language); tapping another one reports its tag. */
public class NewsTypeSelectionView extends LinearLayout {
    /**
     * Parallel arrays: index i pairs a tag with its label, so both must keep the same length and
     * order.
     */
    private static final int[] TAGS = {0, 1, 3};
    private static final int[] NAMES = {R.string.news_type_all, R.string.news_type_app_language, R.string.news_type_other_language};
    private int selectedTag;
    private Function1<Object, Unit> callback;

    public NewsTypeSelectionView(Context context) {
        this(context, null);
    }

    public NewsTypeSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < TAGS.length; i++) {
            TextView tv = new TextView(context);
            tv.setTag(TAGS[i]);
            tv.setText(NAMES[i]);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(pad, pad / 2, pad, pad / 2);
            // Every tag was set above from an int and autoboxed, so this cast to Integer holds for
            // each child.
            tv.setOnClickListener(v -> select((Integer) v.getTag()));
            addView(tv);
        }
        setSelectedTag(TAGS[0]);
    }

    /** Marks the choice with this tag selected without reporting it. */
    public void setSelectedTag(int tag) {
        selectedTag = tag;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tv = (TextView) getChildAt(i);
            // Unboxing compares values, not boxes. A tag other than 0, 1 or 3 leaves nothing
            // highlighted but is still stored as selectedTag.
            boolean on = (Integer) tv.getTag() == tag;
            tv.setSelected(on);
            tv.setTextColor(ResourceUtil.getColorFromTop(on ? R.color.colorPrimary : R.color.textColorThird));
        }
    }

    public void setSelectedCallback(Function1<Object, Unit> callback) {
        this.callback = callback;
    }

    private void select(int tag) {
        // Repeated taps on the current type are ignored, so the callback sees only changes.
        if (tag == selectedTag) return;
        setSelectedTag(tag);
        // The int is boxed to match Function1<Object, Unit>, so receivers get an Integer.
        if (callback != null) callback.invoke(tag);
    }
}
