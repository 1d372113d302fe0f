package com.fentalor.stock.module.quote.warrant;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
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

/** Warrant job: the warrant search finds an HK stock, its warrants and CBBCs are listed, and the type filter narrows them. */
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

    /** The warrant names of the list's rows. */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }
}
