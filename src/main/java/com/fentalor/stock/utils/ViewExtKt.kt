/*
 * View and TextView extensions: click listeners that drop repeated taps, through a per-view time
 * gate or ClickThrottle, with an optional login check; clickable text spans; grid columns; and
 * visibility, margin, padding and drawable shortcuts that change one side and keep the others.
 */
@file:JvmName("ViewExtKt")
package com.fentalor.stock.utils

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import com.yx.basic.utils.log.YXLog

/**
 * 创建自动检验的点击监听
 */
fun createClickGate(intervalMillis: Int): () -> Boolean {
    // Captured by the returned lambda, so each gate keeps its own last accepted time; starting at
    // 0 lets the first click pass, and rejected clicks do not move it.
    var lastClickTime = 0L
    return {
        val now = System.currentTimeMillis()
        // Strictly greater: with 500 ms and a valid click at 10000, a click at 10500 is rejected
        // and one at 10501 accepted.
        val valid = now - lastClickTime > intervalMillis
        if (valid) {
            lastClickTime = now
            YXLog.d("Click", "click is valid")
        } else {
            YXLog.d("Click", "click is invalid")
        }
        valid
    }
}

/**
 * Does nothing unless the view sits in a CoordinatorLayout with an AppBarLayout.Behavior attached.
 */
fun AppBarLayout.setAppBarTopOffset(offset: Int) {
    ((layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? AppBarLayout.Behavior)?.setTopAndBottomOffset(offset)
}

fun View.setOnSafeClick(callback: (View) -> Unit, intervalMillis: Int = 500, useThrottle: Boolean = false) {
    if (useThrottle) {
        // The interval is handed to ClickThrottle once, when the listener is attached, not on each
        // click.
        ClickThrottle.setIntervalMillis(intervalMillis)
        setOnClickListener {
            if (ClickThrottle.isIntervalElapsed()) {
                callback(this)
            }
        }
    } else {
        // A new gate on each call, so every view and every re-registration starts with a fresh
        // timer.
        val gate = createClickGate(intervalMillis)
        setOnClickListener {
            if (gate()) {
                callback(this)
            }
        }
    }

}

/** setOnSafeClick with the callback last, for trailing-lambda callers. */
fun View.setOnSafeClick(intervalMillis: Int = 500, useThrottle: Boolean = false, callback: (View) -> Unit) =
    setOnSafeClick(callback, intervalMillis, useThrottle)

/**
 * Same as setOnSafeClick except that useThrottle defaults to true.
 */
fun View.setOnClickDebounced(intervalMillis: Int = 500, useThrottle: Boolean = true, callback: (View) -> Unit) {
    setOnSafeClick(callback, intervalMillis, useThrottle)
}

/**
 * setOnClickDebounced with the default interval; with needLogin a logged-out user is sent to the
 * login screen instead of running the callback.
 */
fun View.setOnClickDebouncedDefaults(needLogin: Boolean = true, callback: (View) -> Unit) {
    // The login check runs only after the click passes the throttle, and a logged-out user never
    // reaches callback.
    setOnClickDebounced { view ->
        if (needLogin && !com.yx.basic.common.SingleManager.getUserInfo().isLogin()) {
            com.fentalor.stock.module.user.LoginActivity.navigator.start(view.context)
        } else {
            callback(view)
        }
    }
}

fun TextView.setClickableText(
    clickText: String, @ColorInt color: Int, underline: Boolean,
    onClickAction:(()->Unit)?
) {
    // 失败时静默忽略（例如文本中找不到 clickText）
    runCatching {
        val clickableSpan = object : ClickableSpan() {
            override fun updateDrawState(paint: TextPaint) {
                paint.isUnderlineText = underline
                paint.color = color
            }

            override fun onClick(widget: View) {
                onClickAction?.invoke()
            }
        }
        // An existing SpannableString is reused so spans already on it stay; only the first
        // occurrence of clickText gets the span.
        val sp = text as? SpannableString ?: SpannableString(text)
        val start = sp.indexOf(clickText)
        sp.setSpan(clickableSpan, start, start + clickText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        highlightColor = Color.TRANSPARENT
        movementMethod = LinkMovementMethod.getInstance()
        text = sp
    }
}

/**
 * 添加GridColumn
 */
fun GridLayout.addToGridColumn(view: View, childCount: Int) {
    val childParam = GridLayout.LayoutParams()
    // Spans childCount columns with weight 1 and width 0, so the grid shares the width by weight.
    childParam.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, childCount, GridLayout.FILL, 1f)
    childParam.width = 0
    childParam.height = ViewGroup.LayoutParams.WRAP_CONTENT

    addView(view, childParam)
}

inline fun View.setGone(isGone: Boolean = true) {
    // GONE frees the layout space, while setVisible uses INVISIBLE and keeps it.
    visibility = if (isGone) View.GONE else View.VISIBLE
}

inline fun View.setVisible(isVisible: Boolean = true) {
    visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
}

inline fun View.setMarginTop(marginTop: Int) {
    setMargins(topMargin = marginTop)
}

inline fun View.setMarginBottom(marginBottom: Int) {
    setMargins(bottomMargin = marginBottom)
}

/**
 * Int.MIN_VALUE means leave that margin as it is, so that value cannot be set; without
 * MarginLayoutParams nothing changes.
 */
inline fun View.setMargins(
    leftMargin: Int = Int.MIN_VALUE,
    topMargin: Int = Int.MIN_VALUE,
    rightMargin: Int = Int.MIN_VALUE,
    bottomMargin: Int = Int.MIN_VALUE
) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
        if (leftMargin != Int.MIN_VALUE) {
            this.leftMargin = leftMargin
        }
        if (topMargin != Int.MIN_VALUE) {
            this.topMargin = topMargin
        }
        if (rightMargin != Int.MIN_VALUE) {
            this.rightMargin = rightMargin
        }
        if (bottomMargin != Int.MIN_VALUE) {
            this.bottomMargin = bottomMargin
        }
    }?.let { layoutParams = it }
}

inline fun View.setPaddingStart(paddingStart: Int) {
    // The start and end helpers use relative padding, so start is the right side in right-to-left
    // layouts; the left, top and bottom helpers use absolute setPadding.
    setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom)
}

inline fun View.setPaddingTop(paddingTop: Int) {
    setPadding(
        paddingLeft,
        paddingTop,
        paddingRight,
        paddingBottom
    )
}

inline fun View.setPaddingEnd(paddingEnd: Int) {
    setPaddingRelative(
        paddingStart,
        paddingTop,
        paddingEnd,
        paddingBottom
    )
}

inline fun View.setPaddingBottom(paddingBottom: Int) {
    setPadding(
        paddingLeft,
        paddingTop,
        paddingRight,
        paddingBottom
    )
}

inline fun View.setPaddingLeft(paddingLeft: Int) {
    setPadding(
        paddingLeft,
        paddingTop,
        paddingRight,
        paddingBottom
    )
}

inline fun TextView.setCompoundDrawables(
    start: Drawable? = null,
    top: Drawable? = null,
    end: Drawable? = null,
    bottom: Drawable? = null
) {
    // Drawables go into the absolute left, top, right and bottom slots at intrinsic size; a null
    // leaves that side empty.
    return setCompoundDrawablesWithIntrinsicBounds(start, top, end, bottom)
}
