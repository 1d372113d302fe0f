package com.fentalor.stock.module.quote.market;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.IPOLoader;
import com.fentalor.stock.module.quote.api.bean.CaptitalAccountInfo;
import com.fentalor.stock.testing.SignedIn;
import com.fentalor.stock.testing.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubserver.StubServer;

import static com.fentalor.stock.testing.Screens.shows;
import static com.fentalor.stock.testing.Screens.showsScrolling;
import static com.fentalor.stock.testing.Screens.tap;
import static com.fentalor.stock.testing.Screens.waitFor;
import static com.fentalor.stock.testing.Screens.windowShowing;
import static com.fentalor.stock.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * IPO subscription: a logged-in user picks one of the lot choices of an HK IPO (HKD 4,800 a lot of
 * 1,000 shares, HKD 50 fee) and subscribes, which charges the cash, then sees the record's detail;
 * a choice beyond the cash is refused with the amount shown.
 */
@RunWith(RobolectricTestRunner.class)
public class IpoSubscribeTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    private NewStockSubscribeActivity screen;

    @Before
    public void openTheSubscription() throws Throwable {
        SignedIn.user("13800000015", "135790");
        // Started as its callers start it, with the IPO's id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewStockSubscribeActivity.class).putExtra("ipoID", "9001");
        screen = Robolectric.buildActivity(NewStockSubscribeActivity.class, intent).setup().get();
        // The button is enabled before the IPO arrives; the lot choices open once the cash has come.
        waitFor(() -> screen.findViewById(R.id.tv_subscribe_money_value).hasOnClickListeners() && screen.findViewById(R.id.tv_subscribe_now).isEnabled());
    }

    @Test
    public void subscribesWithALotChoiceAndSeesTheRecord() throws Throwable {
        choose("2000 shares, 9600.00 HKD");
        screen.findViewById(R.id.tv_subscribe_now).performClick();
        waitFor(() -> screen.isFinishing());
        assertEquals("990350.0", cash());

        Intent record = new Intent(screen, NewStockSubscribeRecordDetailActivity.class)
                .putExtra("applyId", StubServer.lastIpoApplication()).putExtra("applyMode", "1");
        View detail = Robolectric.buildActivity(NewStockSubscribeRecordDetailActivity.class, record).setup().get().getWindow().getDecorView();
        waitFor(() -> shows(detail, "2,000 shares") && shows(detail, "Submitted") && shows(detail, "Lantau Foods"));
    }

    @Test
    public void aChoiceBeyondTheCashIsRefusedWithTheAmount() throws Throwable {
        choose("300000 shares, 1440000.00 HKD (not enough cash)");
        screen.findViewById(R.id.tv_subscribe_now).performClick();
        waitFor(() -> windowShowing("1440050.00 HKD") != null);
        assertEquals("1000000.0", cash());
    }

    @Test
    public void usStatementsAreSignedWithTheNameOnFile() throws Throwable {
        // Started as the ECM record's change button starts it, with the IPO's id and code.
        Intent intent = new Intent(screen, UsSubscribeConfirmActivity.class).putExtra("ipoID", "9003").putExtra("stockCode", "ORBT");
        UsSubscribeConfirmActivity confirm = Robolectric.buildActivity(UsSubscribeConfirmActivity.class, intent).setup().get();
        assertTrue(shows(confirm.getWindow().getDecorView(), confirm.getString(R.string.ecm_confirm_title)));
        int[] statements = {R.id.mCheckboxAgreement_1, R.id.mCheckboxAgreement_2, R.id.mCheckboxAgreement_3, R.id.mCheckboxAgreement_4,
                R.id.mCheckboxAgreement_5, R.id.mCheckboxAgreement_6, R.id.mCheckboxAgreement_7, R.id.mCheckboxAgreement_8};
        for (int id : statements) {
            assertTrue(((TextView) confirm.findViewById(id)).getText().length() > 0);
        }
        EditText signature = confirm.findViewById(R.id.mSignatureEt);
        String hint = signature.getHint().toString();
        assertTrue(hint, hint.matches("Sign as [A-Z]+ [A-Z ]+"));
        signature.setText(hint.substring("Sign as ".length()));
        confirm.findViewById(R.id.tv_subscribe_now).performClick();
        Intent[] next = new Intent[1];
        waitFor("the subscription", () -> next[0] != null || (next[0] = shadowOf(confirm).getNextStartedActivity()) != null);
        assertEquals(NewStockSubscribeActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("9003", next[0].getStringExtra("ipoID"));
    }

    /** Opens the lot choices, picks one and confirms it. */
    private void choose(String lots) throws InterruptedException {
        screen.findViewById(R.id.tv_subscribe_money_value).performClick();
        waitFor(() -> windowShowing("shares") != null && showsScrolling(windowShowing("shares"), lots));
        View popup = windowShowing(lots);
        tap(popup, lots);
        tap(popup, screen.getString(R.string.confirm));
        waitFor(() -> shows(screen.findViewById(R.id.tv_subscribe_money_value), lots.substring(0, lots.indexOf(' '))));
    }

    /** The user's IPO cash in HKD as the server holds it. */
    private static String cash() throws Throwable {
        CaptitalAccountInfo info = await(new IPOLoader().fetchCapitalAccountInfo(Map.of("moneyType", "2"))).getData();
        return info.getYxIpoBalance();
    }
}
