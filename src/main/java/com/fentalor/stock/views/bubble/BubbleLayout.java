package com.fentalor.stock.views.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A rounded bubble with a shadow and an arrow on its top or bottom edge; its child sits inside the
 * bubble (the padding leaves room for shadow and arrow).
 */
public class BubbleLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private ArrowDirection arrowDirection = ArrowDirection.TOP_CENTER;
    private int arrowPosition;
    private float arrowWidth;
    private float arrowHeight;
    private float cornerRadius;
    private int shadowSize;
    private int bubbleColor = Color.WHITE;
    private int shadowColor = 0x33000000;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        arrowWidth = 12 * density;
        arrowHeight = 6 * density;
        cornerRadius = 4 * density;
        shadowSize = (int) (4 * density);
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        updatePadding();
    }

    private void updatePadding() {
        int arrow = (int) arrowHeight;
        boolean top = arrowDirection.isTop();
        setPadding(shadowSize, shadowSize + (top ? arrow : 0), shadowSize, shadowSize + (top ? 0 : arrow));
        invalidate();
    }

    public ArrowDirection getArrowDirection() { return arrowDirection; }

    public void setArrowDirection(ArrowDirection arrowDirection) {
        this.arrowDirection = arrowDirection;
        updatePadding();
    }

    /** Distance (px) of the arrow's centre from the left edge, or from the right for *_RIGHT. */
    public int getArrowPosition() { return arrowPosition; }

    public void setArrowPosition(int arrowPosition) {
        this.arrowPosition = arrowPosition;
        invalidate();
    }

    public void setArrowPosition(float arrowPosition) {
        setArrowPosition(Math.round(arrowPosition));
    }

    public float getArrowWidth() { return arrowWidth; }

    public float getArrowHeight() { return arrowHeight; }

    public int getShadowSize() { return shadowSize; }

    public void setShadowSize(int shadowSize) {
        this.shadowSize = shadowSize;
        updatePadding();
    }

    public int getBubbleColor() { return bubbleColor; }

    public void setBubbleColor(int bubbleColor) {
        this.bubbleColor = bubbleColor;
        invalidate();
    }

    public int getShadowColor() { return shadowColor; }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean top = arrowDirection.isTop();
        float w = getWidth(), h = getHeight();
        rect.set(shadowSize, shadowSize + (top ? arrowHeight : 0), w - shadowSize, h - shadowSize - (top ? 0 : arrowHeight));
        float x;
        switch (arrowDirection) {
            case TOP_CENTER: case BOTTOM_CENTER: x = w / 2; break;
            case TOP_RIGHT: case BOTTOM_RIGHT: x = w - arrowPosition; break;
            default: x = arrowPosition;
        }
        x = Math.max(rect.left + cornerRadius + arrowWidth / 2, Math.min(x, rect.right - cornerRadius - arrowWidth / 2));
        path.reset();
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        float edge = top ? rect.top : rect.bottom;
        path.moveTo(x - arrowWidth / 2, edge);
        path.lineTo(x, top ? edge - arrowHeight : edge + arrowHeight);
        path.lineTo(x + arrowWidth / 2, edge);
        path.close();
        paint.setColor(bubbleColor);
        paint.setShadowLayer(shadowSize, 0, 0, shadowColor);
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
