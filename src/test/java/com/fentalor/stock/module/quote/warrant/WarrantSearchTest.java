package com.fentalor.stock.module.quote.warrant;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.testing.SignedIn;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Warrant job: the warrant search finds an HK stock, its warrants and CBBCs are listed, and the type filter narrows them; the CBBC outstanding tab lists its bands, and a band's tap filters the list; a strike bound of the filter is kept as typed. */
@RunWith(RobolectricTestRunner.class)
public class WarrantSearchTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void searchListsTheStocksWarrantsAndTheTypeFilterNarrowsThem() {
        // As the warrant page's search box opens it: launch(activity, 1, true, null, 100).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WarrantStockSearchActivity.class)
                .putExtra("key_search_type", 1).putExtra("key_show_all", true);
        WarrantStockSearchActivity search = Robolectric.buildActivity(WarrantStockSearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.search_key_et)).setText("harbour");
        Views.tap(search.getWindow().getDecorView(), "Harbour Tech");
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("08801", opened.getStringExtra("key_code"));

        WarrantActivity warrants = Robolectric.buildActivity(WarrantActivity.class, opened).setup().get();
        RecyclerView list = Views.shownId(warrants.getWindow().getDecorView(), R.id.recycler_view);
        // Two calls, puts, bulls and bears, and an inline warrant (9 rows, as many as fit are laid out).
        assertTrue(Views.waitFor(() -> list.getAdapter().getItemCount() == 9 && !names(list).isEmpty()));
        assertTrue(names(list).stream().anyMatch(n -> n.contains("HARB@C")) && names(list).stream().anyMatch(n -> n.contains("HARBRP")));

        // Type filter: Call only.
        Views.tap(warrants.getWindow().getDecorView(), "Warrant type");
        assertTrue(Views.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Views.tap(popup, "Call");
        popup.findViewById(R.id.tv_confirm).performClick();
        assertTrue(Views.waitFor(() -> list.getAdapter().getItemCount() == 2 && names(list).size() == 2
                && names(list).stream().allMatch(n -> n.contains("HARB@C"))));
    }

    @Test
    public void aUserGivenLevelTwoSeesTheWarrantsValues() throws Throwable {
        // Level 1 (the stand-in's for every user) shows "--": the test gives the level itself.
        SignedIn.user("13800002401", null);
        SignedIn.quoteLevel("13800002401", "hk", 2);
        // As the stock detail's warrant button opens it.
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        WarrantActivity.launch(detail, "08801", "hk", null, 0, 0, false, true);
        WarrantActivity warrants = Robolectric.buildActivity(WarrantActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        RecyclerView list = Views.shownId(warrants.getWindow().getDecorView(), R.id.recycler_view);
        assertTrue(Views.waitFor(() -> !names(list).isEmpty() && texts(list, R.id.tv_price).stream().allMatch(p -> p.matches("\\d+\\.\\d{3}"))
                && texts(list, R.id.tv_roc).stream().allMatch(p -> p.matches("[-+]\\d+\\.\\d{2}%"))));
    }

    @Test
    public void theOutstandingTabListsBullsAndBearsAndARowFiltersTheList() {
        // As the stock detail's warrant button opens it; then its CBBC outstanding tab.
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        WarrantActivity.launch(detail, "08801", "hk", null, 0, 0, false, true);
        WarrantActivity warrants = Robolectric.buildActivity(WarrantActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        Views.tap(warrants.getWindow().getDecorView(), R.id.tv_tab_outstanding);
        RecyclerView bands = Views.shownId(warrants.getWindow().getDecorView(), R.id.list_view);
        // The description header, then the bear bands (the close-price line and the bull bands below).
        assertTrue(Views.waitFor(() -> Views.shown(bands, v -> v.getId() == R.id.tv_title) != null));
        bands.scrollToPosition(1);
        // A bear band's tap shows the warrant tab with bears only.
        Views.tap(bands, R.id.tv_content);
        RecyclerView list = Views.shownId(warrants.getWindow().getDecorView(), R.id.recycler_view);
        assertTrue(Views.waitFor(() -> !names(list).isEmpty() && names(list).stream().allMatch(n -> n.contains("HARBRP"))));
    }

    @Test
    public void aTwoDecimalStrikeBoundIsKeptAsTyped() {
        // As the stock detail's warrant button opens it; then its filter, with a strike range from 1.13 (11299.99... once scaled).
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        WarrantActivity.launch(detail, "08801", "hk", null, 0, 0, false, true);
        WarrantActivity warrants = Robolectric.buildActivity(WarrantActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        Views.tap(warrants.getWindow().getDecorView(), R.id.tv_multi_filter);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Views.type(popup, R.id.et_price_low, "1.13");
        Views.type(popup, R.id.et_price_up, "2.5");
        popup.findViewById(R.id.tv_confirm).performClick();
        // Shown again, the filter shows the bound as typed.
        Views.tap(warrants.getWindow().getDecorView(), R.id.tv_multi_filter);
        assertEquals("1.13", ((EditText) popup.findViewById(R.id.et_price_low)).getText().toString());
    }

    /** The warrant names of the list's rows. */
    private static List<String> names(RecyclerView list) {
        return texts(list, R.id.tv_name);
    }

    /** The words of the view of that id in each of the list's rows. */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
