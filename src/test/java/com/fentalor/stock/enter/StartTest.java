/*
 * Drives the app's two entry activities under Robolectric, with the stub server rule applied to
 * each test. One test builds the launcher, drains the main looper and checks that it neither
 * starts another activity nor finishes. The other builds the main screen, clicks three bottom
 * radio buttons in turn and reads which fragment the support fragment manager then reports as
 * visible.
 */
package com.fentalor.stock.enter;

import androidx.fragment.app.Fragment;

import com.fentalor.stock.R;
import com.fentalor.stock.module.information.fragment.NewsInformationFragment;
import com.fentalor.stock.module.quote.market.MarketContainerFragment;
import com.fentalor.stock.module.user.MineFragment;
import com.fentalor.stock.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher stays behind its signature check; the main screen switches its tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void launcherStopsBehindTheSignatureCheck() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Runs the tasks posted to the main looper first, so a delayed start or finish would
        // already have happened before the two checks.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void mainShowsTheChosenTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(showTab(main, R.id.radio_market) instanceof MarketContainerFragment);
        assertTrue(showTab(main, R.id.radio_info) instanceof NewsInformationFragment);
        assertTrue(showTab(main, R.id.radio_mine) instanceof MineFragment);
    }

    /**
     * Returns the first visible fragment in the manager's list, or null when none is visible; the
     * caller's instanceof test is false for null, so that case fails too.
     */
    private static Fragment showTab(MainActivity main, int radioId) {
        // A hidden radio button can still be clicked from code, so its visibility is asserted
        // before the click.
        assertTrue(main.findViewById(radioId).isShown());
        main.findViewById(radioId).performClick();
        // Drains the looper so the fragment transaction started by the click has run before
        // visibility is read.
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }
}
