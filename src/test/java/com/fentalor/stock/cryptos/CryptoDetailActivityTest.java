package com.fentalor.stock.cryptos;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Crypto job: a coin opened as a stock is opened on the crypto detail, which shows its price. */
@RunWith(RobolectricTestRunner.class)
public class CryptoDetailActivityTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void aCryptoShowsItsPrice() {
        Application app = RuntimeEnvironment.getApplication();
        StockDetailActivity.startActivity(app, "cryptoosl", "BTCUSD");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CryptoDetailActivity.class.getName(), intent.getComponent().getClassName());
        CryptoDetailActivity detail = Robolectric.buildActivity(CryptoDetailActivity.class, intent).setup().get();
        TextView price = detail.findViewById(R.id.tv_price);
        assertTrue(Views.waitFor(() -> price.getText().toString().matches("\\d+\\.\\d+")));
        // A guest is asked to log in for the coin's quotes (not told of US index permissions).
        assertEquals(detail.getString(R.string.crypto_quote_login_tip), ((TextView) detail.findViewById(R.id.tips_tv)).getText().toString());
    }
}
