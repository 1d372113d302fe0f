package com.fentalor.stock.testing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.method.TransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.GridPasswordView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What a user sees and taps: shown views found by id or words, and waiting for the app's answers. */
public final class Views {
    private Views() {
    }

    /** Runs the main looper until done holds (30 s at most); returns whether it holds. */
    public static boolean waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30_000;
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

    /** The window of the last dialog still showing, or of the activity when none shows. */
    public static View top(Activity activity) {
        java.util.List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i).getWindow().getDecorView();
            }
        }
        return activity.getWindow().getDecorView();
    }

    /** The latest window (activity, dialog or popup) that shows the words, waiting for it. */
    public static View window(String text) {
        View[] root = new View[1];
        waitFor(() -> (root[0] = Screens.windowShowing(text)) != null);
        assertNotNull("no window shows " + text, root[0]);
        return root[0];
    }

    /** Taps the words in the latest window that shows them (a dialog's button, say). */
    public static void tapShown(String text) {
        tap(window(text), text);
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

    /** A shown dialog that shows a view of that id; null if none. */
    public static Dialog dialogWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && shown(dialog.getWindow().getDecorView(), v -> v.getId() == id) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** Types into the shown input of that id (an AuthInputView, GridPasswordView or EditText). */
    public static void type(View root, int id, String text) {
        View view = shownId(root, id);
        if (view instanceof AuthInputView) {
            ((AuthInputView) view).getEditText().setText(text);
        } else if (view instanceof GridPasswordView) {
            ((GridPasswordView) view).setPassword(text);
        } else {
            ((EditText) view).setText(text);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Whether the shown input of that id (an AuthInputView or EditText) shows dots in place of what was typed. */
    public static boolean masked(View root, int id) {
        View view = shownId(root, id);
        EditText field = view instanceof AuthInputView ? ((AuthInputView) view).getEditText() : (EditText) view;
        TransformationMethod shown = field.getTransformationMethod();
        return field.length() > 0 && shown != null && shown.getTransformation(field.getText(), field).toString().matches("\u2022+");
    }

    /** Taps the shown view of that id. */
    public static void tap(View root, int id) {
        shownId(root, id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The screen the app started next (waiting for it), created and shown as the system would. */
    public static <T extends Activity> T next(Class<T> screen) {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started, expected " + screen.getSimpleName(), started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Once the screen finishes, hands its result to the one that started it, as the system does. */
    public static void back(Activity caller, Activity screen) {
        waitFor(screen::isFinishing);
        assertEquals(true, screen.isFinishing());
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** The view of the activity's fragment of that class that the user sees (the current page). */
    public static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        View[] page = new View[1];
        waitFor(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.isResumed() && fragment.getView() != null) {
                    page[0] = fragment.getView();
                }
            }
            return page[0] != null;
        });
        assertNotNull("no page " + type.getSimpleName(), page[0]);
        return page[0];
    }
}
