/*
 * Replaces the text it covers with a fixed label drawn on a filled, rounded background. getSize
 * and draw both measure the label with the given paint and add the padding on each side, so the
 * reserved width matches the drawn box; the covered characters are never drawn.
 */
package com.fentalor.stock.module.quote.view.stockdetail

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import com.yx.basic.utils.UIUtil

class RoundLabelSpan(private val textColor: Int, private val backgroundColor: Int, label: String) : ReplacementSpan() {
    private val horizontalPadding = UIUtil.dip2px(4f)
    private val cornerRadius = UIUtil.dip2px(2f)
    private var label: String = label

    override fun draw(
            canvas: Canvas,
            text: CharSequence?,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint) {
        // The shared paint's color is saved here and restored at the end, so text drawn after this
        // span keeps its own color.
        var oldColor = paint.color
        paint.color = backgroundColor
        var labelText = label
        var width = paint.measureText(labelText, 0, labelText.length)
        // The box spans the full line from top to bottom and is the label width plus padding on
        // both sides; e.g. a 30 px label with 8 px padding gives a 46 px box.
        canvas.drawRoundRect(
                RectF(x,
                        top.toFloat(),
                        x + width.toInt() + horizontalPadding + horizontalPadding,
                        bottom.toFloat()),
                cornerRadius.toFloat(),
                cornerRadius.toFloat(),
                paint)
        paint.color = textColor
        canvas.drawText(labelText, 0, labelText.length, x + horizontalPadding, y.toFloat(), paint)
        paint.color = oldColor
    }

    /**
     * fm is left untouched, so the span never changes the line height.
     */
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        var labelText = label
        var width = paint.measureText(labelText, 0, labelText.length)
        return width.toInt() + horizontalPadding + horizontalPadding
    }

    /**
     * getSize and draw both read label, so the new text shows the next time the span is measured
     * and drawn.
     */
    fun setLabelText(repText: String) {
        label = repText
    }
}
