package com.zaldavex.draw.shape;

import com.zaldavex.draw.DrawConfig;
import com.zaldavex.draw.DrawPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A drawn shape of a type (line, ray, rectangle ...) that needs maxPoint points; it is done once
 * they are all placed, and added once saved to the chart.
 */
public class Shape {
    private final int drawType;
    private final int maxPoint;
    private DrawConfig drawConfig;
    private final List<DrawPoint> points = new ArrayList<>();
    private boolean add;

    public Shape(int drawType, int maxPoint, DrawConfig drawConfig) {
        this.drawType = drawType;
        this.maxPoint = maxPoint;
        this.drawConfig = drawConfig;
    }

    public int getDrawType() {
        return drawType;
    }

    public int maxPoint() {
        return maxPoint;
    }

    public DrawConfig getDrawConfig() {
        return drawConfig;
    }

    public void setDrawConfig(DrawConfig drawConfig) {
        this.drawConfig = drawConfig;
    }

    public List<DrawPoint> getPoints() {
        return points;
    }

    public boolean addPoint(DrawPoint point) {
        if (isDrawDone()) return false;
        points.add(point);
        return true;
    }

    public boolean isDrawDone() {
        return points.size() >= maxPoint;
    }

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }
}
