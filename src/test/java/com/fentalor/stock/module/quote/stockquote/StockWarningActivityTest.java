/*
 * Drives the price-alert flow under Robolectric for HK stock 08801, as a user signed in before
 * each test. A bare host activity launches the alert screen, and add() walks the add, type-picker
 * and setting screens twice. prices() then reads the saved alerts straight from NewsHttpLoader.
 * The list's delete button removes both rows, and polling continues until that loader reports
 * none.
 */
package com.fentalor.stock.module.quote.stockquote;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.testing.SignedIn;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.model.http.api.stock.remind.response.StockWarningResponse;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.fentalor.stock.module.quote.stockquote.StockDetailActivityTest.waitFor;
import static com.fentalor.stock.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alerts job: a logged-in user sets two price alerts on a stock, sees them listed and deletes them. */
@RunWith(RobolectricTestRunner.class)
public class StockWarningActivityTest {
    /**
     * The static await from this rule is what prices() uses to block on a loader result.
     */
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Before
    public void signIn() throws Throwable {
        // Runs before each test, so the alert screens and the loader act for a signed-in user.
        SignedIn.user("13800000016", "135790");
    }

    @Test
    public void twoPriceAlertsAreSetListedAndDeleted() throws Throwable {
        // A plain Activity stands as launcher so the intent built by launch() can be read back
        // through shadowOf(host).getNextStartedActivity().
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        StockWarningActivity.launch(host, Stock.newStock("hk", "08801"));
        // The captured intent builds the real screen, so it receives whatever extras launch() put
        // in for the stock.
        ActivityController<StockWarningActivity> alerts =
                Robolectric.buildActivity(StockWarningActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // typeRow is an adapter position, so 1 and 2 are the second and third rows of the type
        // list.
        add(alerts.get(), 1, "350");
        add(alerts.get(), 2, "280.5");
        // Counting through the loader shows both saves reached the server, not only the screen.
        assertEquals(2, prices().size());

        // The screen goes through pause and resume before its list is read, as it would on coming
        // back from the add screens.
        alerts.pause().resume();
        RecyclerView list = alerts.get().findViewById(R.id.warning_rv);
        // left counts 2 then 1, and each pass deletes the top row. Pass one waits for 2 rows; pass
        // two waits for 1, which proves the first delete took effect first.
        for (int left = 2; left > 0; left--) {
            int rows = left;
            // The view-holder check is also needed: until row 0 is laid out,
            // findViewHolderForAdapterPosition returns null and the click below would throw.
            waitFor(() -> list.getAdapter().getItemCount() == rows && list.findViewHolderForAdapterPosition(0) != null);
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.condition_delete_tv).performClick();
        }
        // prices() throws when its assertion or request fails; returning false turns that into
        // another poll instead of a test failure.
        waitFor(() -> {
            try {
                return prices().isEmpty();
            } catch (Throwable e) {
                return false;
            }
        });
    }

    /** Add, pick the alert type, save with no value (refused), then with the value. */
    private static void add(StockWarningActivity alerts, int typeRow, String value) {
        alerts.findViewById(R.id.btn_add_container).performClick();
        WaringTypeActivity types = Robolectric.buildActivity(WaringTypeActivity.class, shadowOf(alerts).getNextStartedActivity()).setup().get();
        RecyclerView rows = types.findViewById(R.id.recycler_view);
        // Waits for the type row to be laid out before clicking it.
        waitFor(() -> rows.findViewHolderForAdapterPosition(typeRow) != null);
        rows.findViewHolderForAdapterPosition(typeRow).itemView.performClick();
        // Tapping a type row starts the setting screen; its intent carries the chosen type.
        Intent next = shadowOf(types).getNextStartedActivity();
        WarningSetActivity set = Robolectric.buildActivity(WarningSetActivity.class, next).setup().get();
        TitleBar bar = set.findViewById(R.id.title_bar);
        // Confirms the title bar's right view is the Save button before clicking it.
        assertEquals(set.getString(R.string.save), bar.getRightView().getText().toString());
        bar.getRightView().performClick();
        // Runs the main looper so the toast from the refused save is posted before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(set.getString(R.string.please_input_warning_value), ShadowToast.getTextOfLatestToast());
        // With no value the save is refused and the screen stays open.
        assertFalse(set.isFinishing());
        ((EditText) set.findViewById(R.id.edit_input)).setText(value);
        bar.getRightView().performClick();
        // Finishing is the sign that the valued save went through; it is polled rather than
        // checked once.
        waitFor(set::isFinishing);
    }

    /**
     * The loader takes the code first and the market second, the reverse of Stock.newStock's
     * order.
     */
    private static List<StockWarningResponse.StockNtfsBean> prices() throws Throwable {
        List<StockWarningResponse.StockNtfsBean> list = await(new NewsHttpLoader().getWarning("08801", "hk")).getData().getStockNtfs();
        // A null list fails here, so callers can rely on a list.
        assertTrue(list != null);
        return list;
    }
}
