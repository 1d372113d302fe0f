/*
 * Checks that a signed-in user reaches the exchange screen through the main screen's trade tab and
 * More, and that each of the screen's two amount fields clears through its own button.
 */
package com.fentalor.stock.module.trade.exchange;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.trade.hold.MoreActivity;
import com.fentalor.stock.testing.SignedIn;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** Currency exchange job: the trade tab's More opens all functions, whose Currency exchange opens the exchange screen. */
@RunWith(RobolectricTestRunner.class)
public class CurrencyExchangeActivityTest {
    /**
     * The server rule provides the sign-in and the data the trade tab and exchange screen load.
     */
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void opensFromTheTradeTabsMore() throws Throwable {
        SignedIn.user("13800000012", "135790");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_trade).performClick();
        Views.tap(main.getWindow().getDecorView(), "More");
        MoreActivity more = Views.next(MoreActivity.class);
        Views.tap(more.getWindow().getDecorView(), "Currency exchange");
        CurrencyExchangeActivity screen = Views.next(CurrencyExchangeActivity.class);
        assertFalse(screen.isFinishing());
        // A non-empty left currency label shows the screen has loaded its data.
        assertFalse(((TextView) screen.findViewById(R.id.tv_coin_left)).getText().toString().isEmpty());
        // Each amount typed shows its clear button, which shows its image and empties the amount.
        for (int[] field : new int[][]{{R.id.input_money, R.id.image_clean_out}, {R.id.input_money_in, R.id.image_clean_in}}) {
            EditText amount = screen.findViewById(field[0]);
            // Focus comes before typing, since `shownId` requires the clear button to be visible.
            amount.requestFocus();
            amount.setText("1");
            ImageView clear = Views.shownId(screen.getWindow().getDecorView(), field[1]);
            assertNotNull(clear.getDrawable());
            clear.performClick();
            // The clear button leaves an empty string, not a zero.
            assertEquals("", amount.getText().toString());
        }
    }
}
