package com.fentalor.stock.base;

import android.app.Activity;
import android.app.Instrumentation;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.test.platform.app.InstrumentationRegistry;

import com.fentalor.stock.common.secure.SecureManager;
import com.fentalor.stock.testing.StubServerRule;
import com.yx.basic.utils.SharedPrefsUtils;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

/**
 * The Application Robolectric creates in tests and ProgramStart (it picks "Test" + the manifest's
 * name): starts the stand-in server with fresh state and points the domains at it before
 * HKApplication.onCreate makes its start-time calls (those of a user who agreed to the privacy
 * terms on the launcher); after the test closes the screens the test left open and stops it.
 */
public class TestHKApplication extends HKApplication implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        StubServerRule.startServer();
        // Screens are started by name behind the launcher, whose privacy agreement is then saved.
        SharedPrefsUtils.getTools().saveBoolean("key_user_privacy_agreement_agree", true);
        // A new process: no trade unlock yet (SecureManager's mark, on the clock that starts again here, outlives a test).
        SecureManager.INSTANCE.clearTradeUnlock();
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        // Open screens keep polling; an answer that reaches the main looper while Robolectric sets
        // up the next test runs there before the app exists. They end as a closed app's do.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        List<Activity> live = getLiveActivityList();
        Collections.reverse(live);
        for (Activity activity : live) {
            if (!(activity instanceof LifecycleOwner)) {
                continue; // not a screen of the app
            }
            Lifecycle.State state = ((LifecycleOwner) activity).getLifecycle().getCurrentState();
            if (state.isAtLeast(Lifecycle.State.RESUMED)) {
                instrumentation.callActivityOnPause(activity);
            }
            if (state.isAtLeast(Lifecycle.State.STARTED)) {
                instrumentation.callActivityOnStop(activity);
            }
            if (state != Lifecycle.State.DESTROYED) {
                instrumentation.callActivityOnDestroy(activity);
            }
        }
        System.clearProperty("yx.env.base_url");
        StubServer.stop();
    }
}
