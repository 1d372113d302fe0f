/*
 * Runs the fund transfer from More as a freshly signed-up trade user. Each test waits for the
 * amount screen to show the main fund account, enters an amount and submits. It then fills the
 * trade-password dialog and lands on the result screen. TradeLoader reads the HKD balances back,
 * so the checks cover the server's account state as well as what the screens show.
 */
package com.fentalor.stock.module.trade;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.response.FundAllocateInfoResponse;
import com.fentalor.stock.module.trade.hold.MoreActivity;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.TradeUser;
import com.fentalor.stock.testing.Views;
import com.fentalor.stock.views.GridPasswordView;
import com.yx.basic.common.SingleManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.fentalor.stock.testing.StubServerRule.await;
import static com.fentalor.stock.testing.TradeUser.next;
import static com.fentalor.stock.testing.TradeUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Fund transfer job: from More, an amount moves from the margin account into the cash account. */
@RunWith(RobolectricTestRunner.class)
public class FundTransferTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void transferMovesCashBetweenTheTwoAccounts() throws Throwable {
        TradeUser.signUp("13800000183");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MoreActivity.Companion.launch(host, "hk", false);
        MoreActivity more = next(host, MoreActivity.class);
        Views.tap(more.getWindow().getDecorView(), more.getString(R.string.fun_fund_transfer));
        FundAllocationActivity screen = next(more, FundAllocationActivity.class);
        View root = screen.getWindow().getDecorView();
        // The main fund account comes from the signed-in user's info; seeing it on screen shows
        // the account data has loaded.
        String main = SingleManager.getUserInfo().getFundAccount();
        waitFor(() -> Views.shownText(root, main) != null);
        // The outgoing-account label must also be shown, so both sides of the transfer are on
        // screen before the amount is typed.
        assertNotNull(Views.shownText(root, screen.getString(R.string.fund_allocate_out_account)));
        screen.<android.widget.EditText>findViewById(R.id.et_input).setText("1000");
        screen.findViewById(R.id.btn_submit).performClick();
        // The password dialog does not appear at once after submit, so its showing is polled.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog password = ShadowDialog.getLatestDialog();
        // Filling the grid with the trade password is the only step before the result screen; no
        // confirm button is tapped.
        password.<GridPasswordView>findViewById(R.id.grid_password_view).setPassword(TradeUser.TRADE_PASSWORD);
        FundAllocateApplyResultActivity result = next(screen, FundAllocateApplyResultActivity.class);
        // The result names the main account as the receiving side.
        assertEquals(main, result.<android.widget.TextView>findViewById(R.id.tv_in_account).getText().toString());

        // Balances are read from the server: entry 0 is the receiving account, entry 1 the one
        // paid from.
        List<FundAllocateInfoResponse.FundAllocateAccount> accounts = await(TradeLoader.get().requestFundAllocateInfo("HKD")).getData().getList();
        // Worked numbers: 1001000.00 less the 1000 moved gives 1000000.00 before, and 199000.00
        // plus 1000 gives 200000.00.
        assertEquals("1001000.00", accounts.get(0).getWithdrawBalance());
        assertEquals("199000.00", accounts.get(1).getWithdrawBalance());
    }

    @Test
    public void anAmountTypedWithADecimalZeroIsSentAsTyped() throws Throwable {
        TradeUser.signUp("13800000183");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MoreActivity.Companion.launch(host, "hk", false);
        MoreActivity more = next(host, MoreActivity.class);
        Views.tap(more.getWindow().getDecorView(), more.getString(R.string.fun_fund_transfer));
        FundAllocationActivity screen = next(more, FundAllocationActivity.class);
        String main = SingleManager.getUserInfo().getFundAccount();
        waitFor(() -> Views.shownText(screen.getWindow().getDecorView(), main) != null);
        android.widget.EditText input = screen.findViewById(R.id.et_input);
        // Appending one character at a time passes the field through 1, 1., 1.0 and 1.05, as
        // keystrokes would, instead of setting the whole text at once.
        for (char c : "1.05".toCharArray()) {
            input.append(String.valueOf(c)); // typed key by key
        }
        // All four characters survive, including the zero after the point.
        assertEquals("1.05", input.getText().toString());
        screen.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().<GridPasswordView>findViewById(R.id.grid_password_view).setPassword(TradeUser.TRADE_PASSWORD);
        next(screen, FundAllocateApplyResultActivity.class);

        List<FundAllocateInfoResponse.FundAllocateAccount> accounts = await(TradeLoader.get().requestFundAllocateInfo("HKD")).getData().getList();
        // The receiving account starts at the 1000000.00 implied by the first test, and 1000000.00
        // + 1.05 = 1000001.05, so the amount reached the server exactly as typed.
        assertEquals("1000001.05", accounts.get(0).getWithdrawBalance());
    }
}
