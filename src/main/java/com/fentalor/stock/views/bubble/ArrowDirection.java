package com.fentalor.stock.views.bubble;

/**
 * Where a bubble's arrow sits: on the top or bottom edge, at the arrow position from the left
 * (TOP), centred, or at the arrow position from the right.
 */
public enum ArrowDirection {
    TOP, TOP_CENTER, TOP_RIGHT, BOTTOM, BOTTOM_CENTER, BOTTOM_RIGHT;

    public boolean isTop() {
        return this == TOP || this == TOP_CENTER || this == TOP_RIGHT;
    }
}
