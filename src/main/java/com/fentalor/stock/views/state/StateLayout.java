/*
 * Overlays the layout's own children with one status view at a time. The four status views are
 * inflated once in the constructor and added as children only when first shown. show() removes the
 * other status views, hides every remaining child and makes the chosen one visible, while a null
 * state (success) brings the original children back. A tap on the error or timeout view switches
 * to loading and then calls the reload listener.
 */
package com.fentalor.stock.views.state;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalor.stock.R;

/**
 * Wraps a content view and shows one of its states over it: loading, empty, error or timeout
 * (error and timeout offer a tap to reload), or success, which shows the content itself.
 */
public class StateLayout extends FrameLayout {

    public interface ReloadListener {
        void onReload();
    }

    public enum StateStyle {
        DARK, LIGHT
    }

    public enum StateGravity {
        CENTER, TOP
    }

    private final View loadingView;
    private View emptyView;
    private final View errorView;
    private final View timeoutView;
    private ReloadListener reloadListener;
    /**
     * Height and gravity are used only when a status view is first added; a view already attached
     * keeps the layout params it was added with.
     */
    private int stateHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    private int stateGravity = Gravity.CENTER;

    public StateLayout(Context context) {
        this(context, null);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        loadingView = inflater.inflate(R.layout.layout_state_loading, this, false);
        emptyView = inflater.inflate(R.layout.layout_state_empty, this, false);
        errorView = inflater.inflate(R.layout.layout_state_error, this, false);
        // The timeout view reuses the error layout, so it has the same tv_error and iv_error
        // children; only its text differs.
        timeoutView = inflater.inflate(R.layout.layout_state_error, this, false);
        ((TextView) timeoutView.findViewById(R.id.tv_error)).setText(R.string.network_error_try_again);
        errorView.setOnClickListener(v -> reload());
        timeoutView.setOnClickListener(v -> reload());
    }

    private void reload() {
        // Does nothing without a listener; otherwise it shows the loading view before calling the
        // listener, so the tapped view is replaced at once.
        if (reloadListener != null) {
            showLoadingView();
            reloadListener.onReload();
        }
    }

    public void setOnReloadListener(ReloadListener listener) {
        this.reloadListener = listener;
    }

    private void show(View state) {
        View[] states = {loadingView, emptyView, errorView, timeoutView};
        for (View view : states) {
            // Detaches every other status view, so at most one status view is a child at a time.
            if (view != state && view.getParent() == this) {
                removeView(view);
            }
        }
        // After the removals the only children left are the caller's content and possibly the
        // chosen state, which this loop also hides before it is made visible below.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(state == null ? VISIBLE : GONE);
        }
        if (state != null) {
            // Added on first use, on top of the content since it is appended last, with the height
            // and gravity in effect at that moment.
            if (state.getParent() != this) {
                addView(state, new LayoutParams(LayoutParams.MATCH_PARENT, stateHeight, stateGravity));
            }
            state.setVisibility(VISIBLE);
        }
    }

    public void showLoadingView() {
        show(loadingView);
    }

    public void showEmptyView() {
        show(emptyView);
    }

    public void showErrorView() {
        show(errorView);
    }

    public void showTimeoutView() {
        show(timeoutView);
    }

    public void showSuccessView() {
        show(null);
    }

    public View getEmptyView() {
        return emptyView;
    }

    /** Shows the given view instead of the default empty view. */
    public void setEmptyView(View view) {
        // The old view is detached so the next showEmptyView adds the new one; getEmptyTextView
        // and setEmptySrc then look up their children in the new view.
        if (emptyView.getParent() == this) {
            removeView(emptyView);
        }
        emptyView = view;
    }

    /** The error view; a tap on it reloads unless the caller sets its own click listener. */
    public View getErrorRefreshView() {
        return errorView;
    }

    /** The view shown on a timeout; a tap on it reloads. */
    public View getTimeoutView() {
        return timeoutView;
    }

    public void setErrorSrc(int resId) {
        // Error and timeout share one layout, so the image is set and made visible in both.
        for (View view : new View[]{errorView, timeoutView}) {
            ImageView image = view.findViewById(R.id.iv_error);
            image.setImageResource(resId);
            image.setVisibility(VISIBLE);
        }
    }

    public TextView getEmptyTextView() {
        return emptyView.findViewById(R.id.tv_empty);
    }

    public void setEmptyText(int resId) {
        getEmptyTextView().setText(resId);
    }

    public void setEmptyText(String text) {
        getEmptyTextView().setText(text);
    }

    public void setEmptySrc(int resId) {
        ((ImageView) emptyView.findViewById(R.id.iv_empty)).setImageResource(resId);
    }

    public void setErrorText(int resId) {
        ((TextView) errorView.findViewById(R.id.tv_error)).setText(resId);
    }

    public void setTimeoutText(int resId) {
        ((TextView) timeoutView.findViewById(R.id.tv_error)).setText(resId);
    }

    /** Height of the state views; MATCH_PARENT (the default) fills the layout. */
    public void setStateHeight(int height) {
        stateHeight = height;
    }

    public void setStateGravity(StateGravity gravity) {
        // TOP places the view at the top, centred across; any other value, null included, centres
        // it.
        stateGravity = gravity == StateGravity.TOP ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.CENTER;
    }

    public void setStateStyle(StateStyle style) {
        // LIGHT picks one text colour and every other value, null included, picks the other; it
        // goes to the empty, error and timeout texts.
        int color = style == StateStyle.LIGHT ? Color.parseColor("#999999") : Color.parseColor("#666666");
        getEmptyTextView().setTextColor(color);
        ((TextView) errorView.findViewById(R.id.tv_error)).setTextColor(color);
        ((TextView) timeoutView.findViewById(R.id.tv_error)).setTextColor(color);
    }
}
