package com.fentalor.stock.tab

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import kotlin.math.max

class ZoomOutPageTransformer : ViewPager2.PageTransformer {
    override fun transformPage(view: View, position: Float) {
        val pageWidth = view.width
        val pageHeight = view.height

        // Pages past one full width to the left are made invisible.
        if (position < -1f) {
            view.alpha = 0f
        } else if (position <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            var scaleFactor = max(MIN_SCALE.toDouble(), 1 - abs(position.toDouble())).toFloat()
            // Example: position 0.1 gives scaleFactor 0.9 and alpha 0.6 + (0.05 / 0.15) * 0.4 ≈
            // 0.73. From |position| 0.15 on, the scale stays 0.85 and alpha stays 0.6.
            val vertMargin = pageHeight * (1 - scaleFactor) / 2
            val horzMargin = pageWidth * (1 - scaleFactor) / 2
            // Shifts the shrunken page back toward the centre, so the gap left by scaling is
            // smaller.
            if (position < 0) {
                view.translationX = horzMargin - vertMargin / 2
            } else {
                view.translationX = -horzMargin + vertMargin / 2
            }

            // Scale the page down (between MIN_SCALE and 1)
            view.scaleX = scaleFactor
            view.scaleY = scaleFactor

            // Fade the page relative to its size.
            view.alpha =
                (MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) /
                        (1 - MIN_SCALE) * (MAX_ALPHA - MIN_ALPHA))
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.alpha = 0f
        }
    }

    companion object {
        private const val MAX_ALPHA = 1.0f
        private const val MIN_ALPHA = 0.6f

        /**
         * Must stay below 1, or the alpha formula divides by zero.
         */
        private const val MIN_SCALE = 0.85f
    }
}
