package com.fentalor.stock.utils

import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import android.view.View

/**
 * BottomSheetDialog 通用配置。
 *
 * 配置行为：
 * - draggable：是否允许用户拖动；禁止时底部固定、不响应手指拖拽。
 * - skipCollapsed：是否跳过 collapsed 状态。
 * - peekHeight：collapsed 时的 peek 高度（px）。
 */
object BottomSheetHelper {

    /**
     * 在 dialog 上设置打开监听，在 show 时对 BottomSheetBehavior 做上述配置。
     *
     * @param draggable 是否允许拖拽。
     * @param skipCollapsed 是否跳过 collapsed 状态。
     * @param peekHeight peek 高度（px），默认为 0。
     * @param state 初始状态，默认 STATE_EXPANDED。
     */
    fun setupDialog(
        dialog: BottomSheetDialog,
        draggable: Boolean,
        skipCollapsed: Boolean,
        peekHeight: Int = 0,
        state: Int = BottomSheetBehavior.STATE_EXPANDED
    ) {
        var callbackAdded = false
        dialog.setOnShowListener {
            val behavior = dialog.behavior
            if (!callbackAdded) {
                setupBehavior(behavior, draggable, skipCollapsed, peekHeight, state)
                callbackAdded = true
            } else {
                behavior.peekHeight = peekHeight
                behavior.skipCollapsed = skipCollapsed
                behavior.isDraggable = draggable
                behavior.isHideable = true
                behavior.state = state
            }
        }
    }

    /**
     * 直接对已有 BottomSheetBehavior 应用上述配置。
     */
    /**
     * @param keepHideable 为 false 时，进入 expanded 或 collapsed 状态后将 isHideable 设为 false。
     */
    fun setupBehavior(
        behavior: BottomSheetBehavior<FrameLayout>,
        draggable: Boolean,
        skipCollapsed: Boolean,
        peekHeight: Int = 0,
        state: Int = BottomSheetBehavior.STATE_EXPANDED,
        keepHideable: Boolean = true
    ) {
        behavior.peekHeight = peekHeight
        behavior.skipCollapsed = skipCollapsed
        behavior.isDraggable = draggable
        // isHideable = true：允许下拉关闭。
        behavior.isHideable = true
        behavior.state = state
        // Each call adds another callback holding this behavior and keepHideable.
        behavior.addBottomSheetCallback(BottomSheetStateCallback(keepHideable, behavior))
    }

    /**
     * 监听 BottomSheet 状态：向下拖动超过阈值后松手，进入 HIDDEN 时再次设为 HIDDEN。
     */
    private class BottomSheetStateCallback(
        private val keepHideable: Boolean,
        private val behavior: BottomSheetBehavior<FrameLayout>
    ) : BottomSheetBehavior.BottomSheetCallback() {

        private var lastSlideOffset = 0f
        private var dragging = false
        private var dismissing = false

        /**
         * The offset is negative between collapsed (0) and hidden (-1), so -0.5 is halfway down.
         */
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            lastSlideOffset = slideOffset
        }

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // 当前状态为 expanded 或 collapsed 且 keepHideable=false 时关闭 isHideable
            val isAtTop = newState == BottomSheetBehavior.STATE_COLLAPSED ||
                newState == BottomSheetBehavior.STATE_EXPANDED

            if (!keepHideable && isAtTop) {
                // Nothing in this callback sets it back, so the sheet cannot be hidden after this.
                behavior.isHideable = false
            }

            when (newState) {
                // 用户开始拖动
                BottomSheetBehavior.STATE_DRAGGING -> {
                    dragging = true
                    // A new drag clears any pending dismiss decision.
                    dismissing = false
                }
                // 用户松开手，系统处理 settling
                BottomSheetBehavior.STATE_SETTLING -> {
                    // Only settles that follow a user drag decide dismissing; programmatic state
                    // changes leave it unchanged.
                    if (dragging) {
                        dragging = false
                        // 下滑偏移低于 -0.5 时视为要关闭
                        dismissing = lastSlideOffset < -0.5f
                    }
                }
                // 已隐藏
                BottomSheetBehavior.STATE_HIDDEN -> {
                    // Only when the released drag was past halfway toward hidden.
                    if (dismissing) {
                        behavior.state = BottomSheetBehavior.STATE_HIDDEN
                    }
                }
            }
        }
    }
}
