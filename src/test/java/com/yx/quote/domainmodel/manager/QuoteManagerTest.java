/*
 * Asks QuoteManager for realtime quotes of two stocks, one hk and one us, through the shared
 * manager that QuoteModelHelper.init sets up, and checks the finished stream succeeded and carries
 * one quote per stock. The first quote must belong to the first requested stock.
 */
package com.yx.quote.domainmodel.manager;

import com.fentalor.stock.testing.StubServerRule;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.quote.conduct.http.api.StockID;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.fentalor.stock.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Quote job: a realtime request through QuoteManager reaches the quote domain and fills the stream. */
@RunWith(RobolectricTestRunner.class)
public class QuoteManagerTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void realtimeStreamCarriesEachStocksQuote() throws Throwable {
        // Sets up the manager that getQuoteManager returns.
        QuoteModelHelper.init();
        RealtimeStream stream = QuoteManager.buildRealtimeStream(
                Arrays.asList(new StockID("hk", "08801"), new StockID("us", "ACME")), 0, 1);
        RealtimeStream done = await(QuoteModelHelper.getQuoteManager().requestStream(stream).toObservable());
        assertTrue(done.isSuccessed());
        assertEquals(2, done.getInfos().size());
        // Index 0 is taken as the hk stock, so the quotes are expected in request order.
        QuoteInfo hk = done.getInfos().get(0);
        assertNotNull(hk.getStock());
        assertEquals("08801", hk.getStock().getSymbol());
    }
}
