/*
 * Keeps the text last set from outside and, once the view has a width, lays it out to see whether
 * it fits in three lines. Longer text is shown in one of two ways. Collapsed, it is cut near the
 * end of the third line and followed by an ellipsis and the expand hint. Expanded, it is shown
 * without its clipped tail and followed by the shrink hint. Tapping the hint flips the state and
 * lays the text out again. The internal flag separates text from callers, which resets the state,
 * from text written by apply itself.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text cut to a few lines with a tappable "expand" hint, and shown whole with a "shrink" hint.
 * The last expandClipCount characters of the text (a trailing label) give way to the hint.
 */
public class ExpandableTextView extends AppCompatTextView {
    private static final int COLLAPSED_LINES = 3;

    private CharSequence original; // set from TextView's constructor, so no initializer
    private CharSequence toExpandHint = "";
    private CharSequence toShrinkHint = "";
    private int expandClipCount;
    private boolean expanded;
    private boolean internal;
    private View.OnClickListener spanClickListener;

    private final ClickableSpan touchableSpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
            if (spanClickListener != null) spanClickListener.onClick(widget);
        }
    };

    private final ClickableSpan toggleSpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
            expanded = !expanded;
            apply();
        }
    };

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without a link movement method, taps would not reach the clickable spans, the hint
        // included.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setToExpandHint(String hint) {
        toExpandHint = hint == null ? "" : hint;
    }

    public void setToShrinkHint(String hint) {
        toShrinkHint = hint == null ? "" : hint;
    }

    public void setExpandClipCount(int count) {
        expandClipCount = Math.max(0, count);
    }

    public void setSpanClickListener(View.OnClickListener listener) {
        spanClickListener = listener;
    }

    /** The span that passes taps on the text it covers to the span click listener. */
    public ClickableSpan getTouchableSpan() {
        return touchableSpan;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!internal) {
            original = text == null ? "" : text;
            expanded = false;
            // apply is deferred with post because the width can still be zero here; if it is still
            // zero when apply runs, the text stays as set.
            post(this::apply);
        }
        super.setText(text, type);
    }

    private void apply() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0 || original == null) return;
        Layout full = StaticLayout.Builder.obtain(original, 0, original.length(), getPaint(), width).build();
        CharSequence shown = original;
        if (full.getLineCount() > COLLAPSED_LINES) {
            int keep = Math.max(0, original.length() - expandClipCount);
            SpannableStringBuilder b;
            CharSequence hint;
            if (expanded) {
                b = new SpannableStringBuilder(original, 0, keep);
                hint = toShrinkHint;
            } else {
                // The collapsed text ends where the third line ends, less room for the hint and
                // one character for the ellipsis. For example, a third line ending at 120 with a
                // 4-character hint keeps 115 characters, or fewer if the clipped tail starts
                // earlier.
                int end = full.getLineEnd(COLLAPSED_LINES - 1) - toExpandHint.length() - 1;
                b = new SpannableStringBuilder(original, 0, Math.max(0, Math.min(end, keep)));
                b.append('\u2026');
                hint = toExpandHint;
            }
            if (!TextUtils.isEmpty(hint)) {
                int start = b.length();
                b.append(hint);
                b.setSpan(toggleSpan, start, b.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            shown = b;
        }
        // internal makes the overridden setText skip its reset, so this call neither replaces
        // original nor posts another apply.
        internal = true;
        super.setText(shown, BufferType.SPANNABLE);
        internal = false;
    }
}
