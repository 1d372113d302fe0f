/*
 * Builds a scrolling menu in code: one row per entry in SHAPES, followed by rows for continue
 * drawing, delete all and exit. Tapping a shape row hands its ShapeItem to the registered
 * listener. The continue row flips a flag kept here and reports the new value. Exit hides the menu
 * before notifying, and show() makes it visible again. Every click path checks for a listener, so
 * taps made before one is set only change local state.
 */
package com.fentalor.stock.module.quote.stockquote.land;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.views.DrawToolsLayout;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of shapes that can be drawn on the landscape K-line, with the continue-drawing switch,
 * delete-all and exit.
 */
public class ShapeSelectorLayout extends ScrollView {
    /**
     * Receives the menu's choices. The host decides what to draw, keep or clear.
     */
    public interface OnSelectShapeListener {
        void onSelectShape(ShapeItem shapeItem);

        void onContinueDraw(boolean result);

        void onDeleteAll();

        void onExit();
    }

    /** A kind of shape: its name, the tip shown while drawing it, its draw type and point count. */
    public static class ShapeItem {
        private final String name;
        private final String hint;
        private final int drawType;
        /**
         * Number of points the user places for this shape; for example, 1 for a horizontal line
         * and 3 for a parallel channel.
         */
        private final int maxPoint;

        public ShapeItem(String name, String hint, int drawType, int maxPoint) {
            this.name = name;
            this.hint = hint;
            this.drawType = drawType;
            this.maxPoint = maxPoint;
        }

        public String getName() {
            return name;
        }

        public String getHint() {
            return hint;
        }

        public int getDrawType() {
            return drawType;
        }

        public int getMaxPoint() {
            return maxPoint;
        }
    }

    /**
     * Each row is {draw type, name string resource, point count}. For example, {5, parallel
     * channel, 3} gives a ShapeItem of type 5 with three points, whose hint is formatted with 3.
     */
    private static final int[][] SHAPES = {
            {0, R.string.shape_line_segment, 2}, {1, R.string.shape_ray, 2}, {2, R.string.shape_line, 2},
            {3, R.string.shape_horizontal_line, 1}, {4, R.string.shape_vertical_line, 1},
            {5, R.string.shape_parallel_channel, 3}, {6, R.string.shape_rectangle, 2},
            {DrawToolsLayout.DRAW_TYPE_TEXT, R.string.shape_text, 1}};

    /**
     * Kept in the same order as SHAPES and as the shape rows in the menu.
     */
    private final List<ShapeItem> items = new ArrayList<>();
    private final TextView continueTv;
    /**
     * Starts false and changes only when the continue row is clicked.
     */
    private boolean continueDraw;
    private OnSelectShapeListener listener;

    public ShapeSelectorLayout(Context context) {
        this(context, null);
    }

    public ShapeSelectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView holds one direct child, so all rows go into a single vertical LinearLayout.
        addView(list);
        for (int[] s : SHAPES) {
            ShapeItem item = new ShapeItem(ResUtils.getStringFromTop(s[1]),
                    ResUtils.formatStringFromTop(R.string.shape_hint, s[2]), s[0], s[2]);
            items.add(item);
            // Each lambda captures the item made in its own iteration, so a row always reports its
            // own shape.
            addRow(list, item.getName()).setOnClickListener(v -> {
                if (listener != null) listener.onSelectShape(item);
            });
        }
        // The fixed rows come after all shape rows, so adding a shape to SHAPES keeps them at the
        // bottom.
        continueTv = addRow(list, ResUtils.getStringFromTop(R.string.shape_continue_draw));
        continueTv.setOnClickListener(v -> {
            continueDraw = !continueDraw;
            // The row's selected state mirrors the flag before the listener hears the new value.
            continueTv.setSelected(continueDraw);
            if (listener != null) listener.onContinueDraw(continueDraw);
        });
        addRow(list, ResUtils.getStringFromTop(R.string.shape_delete_all)).setOnClickListener(v -> {
            if (listener != null) listener.onDeleteAll();
        });
        addRow(list, ResUtils.getStringFromTop(R.string.shape_exit)).setOnClickListener(v -> {
            // The menu hides itself before notifying, and the listener's onExit is the only signal
            // the host gets.
            setVisibility(GONE);
            if (listener != null) listener.onExit();
        });
    }

    /**
     * Adds a full-width, wrap-height centred row and returns it so the caller can attach its click
     * handler.
     */
    private TextView addRow(LinearLayout list, String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(UIUtil.dip2px(8), UIUtil.dip2px(10), UIUtil.dip2px(8), UIUtil.dip2px(10));
        list.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return tv;
    }

    public void setOnSelectShapeListener(OnSelectShapeListener listener) {
        this.listener = listener;
    }

    public boolean isContinueDraw() {
        return continueDraw;
    }

    public List<ShapeItem> getItems() {
        return items;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }
}
