/*
 * Draws one vertical bar per item of a TurnoverBarData, each centred in an equal-width slot. Bar
 * height is scaled against the data's max value, so charts given the same max share one scale.
 * Each bar has its compact value written above it and its name under the slot. setData only stores
 * the data and invalidates; the layout is worked out again on every draw.
 */
package com.fentalor.stock.module.quote.view.turnover;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.DensityUtils;

import format.QuoteFormatter;

/** Vertical bars, one per flow item, scaled to the data's max value; the amount above, the name below. */
public class CapFlowBarChart extends View {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TurnoverBarData data;

    public CapFlowBarChart(Context context) {
        this(context, null);
    }

    public CapFlowBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(DensityUtils.dp2px(10f));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(getResources().getColor(R.color.textColorHint));
    }

    public void setData(TurnoverBarData data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getItems().isEmpty()) return;
        int n = data.getItems().size();
        // A band 1.5 text sizes high is kept at the top for value labels and at the bottom for
        // names.
        float text = textPaint.getTextSize() * 1.5f;
        float slot = getWidth() / (float) n;
        // Bars take 40% of their slot. For example, a width of 300 with 3 items gives slots of 100
        // and bars 40 wide, centred at 50, 150 and 250.
        float barWidth = slot * 0.4f;
        float bottom = getHeight() - text;
        float top = text;
        for (int i = 0; i < n; i++) {
            TurnoverBarData.TurnoverItem item = data.getItems().get(i);
            float cx = slot * i + slot / 2;
            // A negative value, or a max of zero or less, gives ratio 0: a flat bar on the
            // baseline.
            double ratio = data.getMaxValue() <= 0 ? 0 : Math.max(0, item.getValue()) / data.getMaxValue();
            float barTop = bottom - (float) ((bottom - top) * ratio);
            barPaint.setColor(item.getColor());
            canvas.drawRect(cx - barWidth / 2, barTop, cx + barWidth / 2, bottom, barPaint);
            // Text is drawn on its baseline, so the label sits a third of a text size above the
            // bar's top.
            canvas.drawText(QuoteFormatter.formatCompactAmount(item.getValue()), cx, barTop - textPaint.getTextSize() / 3, textPaint);
            // A null name leaves the slot unlabelled.
            if (item.getName() != null) canvas.drawText(item.getName(), cx, getHeight() - textPaint.getTextSize() / 3, textPaint);
        }
    }
}
