/*
 * Draws a rounded gradient bar anchored to the right edge whose width is a fraction (rate) of the
 * view's width, and animates it when the value changes. setData records the new target and, after
 * 50 ms, cancels any running animation and starts a 300 ms animation from the previous target.
 * Each animation frame calls setRate, which moves the drawable's bounds and redraws it in onDraw.
 */
package com.fentalor.stock.module.quote.market.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import com.fentalor.stock.R
import com.fentalor.stock.utils.ResourceUtil

class IntradayRateView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {
    private var oldRate = 0f
    private var animator: ValueAnimator? = null
    private val fullDuration = 300L
    private var code: String? = null
    private val fallDrawable = GradientDrawable(
        GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(
            ResourceUtil.colorFromTop(R.color.guess_green_dark), ResourceUtil.colorFromTop(R.color.guess_green_light)
        )
    )


    private fun setRate(rate: Float) {
        // The left edge is width × (1 − rate). For example, width 200 and rate 0.25 give a left
        // edge of 150, so the bar spans 150 to 200.
        val tmpWidth = (width * (1 - rate)).toInt()
        val tmpHeight = height
        fallDrawable.setBounds(tmpWidth, 0, width, tmpHeight)
        // Half the height as the radius gives the bar fully rounded ends.
        fallDrawable.cornerRadius = tmpHeight / 2f
        invalidate()

    }

    private fun startChange(oldRate: Float, realRate: Float) {
        animator = ValueAnimator.ofFloat(oldRate, realRate).apply {
            addUpdateListener {
                setRate(it.animatedValue as Float)
            }
            duration = fullDuration
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        fallDrawable.draw(canvas)
    }

    /**
     * Animates from the previous rate to the new one when the rate or the code changes.
     */
    fun setData(realRate: Float, code:String) {
        // A repeat of the same rate and code is ignored, so no animation restarts.
        if (this.oldRate == realRate && this.code==code) {
            return
        }
        this.code = code
        val oldRate = this.oldRate
        // The target is stored right away, so a second call within the 50 ms delay animates from
        // this call's target.
        this.oldRate = realRate
        postDelayed({
            animator?.cancel()
            startChange(oldRate, realRate)
        }, 50)
    }
}
