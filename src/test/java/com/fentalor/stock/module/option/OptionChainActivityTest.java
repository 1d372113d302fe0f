/*
 * Registers a fresh user against the stub server through the loader's captcha and registration
 * calls, stores the returned token and user info, and raises the user's US option quote level. It
 * then launches OptionChainActivity as a search screen would, and polls until a RecyclerView
 * backed by OptionTChainAdapter has items. The first row's call side is clicked, and the
 * StockDetailActivity that the click started is built. The detail must show a name of the expected
 * pattern and the row's price, compared as numbers.
 */
package com.fentalor.stock.module.option;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.option.adapter.OptionTChainAdapter;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.testing.SignedIn;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.Views;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.CaptchaRequestBody;
import com.yx.basic.model.http.api.user.request.RegisterRequestBody;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;

import stubserver.StubServer;

import static com.fentalor.stock.testing.StubServerRule.await;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Option chain job: a registered user who signed the US quote statement, of US option level 2, sees a stock's chain, and
 * a call opens its option's detail, named and priced as the chain prices it.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionChainActivityTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void showsTheChainOfTheUnderlying() throws Throwable {
        UserLoader loader = new UserLoader();
        CaptchaRequestBody captcha = new CaptchaRequestBody();
        captcha.setAreaCode("86");
        captcha.setPhoneNumber("13800000002");
        // The captcha is requested first because registration sends the code that
        // StubServer.lastCaptcha returns under the key "86-13800000002".
        await(loader.getCaptcha(captcha));
        RegisterRequestBody register = new RegisterRequestBody();
        register.setAreaCode("86");
        register.setPhoneNumber("13800000002");
        register.setCaptcha(StubServer.lastCaptcha("86-13800000002"));
        register.setPassword("secret-2");
        // The new token is stored before getUserInfoAggregation runs, so that call is made with
        // the registered user's token in place.
        SingleManager.getUserInfo().setToken(await(loader.registerAggregation(register)).getData().getToken());
        SingleManager.getUserInfo().saveUserInfo(await(loader.getUserInfoAggregation()).getData());
        // Level 2 for US options, which the stand-in gives no user (below it the entry opens the purchase prompt): the test's own call.
        SignedIn.quoteLevel("13800000002", "usoption", 2);
        SingleManager.getUserInfo().setExtendStatus(2);

        // As the option search opens it.
        Activity search = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain Activity acts as the caller; the intent launch starts from it is read off its
        // shadow on the next line and replayed into a real OptionChainActivity.
        OptionChainActivity.launch(search, Stock.newStock("us", "ACME"), true, 0);
        OptionChainActivity chain = Robolectric.buildActivity(OptionChainActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        RecyclerView rows = null;
        long end = System.currentTimeMillis() + 30_000;
        // Polls for up to 30 seconds of wall time, draining the main looper and sleeping 10 ms
        // between searches, until a chain adapter reports items.
        while (rows == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            rows = filledChain(chain.getWindow().getDecorView());
        }
        assertNotNull(rows);
        assertTrue(rows.getAdapter().getItemCount() > 0);

        // A final copy of rows for the lambda, since rows is reassigned in the loop above.
        RecyclerView chainRows = rows;
        // The adapter can report items before the RecyclerView has laid out any children, so
        // attached rows are waited for on their own.
        assertTrue(Views.waitFor(() -> chainRows.getChildCount() > 0));
        RecyclerView.ViewHolder row = rows.getChildViewHolder(rows.getChildAt(0));
        // The call price is read from the row before the click so it can be compared with the
        // detail screen later.
        String price = ((TextView) row.itemView.findViewById(R.id.left_chain_price)).getText().toString();
        row.itemView.findViewById(R.id.left_view).performClick();
        // The intent is read from the application's shadow rather than the chain activity's; that
        // is where the started detail shows up.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        View detail = Robolectric.buildActivity(StockDetailActivity.class, next).setup().get().getWindow().getDecorView();
        // The name must read like "ACME 12345678 12.5 Call": the underlying, eight digits, a
        // decimal strike, then "Call".
        assertTrue(Views.waitFor(() -> Views.shown(detail, v -> v instanceof TextView
                && ((TextView) v).getText().toString().matches("ACME \\d{8} [\\d.]+ Call")) != null));
        // The detail writes its price without trailing zeros (12.1 where the row has 12.10), so the two are compared as numbers.
        assertTrue(Views.waitFor(() -> Views.shown(detail, v -> v instanceof TextView && ((TextView) v).getText().toString().matches("\\d+(\\.\\d+)?")
                && new BigDecimal(((TextView) v).getText().toString()).compareTo(new BigDecimal(price)) == 0) != null));
    }

    /**
     * Depth-first search for the first RecyclerView whose adapter is an OptionTChainAdapter with
     * at least one item; it returns null until one exists, which keeps the caller's poll going.
     */
    private static RecyclerView filledChain(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof OptionTChainAdapter
                && ((RecyclerView) view).getAdapter().getItemCount() > 0) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = filledChain(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
