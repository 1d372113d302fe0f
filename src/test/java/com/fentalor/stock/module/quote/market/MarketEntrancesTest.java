package com.fentalor.stock.module.quote.market;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static com.fentalor.stock.module.quote.market.MarketPagesTest.page;
import static com.fentalor.stock.module.quote.market.MarketPagesTest.select;
import static com.fentalor.stock.testing.Screens.opensWithRows;
import static com.fentalor.stock.testing.Screens.shows;
import static com.fentalor.stock.testing.Screens.showsScrolling;
import static com.fentalor.stock.testing.Screens.tap;
import static com.fentalor.stock.testing.Screens.text;
import static com.fentalor.stock.testing.Screens.waitFor;

/** Each entrance and rank title of the market pages opens its list, with rows from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MarketEntrancesTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void entrancesAndRanksOpenTheirLists() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_market).performClick();
        String[][] taps = {{"HK ETF", "Range % Chg", "GEM", "Hot industry", "All HK stocks", "Main Board"},
                {"Range % Chg", "Pre and after-hours", "Hot ETFs", "Large caps", "Hot industry", "Star stocks", "All US stocks", "Concept sectors"},
                {"Range % Chg", "Hot ETFs", "CN shares", "Hot concepts", "Hot industry", "All A shares"}};
        Class<?>[] fragments = {HKMarketFragment.class, USMarketFragment.class, HSMarketFragment.class};
        for (int p = 0; p < taps.length; p++) {
            select(main.getWindow().getDecorView(), p);
            ShadowLooper.idleMainLooper();
            View page = page(main, fragments[p]).getView();
            for (String label : taps[p]) {
                waitFor(label, () -> showsScrolling(page, label));
                tap(page, label);
                ShadowLooper.idleMainLooper();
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
        RecyclerView list = ranks.findViewById(R.id.recycler_view);
        waitFor("ranked by 52 weeks", () -> rankedByYear(list));
    }

    /** Whether the list shows the three HK stocks, each with its 52-week change in the ranked column (and not again in its own), descending. */
    private static boolean rankedByYear(RecyclerView list) {
        double last = Double.MAX_VALUE;
        boolean moved = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String range = ((TextView) row.findViewById(R.id.speed_change_tv)).getText().toString();
            if (!range.matches("[+-]?\\d+\\.\\d\\d%") || row.findViewById(R.id.speed_change_52_week_tv).getVisibility() != View.GONE) {
                return false;
            }
            double value = Double.parseDouble(range.replace("%", ""));
            moved |= value != 0;
            if (value > last) {
                return false;
            }
            last = value;
        }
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
}
