/*
 * Robolectric tests of the Markets tab's pages against StubServer data: indices, entrances and
 * ranks per market, the Warrant page's figures and outstanding bar, the net flow ranking and its
 * chart, route tags and the US quote statement. Shared helpers do most of the navigation. select
 * and page pick a pager tab and find its fragment three fragment levels down, and
 * MarketEntrancesTest uses both too. warrantTab then netFlowRanking open the Warrant page and its
 * ranking, each waiting for real figures. amount turns K/M/B figures into numbers for sums and
 * comparisons. drawn renders a view onto a Robolectric shadow canvas, whose recorded rectangles,
 * texts and paths the chart tests inspect.
 */
package com.fentalor.stock.module.quote.market;

import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.fentalor.stock.R;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.quote.market.view.NetFlowLineView;
import com.fentalor.stock.module.quote.market.view.OutstandingDistributionView;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.user.UsQuoteStatementActivity;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.Views;
import com.fentalor.stock.testing.WebPage;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.webview.JSActionBridge;
import app.shell.StockSchemeRouter;
import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLegacyPath;
import org.robolectric.shadows.ShadowPath;
import org.robolectric.shadows.ShadowLooper;

import static com.fentalor.stock.testing.Screens.all;
import static com.fentalor.stock.testing.Screens.next;
import static com.fentalor.stock.testing.Screens.shows;
import static com.fentalor.stock.testing.Screens.showsScrolling;
import static com.fentalor.stock.testing.Screens.tap;
import static com.fentalor.stock.testing.Screens.text;
import static com.fentalor.stock.testing.Screens.waitFor;
import static com.fentalor.stock.testing.SignedIn.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Markets tab: each market page shows its indices, entrances and ranks from the stand-in; the US page's quote statement. */
@RunWith(RobolectricTestRunner.class)
public class MarketPagesTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void eachMarketPageShowsIndicesEntrancesAndRanks() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_market).performClick();
        View screen = main.getWindow().getDecorView();
        // Per page: an index, an entrance, an industry of the ranks and a stock of the ranks.
        String[][] pages = {{"Hang Seng Index", "HK ETF", "Technology", "Harbour Tech"},
                {"Dow Jones", "Pre and after-hours", "Software", "Acme Corp"},
                {"SSE Composite", "Hot ETFs", "Steel", "Eastern Bank"}};
        // Indexed like pages, so page p of the pager must be the fragment class at fragments[p].
        Class<?>[] fragments = {HKMarketFragment.class, USMarketFragment.class, HSMarketFragment.class};
        for (int page = 0; page < pages.length; page++) {
            select(screen, page);
            ShadowLooper.idleMainLooper();
            Fragment fragment = page(main, fragments[page]);
            for (String text : pages[page]) {
                // fragment.getView() is read on every poll, and showsScrolling is relied on for
                // texts further down the page.
                waitFor(text, () -> showsScrolling(fragment.getView(), text));
            }
        }
    }

    @Test
    public void warrantTabShowsTheWarrantsTurnoverAndNetInflows() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_market).performClick();
        // Tab index 3 is the Warrant page.
        select(main.getWindow().getDecorView(), 3);
        View tab = page(main, WarrantOverviewFrament.class).getView();
        int[] figures = {R.id.tv_warrant_amount, R.id.tv_cbbc_amount, R.id.tv_call_net_in, R.id.tv_put_net_in, R.id.tv_bull_net_in, R.id.tv_bear_net_in};
        waitFor("warrant figures", () -> {
            for (int id : figures) {
                String figure = ((TextView) tab.findViewById(id)).getText().toString();
                // Each figure must read like "+3.81M" or "120.50B"; a placeholder fails the
                // pattern, and "0.00" or "+0.00" counts as not yet loaded.
                if (!figure.matches("[+-]?[\\d.]+[KMB]?") || figure.matches("[+-]?0\\.00")) {
                    return false;
                }
            }
            return shows(tab, "Last update time: 20");
        });
    }

    /** The Warrant page's outstanding bar shows the index's bull and bear shares of its CBBCs, and its bands are drawn under it. */
    @Test
    public void warrantTabShowsTheIndexCbbcsOutstanding() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_market).performClick();
        select(main.getWindow().getDecorView(), 3);
        OutstandingDistributionView outstanding = page(main, WarrantOverviewFrament.class).getView().findViewById(R.id.outstanding_distribution_view);
        waitFor("the bull and bear shares and bands", () -> {
            // Each poll draws into a fresh canvas, so the recorded history holds only the current
            // frame of the ratio bar and of the third child, which holds the bands.
            ShadowLegacyCanvas bar = drawn(outstanding.getPercentRatioBar()), bands = drawn(outstanding.getChildAt(2));
            // The bands are drawn in the child's own coordinates, so its centre is simply half its
            // width.
            float centre = outstanding.getChildAt(2).getWidth() / 2f;
            boolean bulls = false, bears = false; // a band's bulls are drawn leftwards of the centre, its bears rightwards
            for (int i = 0; i < bands.getRectPaintHistoryCount(); i++) {
                bulls |= bands.getDrawnRect(i).right == centre && bands.getDrawnRect(i).left < centre;
                bears |= bands.getDrawnRect(i).left == centre && bands.getDrawnRect(i).right > centre;
            }
            // Two text draws such as "Bull 62.50%" and "Bear 37.50%" join into "Bull 62.50% / Bear
            // 37.50%"; any other count leaves an empty string that fails the pattern.
            String shares = bar.getTextHistoryCount() == 2 ? bar.getDrawnTextEvent(0).text + " / " + bar.getDrawnTextEvent(1).text : "";
            // A split showing 50.00% is rejected along with the missing bull or bear bands.
            return outstanding.getPercentRatioBar().isShown() && shares.matches("Bull \\d+\\.\\d\\d% / Bear \\d+\\.\\d\\d%")
                    && !shares.contains("50.00%") && bulls && bears;
        });
    }

    /** Net flow ranking: each column of its rows sums to the Warrant page's net inflow of that kind. */
    @Test
    public void netFlowRankingSumsToTheWarrantTabsNetInflows() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = warrantTab(main);
        // Each pair is the Warrant page's figure id followed by the ranking row cell id that
        // should sum to it.
        int[][] columns = {{R.id.tv_long_net_in, R.id.tv_pos_long}, {R.id.tv_short_net_in, R.id.tv_pos_short}, {R.id.tv_call_net_in, R.id.tv_type_call},
                {R.id.tv_put_net_in, R.id.tv_type_put}, {R.id.tv_bull_net_in, R.id.tv_type_bull}, {R.id.tv_bear_net_in, R.id.tv_type_bear}};
        // R.id.zok is the ranking's RecyclerView.
        RecyclerView rows = netFlowRanking(main, tab).findViewById(R.id.zok);
        double[] sums = new double[columns.length];
        // Loops over every adapter item, not just the attached rows; each row is scrolled into
        // view because only attached rows have a view holder to read.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            int row = i;
            rows.scrollToPosition(row);
            waitFor("row " + row, () -> rows.findViewHolderForAdapterPosition(row) != null);
            for (int k = 0; k < columns.length; k++) {
                sums[k] += amount(rows.findViewHolderForAdapterPosition(row).itemView.findViewById(columns[k][1]));
            }
        }
        for (int k = 0; k < columns.length; k++) {
            // The 30,000 tolerance absorbs two-decimal rounding: "+3.81M" can stand for anything
            // from 3,805,000 to 3,815,000, and every row's figure adds its own error to the sum.
            assertEquals(amount(tab.findViewById(columns[k][0])), sums[k], 30_000);
        }
    }

    /** Each ranking row is one line: its stock cell fixed at the left, its cells under the header's columns, dragged sideways with the header. */
    @Test
    public void netFlowRowsLineUpUnderTheHeaderAndScrollWithIt() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WarrantNetFlowActivity screen = netFlowRanking(main, warrantTab(main));
        View root = screen.getWindow().getDecorView();
        RecyclerView rows = screen.findViewById(R.id.zok);
        // The name cell's and header caption's screen x are taken before the drag so that their
        // movement can be compared after it.
        int nameX = x(rows.getChildAt(0).findViewById(R.id.stock_name_tv)), longX = x(text(root, "Long net inflow"));
        assertInColumns(root, rows);
        long now = SystemClock.uptimeMillis();
        float y = rows.getChildAt(0).getHeight() / 2f;
        for (int i = 0; i <= 10; i++) { // a finger drags the rows 300 pixels to the left
            // Eleven events 10 ms apart move x from the right edge minus 10 down by 30 each time,
            // along the first row's middle.
            rows.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    rows.getWidth() - 10 - 30 * i, y, 0));
        }
        // Idling lets the scroll and the header's follow-up layout settle before positions are
        // read again.
        ShadowLooper.idleMainLooper();
        assertInColumns(root, rows);
        // The stock name column stays where it was, while the header caption has moved left with
        // the cells.
        assertEquals(nameX, x(rows.getChildAt(0).findViewById(R.id.stock_name_tv)));
        assertTrue(x(text(root, "Long net inflow")) < longX);
    }

    /** Each shown row's cells stand on one line, each under its column's caption. */
    private static void assertInColumns(View root, RecyclerView rows) {
        // captions[k] and cells[k] belong to the same column, so each cell is checked against its
        // own caption.
        String[] captions = {"Selected", "Long net inflow", "Call", "Bull", "Short net inflow", "Put", "Bear"};
        int[] cells = {R.id.tv_selected, R.id.tv_pos_long, R.id.tv_type_call, R.id.tv_type_bull, R.id.tv_pos_short, R.id.tv_type_put, R.id.tv_type_bear};
        for (int i = 0; i < rows.getChildCount(); i++) {
            View name = rows.getChildAt(i).findViewById(R.id.stock_name_tv);
            for (int k = 0; k < cells.length; k++) {
                View cell = rows.getChildAt(i).findViewById(cells[k]);
                // A cell lines up with its caption when both have the same left edge on screen.
                assertEquals(captions[k], x(text(root, captions[k])), x(cell));
                // The name's top edge must fall inside the cell's vertical span, which places them
                // on one line.
                assertTrue(captions[k], y(cell) <= y(name) && y(name) < y(cell) + cell.getHeight());
            }
        }
    }

    private static int x(View v) {
        int[] at = new int[2];
        // getLocationOnScreen fills at with {x, y}; x and y each keep one of them.
        v.getLocationOnScreen(at);
        return at[0];
    }

    private static int y(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return at[1];
    }

    /** The chart above the ranking draws the day's net inflow, a point a minute, the long line ending on the side of zero of the Warrant page's long net inflow. */
    @Test
    public void netFlowChartDrawsTheDaysNetInflow() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = warrantTab(main);
        View chart = Views.shown(netFlowRanking(main, tab).getWindow().getDecorView(), v -> v instanceof NetFlowLineView);
        // Polls until exactly two paths are drawn, the long and the short line.
        waitFor("the long and short lines", () -> drawn(chart).getPathPaintHistoryCount() == 2);
        ShadowLegacyCanvas canvas = drawn(chart);
        // Path 0 is taken as the long line, and its recorded points are read from Robolectric's
        // legacy path shadow.
        List<ShadowPath.Point> longLine = ((ShadowLegacyPath) Shadow.extract(canvas.getDrawnPath(0))).getPoints();
        // 240 points, one per minute of the drawn day.
        assertEquals(240, longLine.size());
        // Screen y grows downward, so a last point above the first drawn line's start means a
        // value above zero; that must agree with the sign of the tab's long net inflow.
        assertEquals(amount(tab.findViewById(R.id.tv_long_net_in)) > 0, longLine.get(239).getY() < canvas.getDrawnLine(0).startY);
    }

    /** Each column header ranks the underlyings by its column, the most first. */
    @Test
    public void netFlowHeadersRankByTheirColumn() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WarrantNetFlowActivity screen = netFlowRanking(main, warrantTab(main));
        RecyclerView rows = screen.findViewById(R.id.zok);
        String[] captions = {"Long net inflow", "Call", "Bull", "Short net inflow", "Put", "Bear"};
        int[] cells = {R.id.tv_pos_long, R.id.tv_type_call, R.id.tv_type_bull, R.id.tv_pos_short, R.id.tv_type_put, R.id.tv_type_bear};
        for (int k = 0; k < captions.length; k++) {
            tap(screen.getWindow().getDecorView(), captions[k]);
            // Copied into a local so the lambda can capture this column's id.
            int cell = cells[k];
            waitFor(captions[k], () -> {
                // Each row is compared with the one above it; equal amounts pass, a larger one
                // below fails.
                for (int i = 1; i < rows.getChildCount(); i++) {
                    if (amount(rows.getChildAt(i).findViewById(cell)) > amount(rows.getChildAt(i - 1).findViewById(cell))) {
                        return false;
                    }
                }
                // Every adapter item must be attached, so the order check covers all underlyings
                // and not just a visible part.
                return rows.getChildCount() == rows.getAdapter().getItemCount();
            });
        }
    }

    /** Each row's selected cell names a warrant; tapped, it opens that warrant. */
    @Test
    public void netFlowSelectedCellOpensItsWarrant() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WarrantNetFlowActivity screen = netFlowRanking(main, warrantTab(main));
        RecyclerView rows = screen.findViewById(R.id.zok);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Every attached row's selected cell must show a name rather than the "--"
            // placeholder.
            assertNotEquals("--", ((TextView) rows.getChildAt(i).findViewById(R.id.tv_selected)).getText().toString());
        }
        TextView selected = rows.getChildAt(0).findViewById(R.id.tv_selected);
        selected.performClick();
        View detail = next(screen, StockDetailActivity.class).getWindow().getDecorView();
        // The detail opened by the tap must show the warrant's text from the cell.
        waitFor(selected.getText().toString(), () -> shows(detail, selected.getText().toString()));
    }

    /** The Warrant page of the Markets tab, once its net inflows show. */
    private static View warrantTab(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.radio_market).performClick();
        select(main.getWindow().getDecorView(), 3);
        View tab = page(main, WarrantOverviewFrament.class).getView();
        // The tab is returned only once the bear net inflow has replaced its "--" placeholder.
        waitFor("the net inflows", () -> !"--".equals(((TextView) tab.findViewById(R.id.tv_bear_net_in)).getText().toString()));
        return tab;
    }

    /** Net flow ranking, opened by the Warrant page's entry, once its rows show their figures. */
    private static WarrantNetFlowActivity netFlowRanking(MainActivity main, View tab) throws InterruptedException {
        // The ranking is opened from the tab's own entry, and next() then fetches the
        // WarrantNetFlowActivity started from main.
        tap(tab, "Net flow ranking");
        WarrantNetFlowActivity screen = next(main, WarrantNetFlowActivity.class);
        RecyclerView rows = screen.findViewById(R.id.zok);
        // Waits for at least one row whose bear cell is no longer "--", so callers read loaded
        // figures.
        waitFor("the underlyings", () -> rows.getChildCount() > 0
                && !"--".equals(((TextView) rows.getChildAt(0).findViewById(R.id.tv_type_bear)).getText().toString()));
        return screen;
    }

    /** A figure as formatLargeNumber writes it ("+3.81M"), in units. */
    private static double amount(TextView figure) {
        String text = figure.getText().toString();
        // indexOf returns -1 for a final digit, giving unit 0; K, M and B give 1, 2 and 3.
        int unit = "KMB".indexOf(text.charAt(text.length() - 1)) + 1;
        // "+3.81M" drops its suffix and becomes 3.81 × 1000² = 3,810,000; "-120" is parsed as it
        // stands and multiplied by 1.
        return Double.parseDouble(unit == 0 ? text : text.substring(0, text.length() - 1)) * Math.pow(1000, unit);
    }

    /** What the view draws, as the canvas records it. */
    private static ShadowLegacyCanvas drawn(View view) {
        // The Canvas has no bitmap; under Robolectric's legacy graphics, its shadow records the
        // draw calls for inspection.
        Canvas canvas = new Canvas();
        view.draw(canvas);
        return Shadow.extract(canvas);
    }

    @Test
    public void bookingPageListsTheIpoInBooking() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        IPOBookingFragment booking = new IPOBookingFragment();
        // commitNow attaches the fragment at once, so booking.getView() exists when the poll
        // starts.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, booking).commitNow();
        waitFor("the IPO in booking", () -> shows(booking.getView(), "Tsuen Wan Retail") && shows(booking.getView(), "Booking open"));
    }

    @Test
    public void trendSignalPagesListTheSignals() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both signal fragments are built with null arguments and checked in turn for the same
        // listed stock and text.
        Fragment[] pages = {TrendSignalFragment.Companion.newInstance(null, null, true), TrendSignalListFragment.Companion.newInstance(null, null)};
        for (Fragment signals : pages) {
            // Each page is added on top of the same content container, and its own view is polled
            // for the signals.
            main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, signals).commitNow();
            waitFor(signals.getClass().getSimpleName(), () -> shows(signals.getView(), "Harbour Tech") && shows(signals.getView(), "the open"));
        }
    }

    @Test
    public void aRouteTagShowsItsMarketPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The usmarket tag opens the Markets tab on pager index 1, the US page.
        StockSchemeRouter.handleUri(main, Uri.parse(StockSchemeRouter.getBaseUri() + "/main?tag=usmarket"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, tabs(main.getWindow().getDecorView()).getSelectedTabPosition());
        // The Markets tab is open now: a second route's tag goes on to the market pages.
        StockSchemeRouter.handleUri(main, Uri.parse(StockSchemeRouter.getBaseUri() + "/main?tag=market_warrants"));
        ShadowLooper.idleMainLooper();
        // The second route's tag lands on index 3, the Warrant page.
        assertEquals(3, tabs(main.getWindow().getDecorView()).getSelectedTabPosition());
    }

    /** US quote statement job: the US page asks a user to sign it; declined, it asks again; once confirmed, no more. */
    @Test
    public void usQuoteStatementOnceConfirmedIsNotAskedAgain() throws Throwable {
        user("13800000190", null);
        // Each call builds a fresh main screen, so the declined statement must prompt again on a
        // new one.
        answerStatement(usPage(), "decline");
        answerStatement(usPage(), "confirm");
        // A third fresh screen, built after the confirmation, must not show the statement prompt.
        assertFalse(page(usPage(), USMarketFragment.class).getView().findViewById(R.id.no_permission_layout).isShown());
    }

    /** A new main screen on its US market page, once that shows its indices. */
    private static MainActivity usPage() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_market).performClick();
        select(main.getWindow().getDecorView(), 1);
        // Idles before looking up the page so the selected tab's fragment is attached.
        ShadowLooper.idleMainLooper();
        View page = page(main, USMarketFragment.class).getView();
        waitFor("the US indices", () -> showsScrolling(page, "Dow Jones"));
        return main;
    }

    /** Taps the page's statement prompt and answers the statement page as its button does. */
    private static void answerStatement(MainActivity main, String status) throws Exception {
        View prompt = page(main, USMarketFragment.class).getView().findViewById(R.id.no_permission_layout);
        // The prompt must be visible for each answer, which proves a decline still leaves it
        // showing.
        assertTrue(prompt.isShown());
        TextView button = prompt.findViewById(R.id.btn_tv);
        assertEquals("Sign the statement", button.getText().toString());
        button.performClick();
        UsQuoteStatementActivity statement = next(main, UsQuoteStatementActivity.class);
        View screen = statement.getWindow().getDecorView();
        String html = WebPage.text(screen);
        // The loaded statement HTML must offer both buttons; the HTML is the assertion message on
        // failure.
        assertTrue(html, html.contains(">Confirm</button>") && html.contains(">Decline</button>"));
        // The page's button sends the answer with the user's token, then tells the app.
        WebView web = WebPage.of(screen);
        // The answer is posted to the URL the WebView last loaded, with the signed-in user's
        // token.
        WebPage.post(shadowOf(web).getLastLoadedUrl(), "status=" + status, SingleManager.getUserInfo().getToken());
        ((JSActionBridge) shadowOf(web).getJavascriptInterface(JSActionBridge.NAME))
                .invoke("command_confirm_us_quote_statement", "{\"status\":\"" + status + "\"}");
        // Returns from the statement page to main before the caller builds the next screen.
        Views.back(main, statement);
    }

    private static TabLayout tabs(View screen) {
        // Returns the first TabLayout among the screen's views, taken to be the market tabs.
        for (View v : all(screen)) {
            if (v instanceof TabLayout) {
                return (TabLayout) v;
            }
        }
        throw new AssertionError("no market tabs");
    }

    /** The market page of that class, inside the Markets tab's pager. */
    public static Fragment page(MainActivity main, Class<?> type) {
        // Market pages sit two fragment levels below the activity: its fragments, their child
        // containers, then the containers' children. The first instance of the type found is
        // returned.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            for (Fragment container : tab.getChildFragmentManager().getFragments()) {
                for (Fragment f : container.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(f)) {
                        return f;
                    }
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    public static void select(View screen, int page) {
        // Idles first so pending layout finishes and the tabs exist; a page index out of range
        // makes getTabAt return null.
        ShadowLooper.idleMainLooper();
        tabs(screen).getTabAt(page).select();
    }
}
