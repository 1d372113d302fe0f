package com.fentalor.stock.testing;

import com.yx.basic.model.setting.GlobalSettingManager;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.rxjava3.core.Observable;
import stubserver.StubServer;

/**
 * The stand-in server on loopback, with the app's domains pointed at it (Environment's setting).
 * Under Robolectric the test Application (TestHKApplication) has already started it, with fresh
 * state, before the app's start-time calls; otherwise this starts it.
 */
public class StubServerRule extends ExternalResource {

    /** Starts the server with fresh state on a free port and points the app's domains at it. */
    public static void startServer() {
        try {
            String keys = System.getProperty("fentalor.safety.keys");
            if (keys != null && !Files.exists(Path.of(keys))) {
                StubServer.writeKeys(Path.of(keys));
            }
            StubServer.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("yx.env.base_url", StubServer.baseUrl());
        // The app's setting outlives a test (its web pages' domain): it takes this server's port too.
        GlobalSettingManager.get().loadSettingDefault();
    }

    @Override
    protected void before() {
        if (StubServer.baseUrl() == null) {
            startServer();
        }
    }

    @Override
    protected void after() {
        System.clearProperty("yx.env.base_url");
        StubServer.stop();
    }

    /** Subscribes and runs the main looper until the first item or error arrives (30 s at most). */
    public static <T> T await(Observable<T> observable) throws Throwable {
        AtomicReference<T> item = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        observable.take(1).subscribe(item::set, error::set);
        long end = System.currentTimeMillis() + 30_000;
        while (item.get() == null && error.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        if (error.get() != null) {
            throw error.get();
        }
        if (item.get() == null) {
            throw new AssertionError("no answer within 30 s");
        }
        return item.get();
    }
}
