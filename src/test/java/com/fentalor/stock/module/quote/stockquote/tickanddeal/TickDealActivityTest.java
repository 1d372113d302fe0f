package com.fentalor.stock.module.quote.stockquote.tickanddeal;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.testing.SignedIn;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.Views;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Tick-and-deal job: the quote tab's tick list opens the ticks page (from quote level 2), which lists the stock's ticks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TickDealActivityTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void tickListOpensTheTicksForAUserGivenLevelTwo() throws Throwable {
        // Level 1 (the stand-in's for every user) ignores the tap: the test gives the level itself.
        SignedIn.user("13800002405", null);
        SignedIn.quoteLevel("13800002405", "hk", 2);
        Application app = RuntimeEnvironment.getApplication();
        StockDetailActivity.startActivity(app, "hk", "08801");
        StockDetailActivity detail = Views.next(StockDetailActivity.class);
        ViewGroup ticks = Views.shownId(detail.getWindow().getDecorView(), R.id.tick_layout);
        assertTrue(Views.waitFor(() -> ticks.getChildCount() > 0));
        ticks.performClick();
        TickDealActivity deal = Views.next(TickDealActivity.class);
        RecyclerView list = Views.shownId(deal.getWindow().getDecorView(), R.id.recycler_view);
        assertTrue(Views.waitFor(() -> list.getChildCount() > 0));
    }

    /**
     * The deal statistics tab: the stand-in's ticks are each a buy or a sell, so Neutral (what neither took) is 0; the
     * day's ticks total the volume and turnover the detail quotes.
     */
    @Test
    public void statisticsShowNeutralAsWhatNeitherSideTookAndTheDaysTotals() throws Throwable {
        SignedIn.user("13800003101", null);
        SignedIn.quoteLevel("13800003101", "hk", 2);
        StockDetailActivity.startActivity(RuntimeEnvironment.getApplication(), "hk", "08801");
        StockDetailActivity detail = Views.next(StockDetailActivity.class);
        ViewGroup ticks = Views.shownId(detail.getWindow().getDecorView(), R.id.tick_layout);
        assertTrue(Views.waitFor(() -> ticks.getChildCount() > 0));
        String[] quoted = {pankou(detail, R.string.pankou_volume), pankou(detail, R.string.pankou_turnover)};
        ticks.performClick();
        TickDealActivity deal = Views.next(TickDealActivity.class);
        // The pager's second page loads with the screen; Robolectric never ends the pager's smooth scroll
        // (its page then drops updates), so the counts are awaited before the tab is tapped.
        TextView neutral = Views.shownId(deal.getWindow().getDecorView(), R.id.tv_both_count);
        assertTrue(Views.waitFor(() -> neutral.getText().length() > 0));
        Views.tap(deal.getWindow().getDecorView(), R.id.rb_deal);
        assertEquals("0", neutral.getText().toString());
        int[] totals = {R.id.tv_total_volume, R.id.tv_total_turnover};
        for (int i = 0; i < 2; i++) {
            // Both in short form (6.80M, 6.8M): equal to a tenth of their unit.
            double unit = number(quoted[i].replaceAll("[\\d.]+", "1"));
            assertEquals(number(quoted[i]), number(((TextView) deal.findViewById(totals[i])).getText().toString()), unit * 0.06);
        }
    }

    /** The value of the detail's quote field of that name. */
    private static String pankou(StockDetailActivity detail, int name) {
        View label = Views.shown(detail.getWindow().getDecorView(), v -> v.getId() == R.id.tv_name && ((TextView) v).getText().toString().equals(detail.getString(name)));
        return ((TextView) ((View) label.getParent()).findViewById(R.id.tv_value)).getText().toString();
    }

    private static double number(String text) {
        double scale = text.endsWith("B") ? 1e9 : text.endsWith("M") ? 1e6 : text.toLowerCase().endsWith("k") ? 1e3 : 1;
        return Double.parseDouble(text.replaceAll("[^\\d.]", "")) * scale;
    }

    /** The US exchange statistics (TickDealActivity started by name on its deal tab): venue rows under their headings, shares adding up to 100%, the time reads as one, averages differ by venue. */
    @Test
    public void usExchangeStatisticsShowSharesTimeAndVenueAverages() throws Throwable {
        SignedIn.user("13800003102", null);
        SignedIn.quoteLevel("13800003102", "us", 2);
        SignedIn.quoteLevel("13800003102", "usnation", 1);
        StockDetailActivity.startActivity(RuntimeEnvironment.getApplication(), "us", "ACME");
        StockDetailActivity detail = Views.next(StockDetailActivity.class);
        TickDealActivity.launch(detail, Stock.newStock("us", "ACME"), 1, 1, 0, 0);
        TickDealActivity deal = Views.next(TickDealActivity.class);
        Views.tap(deal.getWindow().getDecorView(), R.id.radio_exchange);
        RecyclerView venues = Views.shownId(Views.page(deal, DealStaticsFragment.class), R.id.recycler_view);
        assertTrue(Views.waitFor(() -> venues.getChildCount() == 5));
        View headings = Views.shownId(Views.page(deal, DealStaticsFragment.class), R.id.layout_title);
        assertTrue(headings.getBottom() <= venues.getTop() && Views.shownText(headings, deal.getString(R.string.tick_deal_col_exchange)) != null
                && Views.shownText(headings, deal.getString(R.string.tick_deal_col_avg_volume)) != null);
        headings.findViewById(R.id.title_scroll).scrollTo(200, 0); // the headings scroll sideways with the rows
        assertEquals(x(Views.shownText(headings, deal.getString(R.string.tick_deal_col_avg_volume))), x(venues.getChildAt(0).findViewById(R.id.tv_avg_volume)));
        double shares = 0;
        Set<String> avgPrices = new HashSet<>(), avgVolumes = new HashSet<>();
        for (int i = 0; i < venues.getChildCount(); i++) {
            View row = venues.getChildAt(i);
            shares += Double.parseDouble(((TextView) row.findViewById(R.id.tv_volume_ratio)).getText().toString().replace("%", ""));
            avgPrices.add(((TextView) row.findViewById(R.id.tv_avg_price)).getText().toString());
            avgVolumes.add(((TextView) row.findViewById(R.id.tv_avg_volume)).getText().toString());
        }
        assertEquals(100, shares, 0.1);
        assertTrue(avgPrices.size() > 1 && avgVolumes.size() > 1);
        String time = ((TextView) deal.findViewById(R.id.update_time_text)).getText().toString();
        assertTrue(time, time.matches("Updated \\d\\d/\\d\\d \\d\\d:\\d\\d ET"));
    }

    /** The venue rows dragged sideways past their end turn back with the first drag back. */
    @Test
    public void venueRowsDraggedPastTheirEndTurnBackAtOnce() throws Throwable {
        SignedIn.user("13800003103", null);
        SignedIn.quoteLevel("13800003103", "us", 2);
        SignedIn.quoteLevel("13800003103", "usnation", 1);
        StockDetailActivity.startActivity(RuntimeEnvironment.getApplication(), "us", "ACME");
        StockDetailActivity detail = Views.next(StockDetailActivity.class);
        TickDealActivity.launch(detail, Stock.newStock("us", "ACME"), 1, 1, 0, 0);
        TickDealActivity deal = Views.next(TickDealActivity.class);
        Views.tap(deal.getWindow().getDecorView(), R.id.radio_exchange);
        RecyclerView venues = Views.shownId(Views.page(deal, DealStaticsFragment.class), R.id.recycler_view);
        assertTrue(Views.waitFor(() -> venues.getChildCount() == 5));
        View row = venues.getChildAt(0).findViewById(R.id.scroll_layout);
        float start = venues.getWidth() - 10, y = venues.getChildAt(0).getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // past the end in two drags, then 50 px back
        float[][] drag = {{MotionEvent.ACTION_DOWN, start}, {MotionEvent.ACTION_MOVE, start - 30}, {MotionEvent.ACTION_MOVE, start - 2000},
                {MotionEvent.ACTION_MOVE, start - 3000}};
        for (float[] e : drag) {
            venues.dispatchTouchEvent(MotionEvent.obtain(now, now, (int) e[0], e[1], y, 0));
        }
        int end = row.getScrollX();
        assertTrue(end > 0);
        venues.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, start - 2950, y, 0));
        assertEquals(end - 50, row.getScrollX());
        venues.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, start - 2950, y, 0));
    }

    /** A sideways drag that starts on a venue's name, which takes no touch, scrolls the rows too. */
    @Test
    public void venueRowsScrollWhenDraggedFromTheirNames() throws Throwable {
        SignedIn.user("13800003104", null);
        SignedIn.quoteLevel("13800003104", "us", 2);
        SignedIn.quoteLevel("13800003104", "usnation", 1);
        StockDetailActivity.startActivity(RuntimeEnvironment.getApplication(), "us", "ACME");
        StockDetailActivity detail = Views.next(StockDetailActivity.class);
        TickDealActivity.launch(detail, Stock.newStock("us", "ACME"), 1, 1, 0, 0);
        TickDealActivity deal = Views.next(TickDealActivity.class);
        Views.tap(deal.getWindow().getDecorView(), R.id.radio_exchange);
        RecyclerView venues = Views.shownId(Views.page(deal, DealStaticsFragment.class), R.id.recycler_view);
        assertTrue(Views.waitFor(() -> venues.getChildCount() == 5));
        View name = venues.getChildAt(0).findViewById(R.id.tv_exchange);
        float x = x(name) - x(venues) + name.getWidth() / 2f, y = venues.getChildAt(0).getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, x}, {MotionEvent.ACTION_MOVE, x - 30}, {MotionEvent.ACTION_MOVE, x - 60},
                {MotionEvent.ACTION_UP, x - 60}}) {
            venues.dispatchTouchEvent(MotionEvent.obtain(now, now, (int) e[0], e[1], y, 0));
        }
        assertTrue(venues.getChildAt(0).findViewById(R.id.scroll_layout).getScrollX() > 0);
    }

    private static int x(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return at[0];
    }
}
