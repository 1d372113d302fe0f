package com.fentalor.stock.module.quote.market.margin;

import android.app.Activity;
import android.content.Intent;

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
import static org.junit.Assert.assertTrue;

/** The margin list's landscape button opens the landscape list with its sort header and rows. */
@RunWith(RobolectricTestRunner.class)
public class LandMarginStockTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void landscapeListShowsItsHeaderAndRows() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarginStockActivity.class).putExtra("key_market", "hk");
        Activity list = Robolectric.buildActivity(MarginStockActivity.class, intent).setup().get();
        list.findViewById(R.id.iv_landscape).performClick();
        Activity land = opensWithRows("Landscape", list);
        assertTrue(shows(land.getWindow().getDecorView(), "Margin ratio"));
    }
}
