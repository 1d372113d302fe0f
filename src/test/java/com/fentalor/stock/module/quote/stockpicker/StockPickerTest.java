package com.fentalor.stock.module.quote.stockpicker;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import router.AppRouter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stock screener job: the market screen's route opens the picker with the server's conditions. */
@RunWith(RobolectricTestRunner.class)
public class StockPickerTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void screenerRouteShowsTheServersConditions() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        AppRouter.open(app, "fentaLor-goto://stock_screener?market=hk");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        StockPickerActivity picker = Robolectric.buildActivity(StockPickerActivity.class, intent).setup().get();
        RecyclerView conditions = picker.findViewById(R.id.sio);
        long end = System.currentTimeMillis() + 30_000;
        while ((conditions.getAdapter() == null || conditions.getAdapter().getItemCount() == 0) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(conditions.getAdapter().getItemCount() > 0);
    }
}
