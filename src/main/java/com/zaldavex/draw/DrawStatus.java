package com.zaldavex.draw;

/** The drawing tool's state: idle, placing the points of a shape, or drawing (moving) one. */
public abstract class DrawStatus {
    public static final DrawStatus IDLE = new Idle();
    public static final DrawStatus POINT = new Point();
    public static final DrawStatus DRAWING = new Drawing();

    public static final class Idle extends DrawStatus {
    }

    public static final class Point extends DrawStatus {
    }

    public static final class Drawing extends DrawStatus {
    }
}
