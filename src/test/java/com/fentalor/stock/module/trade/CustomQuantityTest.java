/*
 * Signs up a trade user and opens More for HK. From there it opens the custom quantity screen,
 * types 500 into its first field and taps the title bar's Save. It then checks both that the
 * screen closes and that the stored HK configuration's first quantity is 500, so the value was
 * saved and not only shown.
 */
package com.fentalor.stock.module.trade;

import android.app.Activity;
import android.widget.EditText;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.hold.MoreActivity;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.TradeUser;
import com.fentalor.stock.testing.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.fentalor.stock.testing.TradeUser.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Quick quantities job: typed in, saved through the title bar's Save, kept for the user. */
@RunWith(RobolectricTestRunner.class)
public class CustomQuantityTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void savedQuantitiesAreKept() throws Throwable {
        TradeUser.signUp("13800000186");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MoreActivity.Companion.launch(host, "hk", false);
        MoreActivity more = next(host, MoreActivity.class);
        Views.tap(more.getWindow().getDecorView(), more.getString(R.string.fun_custom_quantity));
        CustomQuantityActivity screen = next(more, CustomQuantityActivity.class);
        Views.<EditText>shownId(screen.getWindow().getDecorView(), R.id.et_input_1).setText("500");
        // Save is found by its text within the title bar only, so a Save label elsewhere on screen
        // cannot be hit.
        Views.tap(screen.findViewById(R.id.title_bar), screen.getString(R.string.save));
        assertTrue(screen.isFinishing());
        // Index 0 is checked because 500 went into et_input_1.
        assertEquals(500, CustomQuantityActivity.Companion.loadConfig().getHkQuantity()[0]);
    }
}
