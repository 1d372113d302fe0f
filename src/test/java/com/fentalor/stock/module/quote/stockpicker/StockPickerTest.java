package com.fentalor.stock.module.quote.stockpicker;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import router.AppRouter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stock screener job: the market screen's route opens the picker with the server's conditions; a user of level 2 sees the results and each row's board; the foot, the upgrade prompt and the save tip read as sentences. */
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

    @Test
    public void aUserGivenLevelTwoSeesTheWholeResult() throws Throwable {
        // Level 1 (the stand-in's for every user) gets the upgrade prompt in place of the results: the test gives the level itself.
        SignedIn.user("13800002403", null);
        SignedIn.quoteLevel("13800002403", "hk", 2);
        Application app = RuntimeEnvironment.getApplication();
        AppRouter.open(app, "fentaLor-goto://stock_screener?market=hk");
        StockPickerActivity picker = Robolectric.buildActivity(StockPickerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The board condition (its first value, All), confirmed; then the results.
        Views.tap(picker.getWindow().getDecorView(), "Board");
        Views.tap(Views.window("Board"), R.id.action_btn);
        Views.waitFor(() -> picker.findViewById(R.id.hye).isEnabled());
        Views.tap(picker.getWindow().getDecorView(), R.id.hye);
        StockPickResultActivity results = Views.next(StockPickResultActivity.class);
        RecyclerView list = Views.shownId(results.getWindow().getDecorView(), R.id.recyclerView);
        // Pages of 30 with load-more up to the server's count (level 1: one page of 20), then the end-of-list row.
        assertTrue(Views.waitFor(() -> names(list).containsAll(List.of("Harbour Tech", "Pearl Logistics", "Kowloon Power"))
                && list.getAdapter().getItemCount() == 4));

        // Each row's Board column (after price, change % and change) names its board: GEM for the HK 08xxx codes.
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup cells = list.getChildAt(i).findViewById(R.id.indexContainer);
            assertTrue(cells == null || "GEM".equals(((TextView) cells.getChildAt(3)).getText().toString()));
        }
    }

    @Test
    public void theFootTheUpgradePromptAndTheSaveTipReadAsSentences() throws Throwable {
        SignedIn.user("13800003402", null);
        Application app = RuntimeEnvironment.getApplication();
        AppRouter.open(app, "fentaLor-goto://stock_screener?market=hk");
        StockPickerActivity picker = Robolectric.buildActivity(StockPickerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        View screen = picker.getWindow().getDecorView();
        Views.tap(screen, "Board");
        Views.tap(Views.window("Board"), R.id.action_btn);
        assertTrue(Views.waitFor(() -> picker.findViewById(R.id.hye).isEnabled() && Views.shown(screen, v -> v instanceof TextView
                && ((TextView) v).getText().toString().matches("1 condition\\(s\\) selected, [1-9]\\d* stock\\(s\\) found")) != null));
        // Level 1 (the stand-in's for every user): the upgrade prompt; at level 2 the results, whose save asks a name.
        Views.tap(screen, R.id.hye);
        assertNotNull(Views.dialogSaying("Stock screening needs streaming quotes"));
        Views.tapShown("Cancel");
        SignedIn.quoteLevel("13800003402", "hk", 2);
        Views.tap(screen, R.id.hye);
        Views.tap(Views.next(StockPickResultActivity.class).getWindow().getDecorView(), R.id.tvConfirm);
        assertNotNull(Views.dialogSaying("Name the screen in up to 12 characters."));
    }

    /** The stock names of the result rows. */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tvName);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }
}
