package com.fentalor.stock.testing;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.assertNotNull;

/** What a user sees and taps: shown views found by id or words, and waiting for the app's answers. */
public final class Views {
    private Views() {
    }

    /** Runs the main looper until done holds (10 s at most); returns whether it holds. */
    public static boolean waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return done.getAsBoolean();
    }

    /** The first shown view under root that matches; null if none. */
    public static View shown(View root, Predicate<View> match) {
        if (root == null || !root.isShown()) {
            return null;
        }
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown view of that id under root, waiting for it to appear; fails if it never does. */
    public static <T extends View> T shownId(View root, int id) {
        View[] found = new View[1];
        waitFor(() -> (found[0] = shown(root, v -> v.getId() == id)) != null);
        assertNotNull("no shown view " + root.getResources().getResourceEntryName(id), found[0]);
        @SuppressWarnings("unchecked") T view = (T) found[0];
        return view;
    }

    /** The shown text view under root whose words contain text; null if none. */
    public static TextView shownText(View root, String text) {
        return (TextView) shown(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text));
    }

    /** Taps the shown view (or its nearest clickable parent) that carries the words, waiting for it. */
    public static void tap(View root, String text) {
        View[] found = new View[1];
        waitFor(() -> (found[0] = shownText(root, text)) != null);
        assertNotNull("nothing shown says " + text, found[0]);
        View view = found[0];
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The window of the dialog last shown, or of the activity when no dialog shows. */
    public static View top(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /** A shown dialog whose words contain text; null if none. */
    public static Dialog dialogSaying(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && shownText(dialog.getWindow().getDecorView(), text) != null) {
                return dialog;
            }
        }
        return null;
    }
}
