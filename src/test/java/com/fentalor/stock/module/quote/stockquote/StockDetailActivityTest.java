package com.fentalor.stock.module.quote.stockquote;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fentalor.stock.module.quote.stockquote.port.fragment.StockQuoteContainerFragment;
import com.fentalor.stock.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stock detail job: a stock opened by market and code shows its quote tab first. */
@RunWith(RobolectricTestRunner.class)
public class StockDetailActivityTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void opensOnTheQuoteTab() {
        Application app = RuntimeEnvironment.getApplication();
        StockDetailActivity.startActivity(app, "hk", "08801");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        StockDetailActivity detail = Robolectric.buildActivity(StockDetailActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(shows(detail.getSupportFragmentManager()));
    }

    private static boolean shows(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof StockQuoteContainerFragment || shows(fragment.getChildFragmentManager())) {
                return true;
            }
        }
        return false;
    }
}
