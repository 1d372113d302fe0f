/*
 * The test opens a stock detail (hk 08801) and an option chain (us ACME) for a signed-in user and
 * runs the main looper for 3 s. It then counts requests to the quote data service over the next 6
 * s. The test passes only if both screens have made their own requests and fewer than 100 quote
 * calls occurred in that window. Both phases rely on the shared `run` helper, which advances the
 * looper in real time.
 */
package com.fentalor.stock.module.quote.stockquote;

import android.app.Application;
import android.content.Intent;

import com.fentalor.stock.module.option.OptionChainActivity;
import com.fentalor.stock.testing.SignedIn;
import com.fentalor.stock.testing.StubServerRule;
import com.yx.basic.common.SingleManager;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quote refresh job: an open stock detail and option chain ask for their quotes every few seconds, not milliseconds. */
@RunWith(RobolectricTestRunner.class)
public class QuoteWatchTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void openScreensPollAtTheirIntervals() throws Throwable {
        SignedIn.user("13800000112", null);
        SingleManager.getUserInfo().setExtendStatus(2);

        Application app = RuntimeEnvironment.getApplication();
        StockDetailActivity.startActivity(app, "hk", "08801");
        Robolectric.buildActivity(StockDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Robolectric.buildActivity(OptionChainActivity.class, new Intent(app, OptionChainActivity.class)
                .putExtra("key_stock", Stock.newStock("us", "ACME"))).setup();
        // The first 3 s let the initial loads settle, so the count taken next measures only
        // repeated polling.
        run(3000);
        int before = StubServer.requests("/quotes-dataservice-app/");
        run(6000);
        int grown = StubServer.requests("/quotes-dataservice-app/") - before;
        assertTrue(StubServer.requests("capflow") > 0 && StubServer.requests("optionchain") > 0);
        // A limit of 100 calls in 6 s is about 16 per second. Polling every few seconds stays far
        // below it, while polling every few milliseconds would exceed it.
        assertTrue("quote calls in 6 s: " + grown, grown < 100);
    }

    /**
     * The duration is measured on the wall clock, so each call really lasts `millis`. Each pass
     * advances the main looper 16 ms (about one frame) and sleeps 10 ms so network threads can
     * post their results.
     */
    private static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
