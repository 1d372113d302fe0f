/*
 * Draws a star rating as two stacked bitmaps: the grey strip is drawn in full, and the red strip
 * is clipped to the selected share of it. onMeasure loads both bitmaps and their size, so onDraw
 * relies on a measure pass having run first. setNum stores the clamped count and asks for a
 * redraw.
 */
package com.fentalor.stock.module.quote.optional.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.fentalor.stock.R

class YXRatingBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {
    private val paint: Paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }
    private lateinit var starBitmap: Bitmap // 灰色
    private lateinit var starSelectBitmap: Bitmap // 红色
    private val starTotal = 5 // 显示的星星数目，这张图片中有5个星星
    private var mSelectedCount = 0f // 需要显示红色的总数目
    private var mStarImgWidth = 0f // 星星图片的宽度
    private var mStarImgHeight = 0f // 一颗星星的高度

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawBitmap(starBitmap, paddingStart.toFloat(), paddingTop.toFloat(), paint)
        if (mSelectedCount > 0) {
            // Each star's width is the bitmap width over five, plus paddingEnd. For example, a
            // 100px strip with paddingEnd 0 and num 2.5 gives (20 + 0) * 2.5 = 50px of red.
            val currentWidth = (mStarImgWidth / starTotal + paddingEnd) * mSelectedCount
            // 把需要显示红色的星星，全部显示地灰色上
            canvas.clipRect(
                paddingStart.toFloat(),
                paddingTop.toFloat(),
                paddingStart + currentWidth,
                paddingTop + mStarImgHeight
            )
            canvas.drawBitmap(starSelectBitmap, paddingStart.toFloat(), paddingTop.toFloat(), paint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The bitmaps are decoded again on every measure pass, and the star width comes from the
        // bitmap's own size, not from the measured view size.
        starBitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_star_normal)
        starSelectBitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_star_select)
        mStarImgWidth = starBitmap.width.toFloat()
        mStarImgHeight = starBitmap.height.toFloat()
    }

    /**
     * Values above five are clamped to five. Zero or negative values leave only the grey strip,
     * because onDraw then skips the red layer.
     */
    fun setNum(num: Float) {
        if (num > starTotal) {
            mSelectedCount = starTotal.toFloat()
        } else {
            mSelectedCount = num
        }
        invalidate()
    }
}
