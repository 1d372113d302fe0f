/*
 * Rotates a view about its centre with a `RotateAnimation` cached in the view's id-keyed tag. The
 * view's plain tag serves as a stop flag that is checked at each repeat.
 */
package com.fentalor.stock.utils

import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation

/**
 * 以view的中心点旋转
 */
fun View.startRotation(from: Float, to: Float, duration: Long, repeatCount: Int) {
    // `from` and `to` apply only when nothing is cached; a cached animation keeps its first
    // angles.
    val animation = (getTag(id) as? RotateAnimation) ?: RotateAnimation(
        from, to,
        Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f
    )
    animation.apply {
        this.duration = duration
        this.repeatCount = repeatCount
        // Resetting the flag means an earlier stop request cannot cancel this new run.
        this@startRotation.tag = false
        this.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
                if (this@startRotation.tag == true) {
                    animation?.cancel()
                }
            }

            override fun onAnimationEnd(animation: Animation?) {
            }

            override fun onAnimationStart(animation: Animation?) {
            }

        })
    }
    setTag(id, animation)
    startAnimation(animation)
}

/**
 * 在下一次重复时停止旋转
 */
fun View.stopRepeating() {
    tag = true
}
