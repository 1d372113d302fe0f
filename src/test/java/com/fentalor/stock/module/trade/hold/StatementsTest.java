/*
 * Opens the statement screens from a plain host Activity after signup, following each new activity
 * with next. The first test goes through MoreActivity's statements entry, checks today's row and
 * reads the PDF file whose path the PdfActivity intent carries. The second starts EndOrderActivity
 * directly, changes the language on the settings screen reached from its title bar, and reads the
 * setting back from the server.
 */
package com.fentalor.stock.module.trade.hold;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.base.PdfActivity;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.TradeUser;
import com.fentalor.stock.testing.Views;
import com.fentalor.stock.views.TitleBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;

import static com.fentalor.stock.testing.StubServerRule.await;
import static com.fentalor.stock.testing.TradeUser.next;
import static com.fentalor.stock.testing.TradeUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Statements job: from More, the statement list shows the daily statement of the day the account
 * traded, which opens as a PDF of that day's trades; its settings change the statements' language.
 */
@RunWith(RobolectricTestRunner.class)
public class StatementsTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void statementListShowsTheDayTraded() throws Throwable {
        TradeUser.signUp("13800000184");
        TradeUser.buyAtMarket("08802");

        // A bare Activity serves only as the launcher for MoreActivity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MoreActivity.Companion.launch(host, "hk", false);
        MoreActivity more = next(host, MoreActivity.class);
        Views.tap(more.getWindow().getDecorView(), more.getString(R.string.fun_statements));
        EndOrderActivity screen = next(more, EndOrderActivity.class);
        View list = screen.findViewById(R.id.recycler_view);
        // LocalDate.toString gives the ISO year-month-day form, which the row is expected to show
        // for the day of the trade.
        waitFor(() -> Views.shownText(list, LocalDate.now().toString()) != null);
        assertTrue(Views.shownText(list, screen.getString(R.string.daily_settlement_text)) != null);
        assertTrue(Views.shownText(screen.findViewById(R.id.title_bar), screen.getString(R.string.fun_statements)) != null);

        Views.tap(list, LocalDate.now().toString());
        PdfActivity pdf = next(screen, PdfActivity.class);
        // ISO-8859-1 maps each byte to one char, so the binary PDF reads without loss for the
        // prefix and substring checks.
        String file = new String(Files.readAllBytes(Paths.get(pdf.getIntent().getStringExtra("key_url"))), StandardCharsets.ISO_8859_1);
        // "%PDF" is the file header; the trade line names the bought stock with its HK suffix.
        assertTrue(file.startsWith("%PDF") && file.contains("Buy 08802.HK"));
    }

    @Test
    public void statementLanguageIsTheServersAndChanges() throws Throwable {
        TradeUser.signUp("13800000188");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EndOrderActivity.Companion.start(host);
        EndOrderActivity statements = next(host, EndOrderActivity.class);
        ((TitleBar) statements.findViewById(R.id.title_bar)).getRightLeftView().performClick();
        EndOrderPasswordActivity screen = next(statements, EndOrderPasswordActivity.class);
        TextView language = screen.findViewById(R.id.language_settings);
        // The server's starting language reads English before any change.
        waitFor(() -> screen.getString(R.string.english).equals(language.getText().toString()));
        language.performClick();
        Views.tap(Views.top(screen), screen.getString(R.string.simplified_chinese));
        Views.tap(Views.top(screen), screen.getString(R.string.common_ok));
        waitFor(() -> screen.getString(R.string.simplified_chinese).equals(language.getText().toString()));
        // After choosing simplified Chinese and confirming, the server's stored language value
        // reads 1.
        assertEquals(1, await(TradeLoader.get().queryEndOrderLangu()).getData().getLanguageStatement());
    }
}
