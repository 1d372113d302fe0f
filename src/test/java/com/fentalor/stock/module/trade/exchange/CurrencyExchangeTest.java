/*
 * Signs up a trade user, opens More for HK, goes to currency exchange, exchanges 7,800 HKD through
 * the confirm dialog, and then checks both cash balances as the server reports them.
 */
package com.fentalor.stock.module.trade.exchange;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.response.AssetsResponse;
import com.fentalor.stock.module.trade.hold.MoreActivity;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.TradeUser;
import com.fentalor.stock.testing.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.fentalor.stock.testing.StubServerRule.await;
import static com.fentalor.stock.testing.TradeUser.next;
import static com.fentalor.stock.testing.TradeUser.waitFor;
import static org.junit.Assert.assertEquals;

/** Currency exchange job: from More, HKD 7,800 become USD 1,000; both balances change. */
@RunWith(RobolectricTestRunner.class)
public class CurrencyExchangeTest {
    /**
     * The server rule keeps the balances, so the later asset query sees the exchange.
     */
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void hkdToUsdChangesBothBalances() throws Throwable {
        TradeUser.signUp("13800000185");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MoreActivity.Companion.launch(host, "hk", false);
        MoreActivity more = next(host, MoreActivity.class);
        Views.tap(more.getWindow().getDecorView(), more.getString(R.string.fun_currency_exchange));
        CurrencyExchangeActivity screen = next(more, CurrencyExchangeActivity.class);
        TextView available = screen.findViewById(R.id.tv_available_money);
        // The available amount is read once the server data arrives; a new user starts with
        // 1,000,000.00 HKD here.
        waitFor(() -> available.getText().toString().startsWith("1,000,000.00"));
        EditText amount = screen.findViewById(R.id.input_money);
        amount.requestFocus();
        amount.setText("7800");
        // The exchange button enables only once the typed amount is accepted, so the click waits
        // for it.
        waitFor(() -> screen.findViewById(R.id.exchange_btn).isEnabled());
        screen.findViewById(R.id.exchange_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // 1,000,000.00 − 7,800.00 = 992,200.00, so the screen shows the new balance after
        // confirming.
        waitFor(() -> available.getText().toString().startsWith("992,200.00"));

        AssetsResponse assets = await(TradeLoader.get().queryAssets("HKD")).getData();
        // Entry 0 is taken as HKD and entry 1 as USD, in the order the query returns them.
        assertEquals("992200.00", assets.getHoldAssetRespVOS().get(0).getCashBalance());
        // 7,800 HKD becomes 1,000 USD, which brings the USD cash to 101,000.00.
        assertEquals("101000.00", assets.getHoldAssetRespVOS().get(1).getCashBalance());
    }
}
