/*
 * A Robolectric test signs a user in and turns auto lock on, then stops the main screen and moves
 * the clock forward 31 minutes before bringing it back. It then expects LockActivity and unlocks
 * it through the password dialog, typed as dots.
 */
package com.fentalor.stock.module.user;

import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.common.secure.SecureManager;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.testing.SignedIn;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static com.fentalor.stock.module.user.SecuritiesAccountLoginTest.decor;
import static org.junit.Assert.assertTrue;

/** Auto lock: back from the background after the lock time, the app locks; the login password unlocks it. */
@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void lockScreenIsUnlockedWithTheLoginPassword() throws Throwable {
        // The user must be signed in, or there is nothing to lock.
        SignedIn.user("13800000081", "135790");
        SecureManager.INSTANCE.setLockEnabled(true); // the auto-lock switch of account security
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing and stopping the main screen puts the app in the background as the lock sees it.
        main.pause().stop();
        // The clock moves forward while the app is stopped, so the time spent away is 31 minutes.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        // Returning through restart, start and resume is what starts LockActivity.
        main.restart().start().resume();
        LockActivity lock = Views.next(LockActivity.class);
        Views.tap(decor(lock), R.id.password_btn);
        View dialog = Views.window(lock.getString(R.string.input_login_password));
        // The login password in the secret-<phone> form the other tests use for users made by
        // SignedIn.user.
        Views.type(dialog, R.id.password_et, "secret-13800000081");
        assertTrue("the password shows as dots", Views.masked(dialog, R.id.password_et));
        Views.tap(dialog, lock.getString(R.string.confirm));
        assertTrue(Views.waitFor(lock::isFinishing));
    }
}
