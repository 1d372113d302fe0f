package com.fentalor.stock.module.quote.warrant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fentalor.stock.module.quote.warrant.api.bean.OutStandingResponse;
import com.yx.basic.utils.UIUtil;

import format.QuoteFormatter;

/**
 * A row of the CBBC outstanding list: the cell's call price range and a bar as long as its
 * outstanding against the largest cell's, in the rise colour for bull and the fall colour for bear.
 * The price base and the largest cell are shared by all rows of the answer shown.
 */
public class OutStandingRatioView extends View {
    private static int priceBase;
    private static OutStandingResponse.CellBean maxCellBean;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OutStandingResponse.CellBean mBean;

    public OutStandingRatioView(Context context) {
        this(context, null);
    }

    public OutStandingRatioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(UIUtil.dip2px(12));
        textPaint.setColor(0xFF666666);
    }

    public static void setPriceBase(int base) {
        priceBase = base;
    }

    public static void setMaxCellBean(OutStandingResponse.CellBean bean) {
        maxCellBean = bean;
    }

    public OutStandingResponse.CellBean getMBean() {
        return mBean;
    }

    public void setMBean(OutStandingResponse.CellBean bean) {
        mBean = bean;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBean == null) return;
        int pad = UIUtil.dip2px(12);
        String range = mBean.getPrcLowerStr(priceBase) + "-" + mBean.getPrcUpperStr(priceBase);
        float textWidth = UIUtil.dip2px(110);
        float baseline = (getHeight() - textPaint.descent() - textPaint.ascent()) / 2;
        canvas.drawText(range, pad, baseline, textPaint);
        float barSpace = getWidth() - pad * 2 - textWidth;
        long max = maxCellBean == null ? 0 : maxCellBean.outstanding;
        float barWidth = max <= 0 ? 0 : barSpace * mBean.outstanding / max;
        barPaint.setColor(QuoteFormatter.getColorForChange(mBean.callPutFlag == 4 ? -1.0 : 1.0));
        float barHeight = UIUtil.dip2px(10);
        float left = pad + textWidth;
        canvas.drawRect(left, (getHeight() - barHeight) / 2, left + barWidth, (getHeight() + barHeight) / 2, barPaint);
    }
}
