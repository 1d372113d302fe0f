/*
 * Records the skin's night mode at creation and compares it each time the view is attached to a
 * window. If the mode changed, every row is rebound so it picks up the new skin.
 */
package com.fentalor.stock.views.skin;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.yx.basic.utils.SkinUtil;

/** A RecyclerView that redraws its rows when the day/night skin changes. */
public class SkinRecyclerView extends RecyclerView {
    /**
     * This is the mode the current rows were bound with.
     */
    private boolean nightMode = SkinUtil.isSkinNightMode();

    public SkinRecyclerView(@NonNull Context context) {
        super(context);
    }

    public SkinRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        boolean night = SkinUtil.isSkinNightMode();
        // Without an adapter the stored mode is not updated, so the next attach still compares
        // against the old value.
        if (night != nightMode && getAdapter() != null) {
            nightMode = night;
            getAdapter().notifyDataSetChanged();
        }
    }
}
