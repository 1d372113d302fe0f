package com.fentalor.stock.module.quote.monitor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.monitor.fragment.MonitorAllFrag;
import com.fentalor.stock.module.quote.monitor.fragment.MonitorIndustryFrag;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.Pages;
import com.fentalor.stock.testing.SignedIn;
import com.fentalor.stock.testing.Views;
import com.flyco.tablayout.SlidingTabLayout;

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

/** Monitor job: opened from the China A market page, the monitor shows its market tabs, the page's sub-tabs and the server's signals. */
@RunWith(RobolectricTestRunner.class)
public class MonitorElfActivityTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void chinaAPageListsSignalsAndTheIndustryTabNarrowsThem() throws Throwable {
        SignedIn.user("13800001701", "246810");
        // As HSMarketFragment opens it: MonitorElfActivity.start(activity, 2).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MonitorElfActivity.class).putExtra("default_tab", 2);
        MonitorElfActivity monitor = Robolectric.buildActivity(MonitorElfActivity.class, intent).setup().get();
        SlidingTabLayout markets = Views.shownId(monitor.getWindow().getDecorView(), R.id.monitor_tab);
        assertEquals("China A", markets.getTitleView(markets.getCurrentTab()).getText().toString());

        View all = page(monitor.getSupportFragmentManager(), MonitorAllFrag.class);
        assertTrue(Views.waitFor(() -> !signalNames(all).isEmpty()));
        assertTrue(signalNames(all).stream().allMatch(List.of("Yangtze Steel", "Eastern Bank", "Pearl River Grid")::contains));

        // The industry sub-tab lists the signals of the industry it picks (Banks, the first by name).
        View page = (View) all.getParent();
        Views.tap(page.getRootView(), "Industry");
        View industry = page(monitor.getSupportFragmentManager(), MonitorIndustryFrag.class);
        Canvas frames = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        assertTrue(Views.waitFor(() -> {
            industry.getRootView().draw(frames); // the pager scrolls to the tab's page as frames are drawn
            return Views.shownText(industry.findViewById(R.id.switch_view), "Banks") != null
                    && !signalNames(industry).isEmpty() && signalNames(industry).stream().allMatch("Eastern Bank"::equals);
        }));
    }

    @Test
    public void hkTabShowsItsPagesToAUserGivenLevelTwo() throws Throwable {
        // Level 1 (the stand-in's for every user) shows the market guide in place of the pages: the test gives the level itself.
        SignedIn.user("13800002402", null);
        SignedIn.quoteLevel("13800002402", "hk", 2);
        // As HKMarketFragment opens it: MonitorElfActivity.start(activity, 0).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MonitorElfActivity.class).putExtra("default_tab", 0);
        MonitorElfActivity monitor = Robolectric.buildActivity(MonitorElfActivity.class, intent).setup().get();
        View[] all = new View[1];
        assertTrue(Views.waitFor(() -> (all[0] = page(monitor.getSupportFragmentManager(), MonitorAllFrag.class, "hk")) != null
                && all[0].isShown() && !signalNames(all[0]).isEmpty()));
        assertTrue(signalNames(all[0]).stream().allMatch(List.of("Harbour Tech", "Pearl Logistics", "Kowloon Power")::contains));
    }

    /** The view of the China A market's page of that class. */
    private static View page(FragmentManager manager, Class<? extends Fragment> type) {
        return page(manager, type, "hs");
    }

    /** The view of the market's page of that class. */
    private static View page(FragmentManager manager, Class<? extends Fragment> type, String market) {
        return Pages.of(manager, f -> type.isInstance(f) && f.getArguments() != null && market.equals(f.getArguments().getString("market")));
    }

    /** The stock names of the signal rows of a page. */
    private static List<String> signalNames(View page) {
        assertNotNull(page);
        RecyclerView list = page.findViewById(R.id.mRecyclerView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_stock_name)).getText().toString());
        }
        return names;
    }
}
