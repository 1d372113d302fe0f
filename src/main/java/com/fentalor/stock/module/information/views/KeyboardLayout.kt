/*
 * A ConstraintLayout that estimates whether the soft keyboard is showing and how tall it is. While
 * the view is attached, a global layout listener runs after each layout pass. It compares the
 * bottom of the window's visible frame with a reference screen height and stores the result, which
 * isKeyboardActive and keyboardHeight expose. Adding the listener in onAttachedToWindow and
 * removing it in onDetachedFromWindow ties it to the attach lifecycle.
 */
package com.fentalor.stock.module.information.views

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.view.ViewTreeObserver
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import com.yx.basic.utils.UIUtil
import kotlin.math.abs

class KeyboardLayout : ConstraintLayout {
    private val onGlobalLayoutListener = KeyboardHeightWatcher()
    private var mListener: OnKeyboardListener? = null
    private var mIsKeyboardActive = false
    private var mKeyboardHeight = 0

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    fun getKeyboardListener(): OnKeyboardListener? = null

    fun setKeyboardListener(listener: OnKeyboardListener?) {}
    val isKeyboardActive: Boolean
        get() = mIsKeyboardActive
    val keyboardHeight: Int
        get() = mKeyboardHeight

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener)
    }

    interface OnKeyboardListener

    private inner class KeyboardHeightWatcher : ViewTreeObserver.OnGlobalLayoutListener {
        private var cachedHeight = 0
        private val visibleFrame = Rect()
        private fun resolveHeight(): Int {
            // The cache is cleared so that getUsableHeight recomputes on every layout pass instead
            // of reusing an old value.
            cachedHeight = 0
            // In landscape the full real display height is used. In portrait the real height is
            // used only when there is no navigation bar; otherwise the window height minus the
            // navigation bar is used. The Activity cast requires the view's context to be an
            // Activity.
            if (UIUtil.getWindowScreenWidth(context) > UIUtil.getWindowScreenHeight(context)) {
                // 获取屏幕高度
                cachedHeight = getScreenHeight()
            } else {
                cachedHeight =
                    if (UIUtil.getNavigationBarHeight(context as Activity) == 0) getScreenHeight() else getUsableHeight()
            }
            return cachedHeight
        }

        @Suppress("deprecation")
        private fun getScreenHeight(): Int {
            val display =
                (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            val point = Point()
            // getRealSize gives the full display size, including system decoration areas.
            display.getRealSize(point)
            return point.y
        }

        private fun getUsableHeight(): Int {
            // Any positive cachedHeight is returned as is; resolveHeight clears it before each
            // pass.
            if (cachedHeight > 0) {
                return cachedHeight
            }
            cachedHeight = UIUtil.getWindowScreenHeight(context) - UIUtil.getNavigationBarHeight(context as Activity)
            return cachedHeight
        }

        override fun onGlobalLayout() {
            // 获取当前根视图在屏幕上显示的大小
            getWindowVisibleDisplayFrame(visibleFrame)

            // 获取屏幕的高度
            val screenHeight = resolveHeight()

            // 计算键盘高度
            val keyboardHeight = screenHeight - visibleFrame.bottom

            // 判断键盘是否显示
            val isKeyboardShowing = abs(keyboardHeight) > screenHeight / 5
            // Example: a screen height of 2000 and a frame bottom of 1200 give 800, which is above
            // 400, so the keyboard counts as active. A bottom of 1950 gives 50, which is inactive,
            // but 50 is still stored as the height. abs lets a negative difference count by its
            // size.
            mIsKeyboardActive = isKeyboardShowing
            mKeyboardHeight = keyboardHeight
        }
    }
}
