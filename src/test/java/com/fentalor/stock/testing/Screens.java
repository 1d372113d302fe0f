package com.fentalor.stock.testing;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding views by text or class, waiting for the looper, and following a screen to the next one it starts. */
public final class Screens {
    private Screens() {
    }

    /** Runs the main looper until done holds (30 s at most), then asserts it. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor("", done);
    }

    /** As waitFor, naming what was awaited when it fails. */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** The shown views under root, depth first. */
    public static List<View> all(View root) {
        List<View> out = new ArrayList<>();
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return out;
        }
        out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /** The first shown text view under root whose text is text, or null. */
    public static TextView text(View root, String text) {
        for (View v : all(root)) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return (TextView) v;
            }
        }
        return null;
    }

    /** Taps the view the user would tap to hit text under root: the text or its nearest clickable parent. */
    public static void tap(View root, String text) {
        View v = text(root, text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Whether a shown text view under root contains text. */
    public static boolean shows(View root, String text) {
        for (View v : all(root)) {
            if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether root shows text; if not, scrolls its first vertical list on by a screenful (back to
     * the top at its end), so that repeated calls look through the whole list.
     */
    public static boolean showsScrolling(View root, String text) {
        if (shows(root, text)) {
            return true;
        }
        for (View v : all(root)) {
            if (v instanceof RecyclerView && ((RecyclerView) v).getLayoutManager() != null
                    && ((RecyclerView) v).getLayoutManager().canScrollVertically()) {
                if (v.canScrollVertically(1)) {
                    v.scrollBy(0, v.getHeight() / 2);
                } else {
                    ((RecyclerView) v).scrollToPosition(0);
                }
                return false;
            }
        }
        return false;
    }

    /** The root views of every window shown: activities, dialogs and popups, the latest last. */
    public static List<View> windows() {
        return WindowManagerGlobal.getInstance().getWindowViews();
    }

    /** The latest window showing text, or null. */
    public static View windowShowing(String text) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (shows(roots.get(i), text)) {
                return roots.get(i);
            }
        }
        return null;
    }

    /** The rows of the shown lists under root. */
    public static int rows(View root) {
        int n = 0;
        for (View v : all(root)) {
            if (v instanceof RecyclerView && v.getHeight() > 0) {
                n += ((RecyclerView) v).getChildCount();
            }
        }
        return n;
    }

    /** Starts the screen that from starts next (after tapping what) and waits until it lists rows; returns it. */
    public static Activity opensWithRows(String what, Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(what + " opened nothing", () -> next[0] != null || (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        Activity screen = Robolectric.buildActivity(activityClass(next[0]), next[0]).setup().get();
        waitFor(what + ": no rows in " + screen.getClass().getSimpleName(), () -> rows(screen.getWindow().getDecorView()) > 0);
        return screen;
    }

    /** The screen that from started last, which must be of the type, set up from its intent. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
