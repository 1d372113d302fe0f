/*
 * Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which no registry serves.
 * PieChart draws the slices of the data it is given (with its hole, centre text and slice values);
 * the legend and description are kept as settings only. Only the members the app calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * Draws the given slices as a stroked ring from onDraw, with optional slice values, hole fill and
 * centre text; unlike MPAndroidChart it draws no legend or description and handles no touch.
 */
public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private PieData data;
    /**
     * Set by highlightValues and cleared by setData but never drawn here, whereas MPAndroidChart
     * draws highlighted slices shifted out by the selection shift.
     */
    private Highlight[] highlighted;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    /**
     * Stored only, so no translucent circle is drawn around the hole as MPAndroidChart does.
     */
    private float transparentCircleRadius = 55f;
    /**
     * This and highlightPerTap are stored only, since nothing here handles touch; in
     * MPAndroidChart they let a drag rotate the pie and a tap highlight a slice.
     */
    private boolean rotationEnabled = true;
    private float rotationAngle = 270f;
    private boolean usePercentValues;
    private boolean drawEntryLabels = true;
    private boolean highlightPerTap = true;
    private boolean drawCenterText = true;
    private CharSequence centerText = "";
    private int centerTextColor = Color.BLACK;
    private float centerTextSize = 12f;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.rgb(247, 189, 51);
    private final float[] extraOffsets = new float[4];

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setTextAlign(Paint.Align.CENTER);
        centerTextSize = dp(12f);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public PieData getData() {
        return data;
    }

    public void setData(PieData data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public void highlightValues(Highlight[] highs) {
        highlighted = highs;
        invalidate();
    }

    public boolean isDrawHoleEnabled() {
        return drawHole;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    /** Radius of the hole in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    /** Angle in degrees where the first slice starts (270 = top). */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    public void setCenterTextSizePixels(float sizePx) {
        centerTextSize = sizePx;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    /** Extra space (dp) around the pie: left, top, right, bottom. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PieDataSet set = data == null ? null : data.getDataSet();
        List<PieEntry> entries = set == null ? null : set.getEntries();
        if (entries == null || entries.isEmpty()) {
            textPaint.setColor(noDataTextColor);
            textPaint.setTextSize(dp(12f));
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        float total = 0f;
        for (PieEntry e : entries) {
            total += Math.abs(e.getValue());
        }
        float shift = dp(set.getSelectionShift());
        float left = getPaddingLeft() + dp(extraOffsets[0]) + shift;
        float top = getPaddingTop() + dp(extraOffsets[1]) + shift;
        float right = getWidth() - getPaddingRight() - dp(extraOffsets[2]) - shift;
        float bottom = getHeight() - getPaddingBottom() - dp(extraOffsets[3]) - shift;
        float radius = Math.max(0f, Math.min(right - left, bottom - top) / 2f);
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        float inner = drawHole ? radius * holeRadius / 100f : 0f;
        // the ring is drawn as a thick stroke, so a transparent hole stays see-through
        oval.set(cx - (radius + inner) / 2f, cy - (radius + inner) / 2f, cx + (radius + inner) / 2f, cy + (radius + inner) / 2f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius - inner);
        float gap = total > 0f ? (float) Math.toDegrees(dp(set.getSliceSpace()) / Math.max(1f, radius)) : 0f;
        float angle = rotationAngle;
        List<Integer> colors = set.getColors();
        for (int i = 0; i < entries.size() && total > 0f; i++) {
            float sweep = Math.abs(entries.get(i).getValue()) / total * 360f;
            paint.setColor(colors.isEmpty() ? Color.GRAY : colors.get(i % colors.size()));
            canvas.drawArc(oval, angle + gap / 2f, Math.max(0f, sweep - gap), false, paint);
            if (set.isDrawValues()) {
                drawValue(canvas, set, entries.get(i), total, cx, cy, radius, inner, angle + sweep / 2f);
            }
            angle += sweep;
        }
        if (drawHole && Color.alpha(holeColor) > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, inner, paint);
        }
        if (drawCenterText && centerText.length() > 0) {
            textPaint.setColor(centerTextColor);
            textPaint.setTextSize(centerTextSize);
            canvas.drawText(centerText.toString(), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
        }
    }

    private void drawValue(Canvas canvas, PieDataSet set, PieEntry entry, float total, float cx, float cy,
                           float radius, float inner, float midAngle) {
        float value = usePercentValues ? entry.getValue() / total * 100f : entry.getValue();
        IValueFormatter formatter = data.getValueFormatter();
        String text = formatter != null ? formatter.getFormattedValue(value) : String.valueOf(value);
        // Labels appear only when the set draws values, and share one line with the value;
        // MPAndroidChart draws entry labels even with values off, on a line of their own.
        if (drawEntryLabels && entry.getLabel() != null) {
            text = entry.getLabel() + " " + text;
        }
        double rad = Math.toRadians(midAngle);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        textPaint.setColor(set.getValueTextColor());
        textPaint.setTextSize(dp(set.getValueTextSize()));
        textPaint.setTypeface(set.getValueTypeface());
        if (set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE) {
            float start = radius * set.getValueLinePart1OffsetPercentage() / 100f;
            float elbow = radius * (1f + set.getValueLinePart1Length());
            float end = radius * set.getValueLinePart2Length() * (cos >= 0 ? 1 : -1);
            float ex = cx + elbow * cos;
            float ey = cy + elbow * sin;
            if (set.getValueLineWidth() > 0f) {
                linePaint.setStrokeWidth(dp(set.getValueLineWidth()));
                linePaint.setColor(set.getValueLineColor());
                canvas.drawLine(cx + start * cos, cy + start * sin, ex, ey, linePaint);
                canvas.drawLine(ex, ey, ex + end, ey, linePaint);
            }
            textPaint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
            canvas.drawText(text, ex + end, ey, textPaint);
            textPaint.setTextAlign(Paint.Align.CENTER);
        } else {
            float r = (radius + inner) / 2f;
            canvas.drawText(text, cx + r * cos, cy + r * sin, textPaint);
        }
    }
}
