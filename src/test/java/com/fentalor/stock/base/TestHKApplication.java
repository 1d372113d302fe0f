package com.fentalor.stock.base;

import com.fentalor.stock.common.secure.SecureManager;
import com.fentalor.stock.testing.StubServerRule;
import com.yx.basic.utils.SharedPrefsUtils;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

import stubserver.StubServer;

/**
 * The Application Robolectric creates in tests and ProgramStart (it picks "Test" + the manifest's
 * name): starts the stand-in server with fresh state and points the domains at it before
 * HKApplication.onCreate makes its start-time calls (those of a user who agreed to the privacy
 * terms on the launcher); stops it after the test.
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
        System.clearProperty("yx.env.base_url");
        StubServer.stop();
    }
}
