/*
 * Contract for a chart drawing layer. It draws shapes onto a canvas and converts points between
 * data values and screen coordinates. It also stores, deletes and queries shapes keyed by period,
 * instrument id and type, and opens a text input dialog.
 */
package com.zaldavex.draw;

import android.graphics.Canvas;

import com.zaldavex.draw.shape.Shape;

import java.util.List;

public interface DrawController {

    void drawShape(Canvas canvas);

    void drawStatus(DrawStatus drawStatus, Shape shape);

    DrawPoint dataConvertValue(DrawPoint point, boolean scaleX);

    DrawPoint dataConvertXY(DrawPoint point, boolean scaleX);

    DrawPoint dataConvertMove(DrawPoint point, float offsetLeft, float offsetTop, boolean isScaleX);

    void outside();

    void save(Shape shape);

    void delete(Shape shape);

    void delete(String period, String instrumentId, int type);

    List query(String period, String instrumentId, int type);

    void showInputDialog(InputDialogListener inputDialogCallback, String hint);

    void invalidateBg();

}
