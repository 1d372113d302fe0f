/*
 * Builds a padded quote strip showing the latest price with a refresh icon, and reports taps to
 * the caller through callback as ContactItem.Last or ContactItem.Refresh. A refresh tap also spins
 * the icon. setData marks the refresh as done, and the spin stops at the next repeat after that.
 * This view sends only Last and Refresh.
 */
package com.fentalor.stock.module.trade.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fentalor.stock.R
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.utils.setOnClickDebounced
import com.yx.basic.utils.UIUtil

/**
 * 最新价，更新图标
 */
class KeyboardBmpQuoteView(
    context: Context,
    val callback: (ContactItem) -> Unit
) :
    ConstraintLayout(context) {

    enum class ContactItem {
        Last,
        Refresh,
        Quotes
    }

    private val latestTv: TextView by lazy {
        findViewById(R.id.latest_tv)
    }

    private val refreshIv: ImageView by lazy {
        findViewById(R.id.refresh_iv)
    }

    /**
     * Set to false when a spin starts and to true by setData, and read on each animation repeat to
     * decide whether to stop.
     */
    private var isDataRefreshDone = false

    init {
        LayoutInflater.from(context).inflate(R.layout.keyboard_bmp_quote, this, true)
        val padding = UIUtil.dip2px(12f)
        setPadding(padding, padding, padding, padding)
        background = ResourceUtil.getTopDrawable(R.color.colorForeground_light)
        // 点击最新价
        findViewById<View>(R.id.latest_click).setOnClickDebounced {
            callback(ContactItem.Last)
        }
        // 刷新行情
        refreshIv.setOnClickDebounced {
            callback(ContactItem.Refresh)
            startRefreshAnimation()
        }
    }

    private fun startRefreshAnimation() {
        isDataRefreshDone = false
        val rotateAnimation = RotateAnimation(
            0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            interpolator = LinearInterpolator()
            duration = 500
            // At 500 ms per turn with 30 repeats, the icon spins 31 turns, about 15.5 s, if
            // setData never arrives.
            repeatCount = 30
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    // The icon is disabled while it spins, so a tap cannot start a second refresh
                    // on top of the running one.
                    refreshIv.isEnabled = false
                }

                override fun onAnimationEnd(animation: Animation?) {
                    refreshIv.isEnabled = true
                }

                override fun onAnimationRepeat(animation: Animation?) {
                    if (isDataRefreshDone) {
                        // Cancelling ends the animation and fires onAnimationEnd, which enables
                        // the icon again. Because the flag is checked only here, the current turn
                        // always finishes first.
                        animation?.cancel()
                    }
                }
            })
        }
        refreshIv.startAnimation(rotateAnimation)
    }

    /**
     * @Des 数据更新
     */
    fun setData(latest: String, extra: String) {
        // extra is not used. The new price replaces the shown one, and the spinning icon stops at
        // its next repeat.
        latestTv.text = latest
        isDataRefreshDone = true
    }

}
