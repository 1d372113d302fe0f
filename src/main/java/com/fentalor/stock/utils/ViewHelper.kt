/*
 * Collects view helpers: a fling distance estimate from a velocity, a depth-first walk over leaf
 * views, and text setting on an autosizing `TextView`. The fling constants are computed once, on
 * first use of the object, from the app's display density and the system scroll friction.
 */
package com.fentalor.stock.utils

import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.yx.basic.base.BaseApplication
import kotlin.math.absoluteValue
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.max

object ViewHelper {

    //fling
    private val physicalCoef = BaseApplication.get().resources.displayMetrics.density * 160.0f
    private val mDeceleration = physicalCoef * 386.0878f * 0.84f
    private val mFlingFriction = ViewConfiguration.getScrollFriction()
    private val DECELERATION_RATE = (ln(0.78) / ln(0.9)).toFloat()
    private val INFLEXION = 0.35f

    private fun flingDeceleration(velocity: Double): Double {
        val decelMinusOne = DECELERATION_RATE - 1.0
        return decelMinusOne * ln(velocity / (mFlingFriction * mDeceleration)) / DECELERATION_RATE
    }

    /**
     * Distance is F·exp(ln(v/F)·(r−1)/r)/0.35, with F = friction × deceleration and r ≈ 2.36, so
     * it grows as about v^0.58: doubling the velocity gives about 1.49 times the distance. A zero
     * velocity gives 0, and a negative one gives NaN, which `toInt` turns into 0, so pass the
     * speed's magnitude.
     */
    fun flingDistance(velocity: Double): Int {
        return (exp(flingDeceleration(velocity)) * mFlingFriction * mDeceleration /
                INFLEXION).toInt().absoluteValue
    }

    /**
     * Only non-`ViewGroup` views reach `eachChild`; an empty group yields nothing.
     */
    fun ViewGroup.forEachLeafChild(eachChild: (child: View) -> Unit) {
        val childCount = this.childCount
        (0 until childCount).forEach {
            val child = getChildAt(it)
            if (child is ViewGroup) {
                child.forEachLeafChild(eachChild)
            } else {
                eachChild(child)
            }
        }
    }

    /**
     * 先以最大字号设置文字，layout完成后再恢复autoSize
     */
    fun TextView.setTextWithAutoSize(text: String) {
        //获取autoSize的字号范围
        val minTextSize = TextViewCompat.getAutoSizeMinTextSize(this)
        val maxTextSize = TextViewCompat.getAutoSizeMaxTextSize(this)
        val autoSizeStepGranularity = max(1, TextViewCompat.getAutoSizeStepGranularity(this))
        // Autosize is turned off so that the fixed max size below takes effect. Without a positive
        // range it stays off.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
        if (minTextSize <= 0 || maxTextSize <= 0) {
            this.text = text
        } else {
            //先使用最大字号
            setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize.toFloat())
            this.text = text
            //确保text发生变化且layout完成之后才能设置autoSize
            post {
                //配置autoSize
                TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
                // Reuses the saved pixel range with a step of at least 1; unit 0 is
                // `TypedValue.COMPLEX_UNIT_PX`.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    this, minTextSize, maxTextSize, autoSizeStepGranularity, 0
                )
            }
        }
    }
}
