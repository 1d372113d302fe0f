/*
 * Exercises two bottom sheets reached from the main screen: the server-line picker in Settings,
 * opened through the mine tab, and the asset-card switcher on the trade tab. Both tests go through
 * sheetList, which keeps clicking an opener until the latest dialog is showing, then waits for
 * that dialog's recycler view to hold an expected number of rows. The domain test seeds
 * DomainManager's web domain before any activity is built, so the stored pick is already there
 * when the sheet first draws.
 */
package com.fentalor.stock.module.config.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.trade.hold.model.AccountTypes;
import com.fentalor.stock.module.user.SettingsActivity;
import com.fentalor.stock.testing.SignedIn;
import com.fentalor.stock.testing.StubServerRule;
import com.yx.basic.DomainManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;

import stubserver.StubServer;

import static com.fentalor.stock.testing.Views.shown;
import static com.fentalor.stock.testing.Views.shownId;
import static com.fentalor.stock.testing.Views.shownText;
import static com.fentalor.stock.testing.Views.tap;
import static com.fentalor.stock.testing.Views.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bottom sheets: Settings' server lines and the trade tab's asset cards list their rows, and a pick takes effect. */
@RunWith(RobolectricTestRunner.class)
public class ConfigSheetsTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void domainSwitchListsTheServersLinesAndSavesThePick() {
        URI stub = URI.create(StubServer.baseUrl());
        String source = stub.getHost() + ":" + stub.getPort();
        // Set before MainActivity is built, so that this line is the one shown as picked when the
        // sheet opens.
        DomainManager.INSTANCE.setWebDomain("127.0.0.2:1"); // a line picked earlier
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_mine).performClick();
        shownId(main.getWindow().getDecorView(), R.id.setting).performClick();
        // Robolectric does not launch started activities by itself, so the intent recorded by the
        // setting click is replayed into a new SettingsActivity.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // its one trade line, then its web line and the one picked earlier
        RecyclerView list = sheetList(shownId(settings.getWindow().getDecorView(), R.id.domain_switch), 3);
        // Index 2 is the line seeded above, so its visible check mark shows that the saved pick is
        // marked before any tap.
        assertTrue(list.getChildAt(2).findViewById(R.id.item_check).isShown());
        // The row label is the web-line string followed by " 1", which selects the first web line,
        // the stub server's address.
        tap(list, settings.getString(R.string.domain_web) + " 1");
        assertEquals(source, DomainManager.INSTANCE.getWebDomain());
        // After the pick the check mark moves from index 2 to index 1.
        assertTrue(list.getChildAt(1).findViewById(R.id.item_check).isShown());
        assertFalse(list.getChildAt(2).findViewById(R.id.item_check).isShown());
    }

    @Test
    public void assetCardConfigListsTheCardsAndTurnsOneOff() throws Throwable {
        SignedIn.user("13800000019", "135790");

        // The user is signed in before the main screen is built, so the trade tab starts with that
        // user in place.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_trade).performClick();
        // one card a market: HK, US and A shares
        RecyclerView list = sheetList(shownId(main.getWindow().getDecorView(), R.id.iv_card_config), 3);
        View row = shownText(list, AccountTypes.getHk().getTitle());
        // The matched title can sit deep inside the row layout, so the loop climbs parents until
        // it reaches the list's direct child, which is the row that holds the switch views.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        // HK starts out visible, so the later false value can only come from the click.
        assertTrue(AccountTypes.getHk().isVisible());
        // The click goes to the mask view over the switch, not to the switch itself; once the
        // looper has run, both the switch and AccountTypes must show HK as off.
        row.findViewById(R.id.item_switch_mask).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(((CompoundButton) row.findViewById(R.id.item_switch)).isChecked());
        assertFalse(AccountTypes.getHk().isVisible());
    }

    /** The list of the bottom sheet the opener shows (tapped until it shows), once it holds rows rows. */
    private static RecyclerView sheetList(View opener, int rows) {
        // A one-element array lets the lambda hand back the list it finds, because a lambda can
        // only capture effectively final locals.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            Dialog sheet = ShadowDialog.getLatestDialog();
            // When there is no dialog yet, or the latest one is closed, the opener is clicked
            // again and polling goes on.
            if (sheet == null || !sheet.isShowing()) {
                opener.performClick(); // the trade tab's works once the assets have loaded
                return false;
            }
            list[0] = (RecyclerView) shown(sheet.getWindow().getDecorView(), v -> v.getId() == R.id.recycler_view);
            // The wait ends only when the list exists and holds exactly rows children; any other
            // count keeps it polling.
            return list[0] != null && list[0].getChildCount() == rows;
        });
        // Checked again because waitFor's result is ignored above; a missing list counts as 0
        // rows, so a timeout fails with the expected count instead of a null pointer.
        assertEquals(rows, list[0] == null ? 0 : list[0].getChildCount());
        return list[0];
    }
}
