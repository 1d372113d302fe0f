/*
 * Robolectric tests that open the Markets tab of MainActivity, tap an entrance or rank title on a
 * market page and check the list it opens against the rows StubServer serves. Each test reaches
 * its page through MarketPagesTest.select and page, then polls the asynchronously loaded screens
 * with waitFor until a predicate holds. The predicates either come from the Screens helpers or are
 * built here from cell, rankedByYear and sorted. Two tests switch the stock detail's quote style,
 * which is saved in shared preferences, so they remove that key in a finally block to keep it from
 * reaching later tests.
 */
package com.fentalor.stock.module.quote.market;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.testing.SignedIn;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.Views;
import com.yx.basic.utils.SharedPrefsUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.util.regex.Pattern;

import router.AppRouter;
import stubserver.StubServer;

import static com.fentalor.stock.module.quote.market.MarketPagesTest.page;
import static com.fentalor.stock.module.quote.market.MarketPagesTest.select;
import static com.fentalor.stock.testing.Screens.next;
import static com.fentalor.stock.testing.Screens.opensWithRows;
import static com.fentalor.stock.testing.Screens.shows;
import static com.fentalor.stock.testing.Screens.showsScrolling;
import static com.fentalor.stock.testing.Screens.tap;
import static com.fentalor.stock.testing.Screens.text;
import static com.fentalor.stock.testing.Screens.waitFor;
import static org.junit.Assert.assertTrue;

