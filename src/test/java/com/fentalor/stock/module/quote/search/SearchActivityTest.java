/*
 * Robolectric tests drive the stock search screens against the stub server rule. Each test builds
 * an activity with `Robolectric.buildActivity(...).setup()` and types into its search field. It
 * then pumps the main looper until results arrive, because they come back asynchronously. The
 * first two tests check that a typed keyword or code fills the result list and that tapping a row
 * starts `StockDetailActivity` with market and code extras. The third checks that a like tapped
 * during a re-login's watch-list fetch is still in the watch list afterwards.
 */
package com.fentalor.stock.module.quote.search;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.testing.SignedIn;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.Views;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.optstock.api.OptStockLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static com.fentalor.stock.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stock search job: a typed keyword lists the server's matching stocks; tapping one opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * JUnit applies this rule around every test method in the class.
     */
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void keywordListsMatchingStocksAndTapOpensTheDetail() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)).setup().get();
        // The hint is asserted before typing, because typed text would hide it.
        assertEquals("Code, name or keyword", ((EditText) search.findViewById(R.id.search_key_et)).getHint().toString());
        ((EditText) search.findViewById(R.id.search_key_et)).setText("harbour");
        RecyclerView results = search.findViewById(R.id.recycler_view);
        long end = System.currentTimeMillis() + 30_000;
        // Rows appear only after the server's answer is posted to the main thread. Each pass
        // advances the main looper 20 ms and sleeps 10 ms of real time so background work can
        // deliver. The loop stops at the first child view or after 30 s; the assertion that
        // follows reports a timeout.
        while (results.getChildCount() == 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // The keyword "harbour" must match exactly one stock.
        assertEquals(1, results.getAdapter().getItemCount());
        View row = results.getChildAt(0);
        assertEquals("Harbour Tech", ((TextView) row.findViewById(R.id.tv_stock_name)).getText().toString());
        // The row shows the code with its ".HK" suffix, while the extras below carry it split into
        // market "hk" and code "08801".
        assertEquals("08801.HK", ((TextView) row.findViewById(R.id.tv_stock_code)).getText().toString());

        row.performClick();
        // Robolectric records the started intent instead of launching it, so the next started
        // activity is the one the row tap opened.
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(StockDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("hk", opened.getStringExtra("KEY_MARKET"));
        assertEquals("08801", opened.getStringExtra("KEY_CODE"));
        // Once a search has run, the after-search layout is visible.
        assertTrue(search.findViewById(R.id.layout_after_search).isShown());
    }

    /** The stand-in's warrants are searched too: the search box lists a warrant by its code and opens it, the watch list's search by its name. */
    @Test
    public void warrantCodeOrNameListsTheWarrant() {
        Application app = RuntimeEnvironment.getApplication();
        SearchAllActivity all = Robolectric.buildActivity(SearchAllActivity.class, new Intent(app, SearchAllActivity.class)).setup().get();
        ((EditText) all.findViewById(R.id.et_search)).setText("12020");
        // This taps the result labelled "12020.HK". The search field's text produces that result
        // without an explicit looper loop here.
        Views.tap(all.getWindow().getDecorView(), "12020.HK");
        Intent opened = shadowOf(all).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("12020", opened.getStringExtra("KEY_CODE"));
        // A fresh `SearchActivity` checks the same warrant through the other search path, matched
        // by the text "HHARB".
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)).setup().get();
        ((EditText) search.findViewById(R.id.search_key_et)).setText("HHARB");
        // `Views.waitFor` returns whether the condition held, so its result is asserted.
        assertTrue(Views.waitFor(() -> Views.shownText(search.getWindow().getDecorView(), "12020.HK") != null));
    }

    /** A stock added on the search screen right after login, while the login's fetch of the watch list is under way, stays. */
    @Test
    public void stockAddedRightAfterLoginStays() throws Throwable {
        SignedIn.user("13800001724", null);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        ((EditText) search.findViewById(R.id.search_key_et)).setText("pearl");
        // The like button is looked up before the re-login, while the "pearl" result is shown.
        View like = Views.shownId(search.getWindow().getDecorView(), R.id.iv_like);
        // The request count is captured before the re-login, so any growth comes from the login's
        // fetch.
        int asked = StubServer.requests("optstock/groups");
        SignedIn.again("13800001724");
        // The login's fetch has reached the server; its answer (the list without the stock) comes after the tap.
        for (long end = System.currentTimeMillis() + 30_000; StubServer.requests("optstock/groups") == asked && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
        }
        like.performClick();
        // A fresh groups request is awaited so the check below sees the list after the login's
        // answer has been applied.
        await(new OptStockLoader().getGroups());
        // The watch-list key joins market and code, so "hk08802" stands for market "hk" and code
        // "08802".
        assertTrue(SingleManager.getOptStockManager().isOptStock("hk08802"));
    }
}
