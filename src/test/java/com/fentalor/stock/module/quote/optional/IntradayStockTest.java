package com.fentalor.stock.module.quote.optional;

import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;

import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.testing.Pages;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Intraday job: the watch-list tab's "Intraday" title lists the stocks the server allows on daily margin, each with its minimum margin and change. */
@RunWith(RobolectricTestRunner.class)
public class IntradayStockTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void intradayTitleListsTheDailyMarginStocks() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Views.tap(main.getWindow().getDecorView(), "Intraday");
        View[] list = new View[1];
        assertTrue(Views.waitFor(() -> (list[0] = Pages.of(main.getSupportFragmentManager(), OptIntradayStockMarketFragment.class::isInstance)) != null
                && Views.shownText(list[0], "Harbour Tech") != null));
        assertTrue(Views.shownText(list[0], "08803.HK") != null);
        // Each row shows its minimum margin and change, from the quotes of the rows shown.
        View row = (View) Views.shownText(list[0], "Harbour Tech").getParent().getParent();
        assertTrue(Views.waitFor(() -> ((TextView) row.findViewById(R.id.stock_minimum)).getText().toString().matches("[0-9.,]+")));
        assertTrue(((TextView) row.findViewById(R.id.stock_roc)).getText().toString().matches("[+-]?[0-9.]+%"));
    }
}
