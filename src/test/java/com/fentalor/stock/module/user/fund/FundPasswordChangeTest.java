/*
 * Changes the trade password through the modify screen and checks the result on the server. The
 * new password must now pass trade login and the old one must fail. TradeUser.signUp sets the old
 * password first. call() makes each server check a plain boolean so it can be used inside wait
 * conditions.
 */
package com.fentalor.stock.module.user.fund;

import android.app.Activity;

import com.fentalor.stock.R;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.TradeUser;
import com.fentalor.stock.testing.Views;
import com.fentalor.stock.utils.RsaUtil;
import com.fentalor.stock.views.AuthInputView;
import com.yx.basic.model.http.api.user.UserLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.fentalor.stock.testing.StubServerRule.await;
import static com.fentalor.stock.testing.TradeUser.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Password change (as the security settings open it): the old trade password gives way to the new one on the server. */
@RunWith(RobolectricTestRunner.class)
public class FundPasswordChangeTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void newPasswordReplacesTheOld() throws Throwable {
        TradeUser.signUp("13800000190");
        // A bare host activity only supplies the context for newIntent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ModifyFundPasswordActivity screen = Robolectric.buildActivity(ModifyFundPasswordActivity.class,
                ModifyFundPasswordActivity.newIntent(host)).setup().get();
        screen.<AuthInputView>findViewById(R.id.input_old_password).getEditText().setText(TradeUser.TRADE_PASSWORD);
        screen.<AuthInputView>findViewById(R.id.input_new_password).getEditText().setText("246802");
        screen.<AuthInputView>findViewById(R.id.input_confirm_password).getEditText().setText("246802");
        for (int id : new int[]{R.id.input_old_password, R.id.input_new_password, R.id.input_confirm_password}) {
            assertTrue("the passwords show as dots", Views.masked(screen.getWindow().getDecorView(), id));
        }
        screen.findViewById(R.id.btn_submit).performClick();
        // The screen finishes once the change is submitted.
        waitFor(screen::isFinishing);
        UserLoader loader = new UserLoader();
        // Retries the trade login with the new password until it succeeds, within
        // TradeUser.waitFor's 30-second limit.
        waitFor(() -> call(loader, "246802"));
        assertFalse(call(loader, TradeUser.TRADE_PASSWORD));
    }

    /**
     * Encrypts the password with RsaUtil as the app does, and returns whether the server accepted
     * it. Checked Throwables are rethrown as AssertionError so the call fits a BooleanSupplier. An
     * error answer therefore ends a wait at once instead of being retried.
     */
    private static boolean call(UserLoader loader, String password) {
        try {
            return await(loader.tradeLogin2FA(RsaUtil.encrypt(password))).isSuccess();
        } catch (Throwable e) {
            throw new AssertionError(e);
        }
    }
}
