/*
 * The static current field holds the only live dialog. create hides the old one, builds a Dialog
 * from dialog_loading, sets its text and shows it. hide clears current, drops any pending timeout
 * and dismisses the dialog. setStyle can then change the text or indicator, and an Options style
 * adds a main-thread timeout.
 */
package com.fentalor.stock.utils.tip;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalor.stock.R;

/**
 * The app's loading indicator: one at a time, created and shown by create(), closed by hide().
 */
public class LoadingDialog {

    /**
     * The dialog now showing; a timeout acts only while its own dialog is still this one.
     */
    private static LoadingDialog current;
    /**
     * Uses the main looper so timeouts run on the UI thread; hide() empties its queue.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final Dialog dialog;

    /** What the loading dialog shows. */
    public interface Style {
        default void init(Activity activity) {
        }

        default CharSequence getContent() {
            return null;
        }

        /** Animated drawable resource for the indicator; 0 keeps the default. */
        default int getAnimation() {
            return 0;
        }
    }

    /** A style with a time limit: after getTimeout() ms the dialog closes and onTimeout runs. */
    public interface Options extends Style {
        void onTimeout(Activity activity);

        Style getStyle();

        long getTimeout();
    }

    public static class DefaultStyle implements Style {
        private CharSequence content;

        @Override
        public void init(Activity activity) {
            // The text is read only here, so getContent returns null until init runs.
            content = activity.getString(R.string.waitting);
        }

        @Override
        public CharSequence getContent() {
            return content;
        }
    }

    private LoadingDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity, R.style.YXDialogStyle);
        dialog.setContentView(R.layout.dialog_loading);
    }

    public static LoadingDialog create(Activity activity, CharSequence text, boolean cancelable) {
        // Closes the previous dialog even when no new one is made because the activity is
        // finishing.
        hide();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.dialog.setCancelable(cancelable);
        dialog.dialog.setCanceledOnTouchOutside(cancelable);
        dialog.applyStyle(text, 0);
        current = dialog;
        dialog.dialog.show();
        return dialog;
    }

    public static void hide() {
        LoadingDialog loading = current;
        // Cleared before dismissing, so create can immediately install a new dialog.
        current = null;
        if (loading != null) {
            loading.handler.removeCallbacksAndMessages(null);
            // Skips dismiss once the activity is finishing or the dialog is already closed.
            if (loading.dialog.isShowing() && !loading.activity.isFinishing()) {
                loading.dialog.dismiss();
            }
        }
    }

    public void applyStyle(CharSequence content, int animation) {
        TextView textView = dialog.findViewById(R.id.loading_text);
        if (content != null) {
            textView.setText(content);
        }
        // Follows the text actually shown: null content keeps the old text, and an empty result
        // hides the view.
        textView.setVisibility(TextUtils.isEmpty(textView.getText()) ? View.GONE : View.VISIBLE);
        if (animation != 0) {
            ImageView imageView = dialog.findViewById(R.id.loading_image);
            imageView.setImageResource(animation);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    public void setStyle(Style style) {
        if (style instanceof Options) {
            Options options = (Options) style;
            // Only the inner style's content and animation are used; the Options object's own
            // getContent and getAnimation are ignored.
            Style inner = options.getStyle();
            if (inner != null) {
                inner.init(activity);
                applyStyle(inner.getContent(), inner.getAnimation());
            }
            // A timeout of 0 or less posts nothing. A timeout of 5000 closes the dialog after five
            // seconds unless hide() or another create() came first.
            if (options.getTimeout() > 0) {
                handler.postDelayed(() -> {
                    // Hides before onTimeout, so the callback sees no current dialog.
                    if (current == this) {
                        hide();
                        options.onTimeout(activity);
                    }
                }, options.getTimeout());
            }
        } else if (style != null) {
            applyStyle(style.getContent(), style.getAnimation());
        }
    }
}
