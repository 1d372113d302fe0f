package com.yx.basic.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;

/**
 * Draws views into bitmaps and keeps the last snapshot for sharing.
 */
public class SnapshotTools {

    private Bitmap snapshot;

    public Bitmap getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(Bitmap bitmap) {
        if (snapshot != null && snapshot != bitmap && !snapshot.isRecycled()) {
            snapshot.recycle();
        }
        snapshot = bitmap;
    }

    public void releaseBitmap() {
        setSnapshot(null);
    }

    /** The view as drawn now, or null when it is missing or has no size. */
    public Bitmap snapshot(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /** Draws the whole page of the web view into the kept snapshot. */
    public boolean snapshotWebView(WebView webView) {
        if (webView == null) {
            return false;
        }
        int width = webView.getWidth();
        int height = (int) (webView.getContentHeight() * webView.getResources().getDisplayMetrics().density);
        if (height <= 0) {
            height = webView.getHeight();
        }
        if (width <= 0 || height <= 0) {
            return false;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            webView.draw(canvas);
            setSnapshot(bitmap);
            return true;
        } catch (OutOfMemoryError e) {
            return false;
        }
    }

    /** top above bottom in one bitmap as wide as the wider one. */
    public Bitmap concatBitmapVertical(Bitmap top, Bitmap bottom) {
        if (top == null) {
            return bottom;
        }
        if (bottom == null) {
            return top;
        }
        Bitmap result = Bitmap.createBitmap(Math.max(top.getWidth(), bottom.getWidth()),
                top.getHeight() + bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(top, 0, 0, null);
        canvas.drawBitmap(bottom, 0, top.getHeight(), null);
        return result;
    }
}
