/*
 * Draws an EditText's background as a rounded 1dp border plus a unit label right-aligned inside
 * its right edge. The border uses the primary colour while the field has focus and the divider
 * colour otherwise. A focus listener installed by the constructor invalidates the drawable so the
 * colour follows focus changes. getPadding reserves room on the right for the unit, so typed text
 * stops before it.
 */
package com.fentalor.stock.module.quote.stockpicker;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtil;
import com.yx.basic.utils.UIUtil;

/**
 * Background of a range input: a rounded border (primary colour while focused) with the unit
 * drawn at the right end; its padding keeps the typed text clear of the unit.
 */
public class PickerEditBgDrawable extends Drawable {
    private final EditText editText;
    private final String unit;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One value sets the left padding, the gap between the unit and the right edge, and, halved,
     * the corner radius.
     */
    private final int padding = UIUtil.dip2px(8f);
    private final RectF rect = new RectF();

    public PickerEditBgDrawable(EditText editText, String unit) {
        this.editText = editText;
        // A null unit becomes "", which draws nothing and adds no width to the padding.
        this.unit = unit == null ? "" : unit;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(UIUtil.dip2px(1f));
        // Matching the field's text size keeps the unit the same size as the typed text.
        textPaint.setTextSize(editText.getTextSize());
        textPaint.setColor(ResourceUtil.getColorFromTop(R.color.textColorSecond));
        textPaint.setTextAlign(Paint.Align.RIGHT);
        // This takes the EditText's single focus-change slot; a listener set on the field later
        // replaces this one, and the border would then stop following focus.
        editText.setOnFocusChangeListener((v, hasFocus) -> invalidateSelf());
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect b = getBounds();
        float half = borderPaint.getStrokeWidth() / 2;
        // Inset by half the stroke width because a stroke is centred on its path; without the
        // inset, half of the border would fall outside the bounds and be clipped.
        rect.set(b.left + half, b.top + half, b.right - half, b.bottom - half);
        borderPaint.setColor(ResourceUtil.getColorFromTop(editText.isFocused() ? R.color.colorPrimary : R.color.dividerColor));
        canvas.drawRoundRect(rect, padding / 2f, padding / 2f, borderPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // With Align.RIGHT, x is the unit's right end, padding from the edge; y centres the glyphs
        // using ascent + descent.
        canvas.drawText(unit, b.right - padding, b.exactCenterY() - (fm.ascent + fm.descent) / 2, textPaint);
    }

    @Override
    public boolean getPadding(@NonNull Rect out) {
        // The right side reserves padding on both sides of the unit plus its width; for example,
        // with padding at 16px and a unit measuring 20px, the text area ends 52px before the right
        // edge.
        out.set(padding, 0, padding * 2 + (int) textPaint.measureText(unit), 0);
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        borderPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        borderPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
