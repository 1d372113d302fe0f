package com.fentalor.stock.module.quote.stockquote.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.zaldavex.draw.DrawConfig;

/**
 * The drawing tools bar of the landscape chart: line style, colour, magnet, text, lock and delete
 * for the shape being drawn or selected. A handle lets the bar be dragged.
 */
public class DrawToolsLayout extends LinearLayout {
    /** What the user picked on the bar; each call carries the changed config. */
    public interface ToolsSelectListener {
        void onLineStyleSelect(DrawConfig drawConfig);

        void onColorSelect(DrawConfig drawConfig);

        void onDelete();

        void onMagnet(DrawConfig drawConfig);

        void onEditText();

        void onLock(DrawConfig drawConfig);
    }

    /** The draw type of text shapes, the only ones whose text can be edited. */
    public static final int DRAW_TYPE_TEXT = 7;
    private static final int[] COLORS = {0xFFFF9800, 0xFF2196F3, 0xFFF44336, 0xFF4CAF50, 0xFFFFFFFF};

    private final ImageView dragIv;
    private final TextView lineStyleTv;
    private final View colorView;
    private final TextView magnetTv;
    private final TextView textTv;
    private final TextView lockTv;
    private final TextView deleteTv;
    private DrawConfig drawConfig;
    private int drawType = -1;
    private ToolsSelectListener listener;

    public DrawToolsLayout(Context context) {
        this(context, null);
    }

    public DrawToolsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_draw_tools, this, true);
        dragIv = findViewById(R.id.iv_draw_drag);
        lineStyleTv = findViewById(R.id.tv_draw_line_style);
        colorView = findViewById(R.id.v_draw_color);
        magnetTv = findViewById(R.id.tv_draw_magnet);
        textTv = findViewById(R.id.tv_draw_text);
        lockTv = findViewById(R.id.tv_draw_lock);
        deleteTv = findViewById(R.id.tv_draw_delete);
        lineStyleTv.setOnClickListener(this::onLineStyleClick);
        colorView.setOnClickListener(this::onColorClick);
        magnetTv.setOnClickListener(this::onMagnetClick);
        textTv.setOnClickListener(this::onTextClick);
        lockTv.setOnClickListener(this::onLockClick);
        deleteTv.setOnClickListener(this::onDeleteClick);
        reset();
    }

    public void setOnToolsSelectListener(ToolsSelectListener listener) {
        this.listener = listener;
    }

    public View getDragIv() {
        return dragIv;
    }

    public DrawConfig getDrawConfig() {
        return drawConfig;
    }

    /** A fresh config for the next shape; lock and delete wait until a shape is done. */
    public void reset() {
        drawType = -1;
        updateDrawConfig(new DrawConfig(), drawType);
        enableLockDelete(false);
    }

    /** Shows (and from now on edits) this config, the one of a shape of this draw type. */
    public void updateDrawConfig(DrawConfig config, int drawType) {
        this.drawConfig = config == null ? new DrawConfig() : config;
        this.drawType = drawType;
        lineStyleTv.setText(drawConfig.getLineStyle() == DrawConfig.LINE_DASH
                ? R.string.draw_tool_line_dash : R.string.draw_tool_line_solid);
        colorView.setBackgroundColor(drawConfig.getColor());
        magnetTv.setSelected(drawConfig.isMagnet());
        lockTv.setSelected(drawConfig.isLock());
        textTv.setVisibility(drawType == DRAW_TYPE_TEXT ? VISIBLE : GONE);
    }

    public void enableLockDelete(boolean enable) {
        lockTv.setEnabled(enable);
        deleteTv.setEnabled(enable);
        lockTv.setAlpha(enable ? 1f : 0.4f);
        deleteTv.setAlpha(enable ? 1f : 0.4f);
    }

    private void onLineStyleClick(View v) {
        drawConfig.setLineStyle(drawConfig.getLineStyle() == DrawConfig.LINE_DASH ? DrawConfig.LINE_SOLID : DrawConfig.LINE_DASH);
        updateDrawConfig(drawConfig, drawType);
        if (listener != null) listener.onLineStyleSelect(drawConfig);
    }

    private void onColorClick(View v) {
        // The colours go round in order, starting after the current one.
        int next = 0;
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == drawConfig.getColor()) {
                next = (i + 1) % COLORS.length;
            }
        }
        drawConfig.setColor(COLORS[next]);
        updateDrawConfig(drawConfig, drawType);
        if (listener != null) listener.onColorSelect(drawConfig);
    }

    private void onMagnetClick(View v) {
        drawConfig.setMagnet(!drawConfig.isMagnet());
        updateDrawConfig(drawConfig, drawType);
        if (listener != null) listener.onMagnet(drawConfig);
    }

    private void onTextClick(View v) {
        if (listener != null) listener.onEditText();
    }

    private void onLockClick(View v) {
        drawConfig.setLock(!drawConfig.isLock());
        updateDrawConfig(drawConfig, drawType);
        if (listener != null) listener.onLock(drawConfig);
    }

    private void onDeleteClick(View v) {
        if (listener != null) listener.onDelete();
    }
}
