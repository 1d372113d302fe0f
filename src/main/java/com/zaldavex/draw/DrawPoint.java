package com.zaldavex.draw;

/** A point of a shape, both on screen (x, y) and in chart data (the bar index and the price). */
public class DrawPoint {
    public float x;
    public float y;
    public int index;
    public double value;

    public DrawPoint() {
    }

    public DrawPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public DrawPoint(int index, double value) {
        this.index = index;
        this.value = value;
    }
}
