/*
 * Builds styled text in a chain. `beginSpanning` stores a builder for the view in a file-level
 * map, the append calls add to it, and `endSpanning` sets it as the text and drops the entry.
 * Appends on a view with no open builder do nothing. `appendClickableSpan` sits outside that
 * chain: it marks a phrase already in the view's current text and applies the change at once.
 */
package com.fentalor.stock.utils

import android.graphics.Color
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat

/**
 * A view's entry lives from `beginSpanning` until `endSpanning`. Calling `beginSpanning` again
 * replaces the builder, and any unended appends are lost.
 */
private val spanBuilders = mutableMapOf<TextView, SpannableStringBuilder>()

fun TextView.beginSpanningDefault(): TextView {
    return beginSpanning(true)
}

fun TextView.beginSpanning(clear : Boolean): TextView {
    spanBuilders[this] =
        if (clear) SpannableStringBuilder() else SpannableStringBuilder(text)
    return this
}

fun TextView.appendColoredText(text: String, @ColorInt color: Int): TextView {
    spanBuilders[this]?.apply {
        append(text)
        // The span covers only the appended text: with 5 chars already present and `text` "abc",
        // the length becomes 8 and the span is 5..8. `EXCLUSIVE_INCLUSIVE` makes text inserted at
        // its end join the span.
        setSpan(
            ForegroundColorSpan(color),
            length - text.length,
            length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
    }
    return this
}

fun TextView.appendDrawable(@DrawableRes iconId: Int, w: Int, h: Int): TextView {
    context.resources.let {
        val drawable = ResourcesCompat.getDrawable(it, iconId, null)
        drawable?.setBounds(0, 0, w, h)
        drawable?.let {
            spanBuilders[this]?.apply {
                // 以占位文字承载图片
                append("icon")
                // The four-character placeholder is drawn as the drawable at w by h pixels from
                // `setBounds`. A drawable that fails to load appends nothing.
                setSpan(
                    ImageSpan(it), length - 4, length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    }
    return this
}

/**
 * 添加click span
 */
fun TextView.appendClickableSpan(
    clickText: String,
    @ColorInt color: Int,
    underline: Boolean,
    click: () -> Unit
): TextView {
    runCatching {
        val activityClickableSpan = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = underline
                ds.color = color
            }

            override fun onClick(widget: View) {
                click()
            }
        }

        val spannableText: SpannableString =
            if (text is SpannableString) {
                text as SpannableString
            } else {
                SpannableString(text)
            }
        // Only the first occurrence becomes clickable. If `clickText` is absent, `indexOf` gives
        // -1, `setSpan` throws, and `runCatching` swallows the error before any view property
        // changes.
        val with = spannableText.indexOf(clickText)

        spannableText.setSpan(activityClickableSpan, with, with + clickText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // `LinkMovementMethod` routes taps to the `ClickableSpan`, and the transparent highlight
        // hides the pressed background.
        highlightColor = Color.TRANSPARENT
        movementMethod = LinkMovementMethod.getInstance()
        text = spannableText
    }
    return this
}

fun TextView.endSpanning(): TextView {
    // Without a prior `beginSpanning`, the lookup is null and the view's text is cleared.
    text = spanBuilders[this]
    spanBuilders.remove(this)
    return this
}
