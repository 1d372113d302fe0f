/*
 * Checks the collected-news screen against the stub server: two news items are starred through the
 * information loader, the screen is built by class, one row is opened, then both rows are selected
 * in edit mode and deleted in one confirmed action. Each step that depends on a server reply is
 * followed by a wait on view state or on the stub server's request count, since the screen loads
 * and reloads asynchronously.
 */
package com.fentalor.stock.module.user;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.information.api.InformationLoader;
import com.fentalor.stock.module.web.InfoDetailActivity;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.fentalor.stock.testing.Screens.waitFor;
import static com.fentalor.stock.testing.SignedIn.user;
import static com.fentalor.stock.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Collected news (opened by name: no screen opens it): a row opens its news; several deleted at once are gone. */
@RunWith(RobolectricTestRunner.class)
public class MineCollectActivityTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void collectedNewsOpenAndAreDeletedTogether() throws Throwable {
        user("13800000180", null);
        // Stars both items in one call with their ids joined by a pipe; await blocks until the
        // call completes, so the list holds two entries before the screen opens.
        await(new InformationLoader().starInformation("5000|5001", true));
        MineCollectActivity collect = Robolectric.buildActivity(MineCollectActivity.class).setup().get();
        RecyclerView list = collect.findViewById(R.id.recycler_view);
        waitFor("two rows", () -> list.getChildCount() == 2);
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(collect).getNextStartedActivity();
        assertEquals(InfoDetailActivity.class.getName(), opened.getComponent().getClassName());
        // Either item may be the first row, so the pattern accepts either id.
        assertTrue(opened.getStringExtra(InfoDetailActivity.KEY_URL).matches(".*/news-detail\\.html\\?newsId=500[01]"));

        collect.findViewById(R.id.edit_tv).performClick();
        for (int row = 0; row < 2; row++) {
            View item = list.getChildAt(row);
            // After edit is tapped the selection icons appear asynchronously, and the position
            // check makes sure the view is still bound to an adapter row before it is clicked.
            assertTrue(Views.waitFor(() -> item.findViewById(R.id.select_status_iv).isShown() && list.getChildAdapterPosition(item) >= 0));
            item.performClick();
        }
        TextView delete = collect.findViewById(R.id.delete_btn);
        // The delete label ends with the selected count in parentheses, so (2) means both taps
        // were taken.
        assertTrue(Views.waitFor(() -> delete.getText().toString().endsWith("(2)")));
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        // Two list requests are the first load and the reload after deleting; waiting for both
        // keeps the empty check from passing before the reload.
        waitFor("the list reloaded empty", () -> stubserver.StubServer.requests("/news-star/api/v1/list") == 2 && list.getChildCount() == 0);
        // Reads the list from the server, so the deletion is shown to be kept there and not only
        // cleared from the view.
        assertTrue(await(new InformationLoader().getStarNewsList(30, 0)).getData().getStarNewsList().isEmpty());
    }
}