/** Each entrance and rank title of the market pages opens its list, with rows from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MarketEntrancesTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void entrancesAndRanksOpenTheirLists() throws InterruptedException {
        // setup() drives the activity through create, start and resume, so its views exist before
        // the Markets radio button is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click builds the Markets pager, which select and page need before any page fragment
        // can be found.
        main.findViewById(R.id.radio_market).performClick();
        // Row p holds the titles of the page at pager index p and lines up with fragments[p]: HK
        // is tab 0, US tab 1 and HSMarketFragment tab 2.
        String[][] taps = {{"HK ETF", "Range % Chg", "GEM", "Hot industry", "All HK stocks", "Main Board"},
                {"Range % Chg", "Pre and after-hours", "Hot ETFs", "Large caps", "Hot industry", "Star stocks", "All US stocks", "Concept sectors"},
                {"Range % Chg", "Hot ETFs", "CN shares", "Hot concepts", "Hot industry", "All A shares"}};
        Class<?>[] fragments = {HKMarketFragment.class, USMarketFragment.class, HSMarketFragment.class};
        for (int p = 0; p < taps.length; p++) {
            // select idles the looper before picking the tab; idling again afterwards lets the
            // pager attach the chosen page so that page() can find it.
            select(main.getWindow().getDecorView(), p);
            ShadowLooper.idleMainLooper();
            View page = page(main, fragments[p]).getView();
            for (String label : taps[p]) {
                // Titles lower on a page may appear only after their section loads, so each one is
                // polled for before it is tapped.
                waitFor(label, () -> showsScrolling(page, label));
                tap(page, label);
                ShadowLooper.idleMainLooper();
                // Each list is finished before the next title is tapped, so the 20 screens opened
                // by this loop do not stack on top of main.
                Activity list = opensWithRows(label, main);
                list.finish();
            }
        }
    }

    @Test
    public void rangeChangeRanksEachStockByItsRange() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_market).performClick();
        select(main.getWindow().getDecorView(), 0);
        View page = page(main, HKMarketFragment.class).getView();
        waitFor("Range % Chg", () -> showsScrolling(page, "Range % Chg"));
        tap(page, "Range % Chg");
        Activity ranks = opensWithRows("Range % Chg", main);
        // The 52 weeks tab: every HK stock a row of its own, its 52-week change in the ranked column, highest first.
        ((View) text(ranks.getWindow().getDecorView(), "52 weeks").getParent()).performClick();
        // The ranked rows live in this RecyclerView; rankedByYear reads only its currently
        // attached children.
        RecyclerView list = ranks.findViewById(R.id.recycler_view);
        // Clicking the 52 weeks tab reloads the list, so the new order is polled for rather than
        // asserted at once.
        waitFor("ranked by 52 weeks", () -> rankedByYear(list));
    }

    /** Whether the list shows the three HK stocks, each with its 52-week change in the ranked column (and not again in its own), descending. */
    private static boolean rankedByYear(RecyclerView list) {
        // Starting at Double.MAX_VALUE lets the first row pass the descending check whatever its
        // value.
        double last = Double.MAX_VALUE;
        // Tracks whether any row has a non-zero change, so a list of all 0.00% rows is not taken
        // as a ranking.
        boolean moved = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String range = ((TextView) row.findViewById(R.id.speed_change_tv)).getText().toString();
            // The ranked cell must read like "+12.34%" or "-5.00%", and the separate 52-week cell
            // must be GONE; a placeholder or a visible duplicate makes the poll fail and retry.
            if (!range.matches("[+-]?\\d+\\.\\d\\d%") || row.findViewById(R.id.speed_change_52_week_tv).getVisibility() != View.GONE) {
                return false;
            }
            // Double.parseDouble accepts the leading sign, so "+12.34%" becomes 12.34.
            double value = Double.parseDouble(range.replace("%", ""));
            moved |= value != 0;
            // Equal neighbours pass: 12.34, 3.10, 3.10, -5.00 is accepted, while 3.10 followed by
            // 12.34 returns false.
            if (value > last) {
                return false;
            }
            last = value;
        }
        // An empty list leaves moved false, so it returns false and waitFor keeps polling until
        // exactly three rows show.
        return list.getChildCount() == 3 && moved;
    }

    @Test
    public void hotEtfsListEtfsByCategory() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_market).performClick();
        select(main.getWindow().getDecorView(), 1);
        View us = page(main, USMarketFragment.class).getView();
        waitFor("Hot ETFs", () -> showsScrolling(us, "Hot ETFs"));
        tap(us, "Hot ETFs");
        // The US ETF list: its categories, each with its sub-categories; one of them lists its ETFs.
        Activity categories = opensWithRows("Hot ETFs", main);
        View screen = categories.getWindow().getDecorView();
        waitFor("categories", () -> shows(screen, "Equity") && shows(screen, "Bonds") && shows(screen, "Treasuries"));
        tap(screen, "Large caps");
        Activity largeCaps = opensWithRows("Large caps", categories);
        waitFor("large cap ETFs", () -> shows(largeCaps.getWindow().getDecorView(), "Large Cap Index ETF"));
        // The CN page's Hot ETFs open the first category's ETFs.
        select(main.getWindow().getDecorView(), 2);
        View cn = page(main, HSMarketFragment.class).getView();
        waitFor("CN Hot ETFs", () -> showsScrolling(cn, "Hot ETFs"));
        tap(cn, "Hot ETFs");
        View cnEtfs = opensWithRows("CN Hot ETFs", main).getWindow().getDecorView();
        waitFor("CN ETFs", () -> (shows(cnEtfs, "Equity") || shows(cnEtfs, "Bonds")) && shows(cnEtfs, " ETF"));
    }

    /** With the server down, the US Hot ETFs show their error state; tapped once it is back, they list the categories. */
    @Test
    public void hotEtfsShowTheErrorStateAndReloadOnATap() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_market).performClick();
        select(main.getWindow().getDecorView(), 1);
        View us = page(main, USMarketFragment.class).getView();
        waitFor("Hot ETFs", () -> showsScrolling(us, "Hot ETFs"));
        // The port is read before the server stops, so it can be restarted on the same base URL
        // the app already uses.
        int port = java.net.URI.create(StubServer.baseUrl()).getPort();
        // With the server stopped before the tap, the Hot ETFs screen's first load fails and it
        // shows its error text.
        StubServer.stop();
        tap(us, "Hot ETFs");
        View screen = next(main, EtfMainActivity.class).getWindow().getDecorView();
        waitFor("the error state", () -> shows(screen, "Failed to load data"));
        StubServer.start(port);
        // Once the server is back, tapping the error text starts the reload that fills in the
        // categories.
        tap(screen, "Failed to load data");
        waitFor("categories", () -> shows(screen, "Equity") && shows(screen, "Bonds"));
    }

    /**
     * HK ADRs lists each HK stock that has an ADR with its price, change and its ADR's figures; its code opens the
     * stock's detail, whose ADR tip (on the standard quote page) shows the same ADR change, price gap and premium.
     */
    @Test
    public void hkAdrsListTheStocksWithAnAdrAsTheirDetailShowsThem() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_market).performClick();
        select(main.getWindow().getDecorView(), 0);
        View page = page(main, HKMarketFragment.class).getView();
        waitFor("HK ADRs", () -> showsScrolling(page, "HK ADRs"));
        tap(page, "HK ADRs");
        Activity adrs = opensWithRows("HK ADRs", main);
        RecyclerView list = adrs.findViewById(R.id.recycler_view);
        // Exactly two rows are required, and each stock's name and its ADR code must appear
        // somewhere in the list.
        waitFor("both HK stocks with their ADRs", () -> list.getChildCount() == 2
                && shows(list, "Nova Motors") && shows(list, "NOVA.US") && shows(list, "Globex Inc") && shows(list, "GLBX.US"));
        View row = list.getChildAt(0);
        String code = cell(row, R.id.tv_code), price = cell(row, R.id.tv_price), roc = cell(row, R.id.tv_roc);
        // Cells are quoted so their dots and plus signs match literally. The ADR change gains a
        // space before the percent sign ("+1.20%" becomes "+1.20 %"), and the price between them
        // is matched as any number.
        String tip = Pattern.quote(cell(row, R.id.tv_adr_name) + " ADR  ") + "[\\d.]+  "
                + Pattern.quote(cell(row, R.id.tv_adr_roc).replace("%", " %") + "  " + cell(row, R.id.tv_rela_change) + "  " + cell(row, R.id.tv_rela_change_pct))
                + "\nBeijing time .+";
        // The first row's code must be 08801.HK or 08802.HK, with an unsigned price, a signed
        // percentage change and a numeric conversion price.
        assertTrue(code.matches("0880[12]\\.HK") && price.matches("[\\d.]+") && roc.matches("[+-]?[\\d.]+%")
                && cell(row, R.id.tv_conv_price).matches("[\\d.]+"));
        // Tapping the code text of the row opens that stock's StockDetailActivity, which next()
        // then picks up from adrs.
        tap(row, code);
        StockDetailActivity detail = next(adrs, StockDetailActivity.class);
        View root = detail.getWindow().getDecorView();
        try {
            waitFor("the detail's style switch", () -> text(root, detail.getString(R.string.quote_style)) != null);
            // Tapping the style switch puts the detail on the quote page that carries the ADR tip.
            Views.tap(root, detail.getString(R.string.quote_style));
            // The detail must show the row's price and change, plus one TextView whose whole text
            // matches the tip pattern.
            waitFor("the same figures in the detail", () -> text(root, price) != null && shows(root, roc)
                    && Views.shown(root, v -> v instanceof TextView && ((TextView) v).getText().toString().matches(tip)) != null);
        } finally {
            SharedPrefsUtils.getTools().remove("key_user_quote_type"); // the style chosen by the tap outlives the test
        }
    }

    /** A+H shares (opened by name) lists only the HK stock with an A share, with the A share's figures its detail's A/H tip shows. */
    @Test
    public void ahSharesListTheStockWithAnAShareAsItsDetailShowsIt() throws InterruptedException {
        // The A+H list is started directly with an explicit Intent instead of through a market
        // page.
        Activity ah = Robolectric.buildActivity(AHRankActivity.class, new Intent(RuntimeEnvironment.getApplication(), AHRankActivity.class)).setup().get();
        RecyclerView list = ah.findViewById(R.id.recycler_view);
        // A premium ending in "%" shows that the single row has its figures loaded and not a
        // placeholder.
        waitFor("only 08803 with its A share", () -> list.getChildCount() == 1 && shows(list, "08803.HK") && cell(list.getChildAt(0), R.id.tv_premium).endsWith("%"));
        View row = list.getChildAt(0);
        // stripTrailingZeros turns "12.500" into "12.5", and toPlainString keeps "10" from
        // becoming "1E+1". The A share's price therefore matches the tip's shorter form, followed
        // by any signed number, the A change and the premium, each with " %".
        String tip = Pattern.quote(new BigDecimal(cell(row, R.id.tv_ah_price)).stripTrailingZeros().toPlainString() + "  ") + "[+-]?[\\d.]+  "
                + Pattern.quote(cell(row, R.id.tv_ah_roc).replace("%", " %") + "  Premium " + cell(row, R.id.tv_premium).replace("%", " %"));
        tap(row, "08803.HK");
        StockDetailActivity detail = next(ah, StockDetailActivity.class);
        View root = detail.getWindow().getDecorView();
        try {
            waitFor("the detail's style switch", () -> text(root, detail.getString(R.string.quote_style)) != null);
            Views.tap(root, detail.getString(R.string.quote_style));
            waitFor("the same A share figures in the detail", () -> Views.shown(root, v -> v instanceof TextView && ((TextView) v).getText().toString().matches(tip)) != null);
        } finally {
            SharedPrefsUtils.getTools().remove("key_user_quote_type"); // the style chosen by the tap outlives the test
        }
    }

    /** The change header sorts the ADR list one way, then the other; a pull asks for the list again. */
    @Test
    public void hkAdrsSortByChangeAndReloadOnAPull() throws Throwable {
        SignedIn.user("13800005601", null); // level 1 in HK: the list is not refreshed on a timer
        // The list is opened through the app route for the HK ADR rank, not through the HK page.
        Activity adrs = Robolectric.buildActivity(AdrRankActivity.class,
                AppRouter.buildIntent(RuntimeEnvironment.getApplication(), "fentaLor-goto://adr?market=hk")).setup().get();
        RecyclerView list = adrs.findViewById(R.id.recycler_view);
        // -1 asks for the higher change on top; the header tap should reverse the order to 1.
        waitFor("highest change first", () -> sorted(list, -1));
        tap(adrs.getWindow().getDecorView(), "Change %");
        waitFor("lowest change first", () -> sorted(list, 1));
        // The count of rank requests made so far is taken before the pull, so a later count above
        // it proves the pull asked again.
        int asked = StubServer.requests("v2-2/rank");
        View refresh = adrs.findViewById(R.id.refresh_layout);
        // All four events share this down time, and each is stamped 50 ms after it.
        long now = SystemClock.uptimeMillis();
        // The finger goes down at y 20, moves to 60 and then 600, and lifts at 600, a downward
        // drag of 580 pixels on the refresh layout.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            // Every event sits at the layout's horizontal middle; only the action and the y
            // coordinate change.
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, e[0], refresh.getWidth() / 2f, e[1], 0));
        }
        // The reloaded list must still be rising, so the chosen sort outlasts the refresh.
        waitFor("asked again", () -> StubServer.requests("v2-2/rank") > asked && sorted(list, 1));
    }

    private static String cell(View row, int id) {
        // Reads the text of the TextView with that id inside the given row.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Whether the list shows its two rows, their changes in that order (-1 falling, 1 rising) and apart. */
    private static boolean sorted(RecyclerView list, int order) {
        // Both changes must end in "%" before parsing, so parseDouble never sees placeholder text
        // while the list loads.
        if (list.getChildCount() != 2 || !cell(list.getChildAt(0), R.id.tv_roc).endsWith("%") || !cell(list.getChildAt(1), R.id.tv_roc).endsWith("%")) {
            return false;
        }
        double first = Double.parseDouble(cell(list.getChildAt(0), R.id.tv_roc).replace("%", ""));
        double second = Double.parseDouble(cell(list.getChildAt(1), R.id.tv_roc).replace("%", ""));
        // With 3.2 on top and -1.5 below, signum(-4.7) is -1, which counts as falling. Equal
        // changes give 0 and match neither order, which is why the rows must be apart.
        return Math.signum(second - first) == order;
    }
}
