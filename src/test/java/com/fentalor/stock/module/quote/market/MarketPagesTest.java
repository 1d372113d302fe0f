package com.fentalor.stock.module.quote.market;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.fentalor.stock.R;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.testing.StubServerRule;
import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static com.fentalor.stock.testing.Screens.all;
import static com.fentalor.stock.testing.Screens.showsScrolling;
import static com.fentalor.stock.testing.Screens.waitFor;

/** The Markets tab: each market page shows its indices, entrances and ranks from the stand-in. */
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
        Class<?>[] fragments = {HKMarketFragment.class, USMarketFragment.class, HSMarketFragment.class};
        for (int page = 0; page < pages.length; page++) {
            select(screen, page);
            ShadowLooper.idleMainLooper();
            Fragment fragment = page(main, fragments[page]);
            for (String text : pages[page]) {
                waitFor(text, () -> showsScrolling(fragment.getView(), text));
            }
        }
    }

    /** The market page of that class, inside the Markets tab's pager. */
    public static Fragment page(MainActivity main, Class<?> type) {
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
        for (View v : all(screen)) {
            if (v instanceof TabLayout) {
                ((TabLayout) v).getTabAt(page).select();
            }
        }
    }
}
