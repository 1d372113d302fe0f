package com.fentalor.stock.module.quote.stockquote.tickanddeal;

import android.app.Application;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.testing.SignedIn;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
}
