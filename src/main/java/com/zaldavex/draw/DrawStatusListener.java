/*
 * Callback that receives drawing status changes together with the shape shown, and outside
 * messages.
 */
package com.zaldavex.draw;

import com.zaldavex.draw.shape.Shape;

public interface DrawStatusListener {
    void outside(String msg);

    void onDrawStatusChange(DrawStatus drawStatus, Shape showShape);
}
