package com.fentalor.stock.testing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** What a view draws: the texts, lines, rects and paths its onDraw puts on a canvas, each with its paint. */
public final class Drawn extends Canvas {
    /** One call: what it drew (text, line, rect, path), its words, its corners and its paint's colour, style, shader and dashes. */
    public static final class Op {
        public final String what;
        public final String text;
        public final float left, top, right, bottom;
        public final int color;
        public final Paint.Style style;
        public final boolean shaded, dashed;

        Op(String what, String text, float left, float top, float right, float bottom, Paint paint) {
            this.what = what;
            this.text = text;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.color = paint.getColor();
            this.style = paint.getStyle();
            this.shaded = paint.getShader() != null;
            this.dashed = paint.getPathEffect() != null;
        }
    }

    private final List<Op> ops = new ArrayList<>();

    private Drawn(Bitmap bitmap) {
        super(bitmap);
    }

    /** Draws the laid-out view on a canvas of its size; returns the calls in order. */
    public static List<Op> of(View view) {
        Drawn canvas = new Drawn(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return canvas.ops;
    }

    /** The calls that drew what (text, line, rect, path) in that colour. */
    public static List<Op> of(List<Op> ops, String what, int color) {
        List<Op> out = new ArrayList<>();
        for (Op op : ops) {
            if (op.what.equals(what) && op.color == color) {
                out.add(op);
            }
        }
        return out;
    }

    /** The words drawn, in order. */
    public static List<String> texts(List<Op> ops) {
        List<String> out = new ArrayList<>();
        for (Op op : ops) {
            if (op.text != null) {
                out.add(op.text);
            }
        }
        return out;
    }

    @Override
    public void drawText(String text, float x, float y, Paint paint) {
        ops.add(new Op("text", text, x, y, x, y, paint));
        super.drawText(text, x, y, paint);
    }

    @Override
    public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
        ops.add(new Op("line", null, startX, startY, stopX, stopY, paint));
        super.drawLine(startX, startY, stopX, stopY, paint);
    }

    @Override
    public void drawRect(float left, float top, float right, float bottom, Paint paint) {
        ops.add(new Op("rect", null, left, top, right, bottom, paint));
        super.drawRect(left, top, right, bottom, paint);
    }

    @Override
    public void drawRoundRect(float left, float top, float right, float bottom, float rx, float ry, Paint paint) {
        ops.add(new Op("rect", null, left, top, right, bottom, paint));
        super.drawRoundRect(left, top, right, bottom, rx, ry, paint);
    }

    @Override
    public void drawPath(Path path, Paint paint) {
        ops.add(new Op("path", null, 0, 0, 0, 0, paint));
        super.drawPath(path, paint);
    }
}
