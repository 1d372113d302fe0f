/*
 * Robolectric tests of the margin stock list opened for the "hk" market, each built on a stub
 * server. The landscape button's click starts a screen that opensWithRows waits on until it shows
 * rows. The helper reads the first row's code, taps that row, and checks the stock the next
 * started activity points at. Both the portrait and the landscape list must pass it.
 */
package com.fentalor.stock.module.quote.market.margin;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.fentalor.stock.testing.Screens.opensWithRows;
import static com.fentalor.stock.testing.Screens.shows;
import static com.fentalor.stock.testing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The margin list's landscape button opens the landscape list with its sort header and rows. */
@RunWith(RobolectricTestRunner.class)
public class LandMarginStockTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void landscapeListShowsItsHeaderAndRows() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarginStockActivity.class).putExtra("key_market", "hk");
        Activity list = Robolectric.buildActivity(MarginStockActivity.class, intent).setup().get();
        // The click only starts the landscape screen, so opensWithRows is given the list that
        // started it.
        list.findViewById(R.id.iv_landscape).performClick();
        Activity land = opensWithRows("Landscape", list);
        assertTrue(shows(land.getWindow().getDecorView(), "Margin ratio"));
    }

    /** A tapped row opens its own stock, in the portrait list and in the landscape one. */
    @Test
    public void tappedRowOpensItsStock() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarginStockActivity.class).putExtra("key_market", "hk");
        Activity list = Robolectric.buildActivity(MarginStockActivity.class, intent).setup().get();
        // The portrait list is checked first, before the landscape button moves the test to the
        // other screen.
        assertOpensTappedStock(list);
        list.findViewById(R.id.iv_landscape).performClick();
        Activity land = opensWithRows("Landscape", list);
        assertOpensTappedStock(land);
    }

    private static void assertOpensTappedStock(Activity screen) throws InterruptedException {
        RecyclerView rows = screen.findViewById(R.id.recycler_view);
        // getChildAt(0) below needs a bound row, so the test waits until the list has at least one
        // child.
        waitFor("rows", () -> rows.getChildCount() > 0);
        String code = ((TextView) rows.getChildAt(0).findViewById(R.id.tv_code)).getText().toString();
        rows.getChildAt(0).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        // The started intent carries a list and a position into it. A missing position gives -1,
        // which makes get throw instead of passing. For example, code 08801 must match the entry
        // "hk08801".
        assertEquals("hk" + code, opened.getStringArrayListExtra("key_stocks").get(opened.getIntExtra("key_position", -1)));
    }
}
