/*
 * A Robolectric test checks that the country list the application fetches once at start, held by
 * CountryAreaUtil, is what AreaCodeActivity lists, first row included.
 */
package com.fentalor.stock.module.user;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.Views;
import com.yx.basic.utils.CountryAreaUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

/** Start-time job: the country list the Application fetches at start reaches the area code screen. */
@RunWith(RobolectricTestRunner.class)
public class AreaCodeActivityTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void listsTheCountriesFetchedAtStart() {
        // The fetch at start is asynchronous, so this waits until the other-countries list is
        // filled.
        Views.waitFor(() -> !CountryAreaUtil.getCountryArea().getOthersCountry().isEmpty());
        // Only one request by this point shows the start fetched the list exactly once.
        assertEquals(1, StubServer.requests("get-country-area"));
        AreaCodeActivity screen = Robolectric.buildActivity(AreaCodeActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        Views.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Seven rows, the number of countries the stub server returns.
        assertEquals(7, list.getAdapter().getItemCount());
        // The list gets a fixed size and a layout pass, so its first rows are bound as child views
        // before getChildAt reads them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        assertEquals("Australia 61", ((TextView) list.getChildAt(0).findViewById(R.id.area_code_tv)).getText().toString());
    }
}
