package com.fentalor.stock.testing;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.BaseTradeOrderFragment;
import com.fentalor.stock.module.trade.TradeOrderActivity;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.response.TodayOrderListBean;
import com.fentalor.stock.utils.RsaUtil;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.CaptchaRequestBody;
import com.yx.basic.model.http.api.user.request.RegisterRequestBody;
import com.yx.basic.model.http.api.user.request.SetTradePwdRequestBody;
import com.yx.quote.domainmodel.model.Stock;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubserver.StubServer;

import static com.fentalor.stock.testing.StubServerRule.await;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A user of the trade screens: signed up with a fund account and a trade password, logged in to trade; and ways to drive the screens. */
public final class TradeUser {
    public static final String TRADE_PASSWORD = "135790";

    private TradeUser() {
    }

    /** Signs up the phone number with the stand-in server, sets the trade password and logs in to trade, as the app keeps it. */
    public static void signUp(String phone) throws Throwable {
        UserLoader loader = new UserLoader();
        CaptchaRequestBody captcha = new CaptchaRequestBody();
        captcha.setAreaCode("86");
        captcha.setPhoneNumber(phone);
        await(loader.getCaptcha(captcha));
        RegisterRequestBody register = new RegisterRequestBody();
        register.setAreaCode("86");
        register.setPhoneNumber(phone);
        register.setCaptcha(StubServer.lastCaptcha("86-" + phone));
        register.setPassword("secret-" + phone);
        SingleManager.getUserInfo().setToken(await(loader.registerAggregation(register)).getData().getToken());
        SetTradePwdRequestBody tradePwd = new SetTradePwdRequestBody();
        tradePwd.setAppTraderPwd(RsaUtil.encrypt(TRADE_PASSWORD));
        assertTrue(await(loader.setTradePwd2FA(tradePwd)).isSuccess());
        SingleManager.getUserInfo().saveUserInfo(await(loader.getUserInfoAggregation()).getData());
        assertTrue(await(loader.tradeLogin2FA(RsaUtil.encrypt(TRADE_PASSWORD))).isSuccess());
        SingleManager.getUserInfo().setTradeLogin(true);
    }

    /** Opens the order form of a stock the way the stock screens do and waits for it. */
    public static BaseTradeOrderFragment openOrderForm(Stock stock) throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TradeOrderActivity.Companion.launchBasic(host, stock);
        TradeOrderActivity screen = next(host, TradeOrderActivity.class);
        BaseTradeOrderFragment[] form = new BaseTradeOrderFragment[1];
        waitFor(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof BaseTradeOrderFragment && f.getView() != null) {
                    form[0] = (BaseTradeOrderFragment) f;
                }
            }
            return form[0] != null;
        });
        return form[0];
    }

    /** Picks the side (null: as it is), types price and quantity, orders and confirms. */
    public static void order(BaseTradeOrderFragment form, String price, String qty, View side) throws InterruptedException {
        if (side != null) {
            side.performClick();
        }
        form.getTradeOrderBinding().inputPrice.getInput().setText(price);
        form.getTradeOrderBinding().inputQty.getInput().setText(qty);
        form.getTradeOrderBinding().actionView.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), form.getString(R.string.confirm));
    }

    /** Today's orders as the server holds them. */
    public static List<TodayOrderListBean> orders() {
        try {
            return await(TradeLoader.get().queryTodayOrderRecord()).getData();
        } catch (Throwable e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until done holds (10 s at most), then asserts it. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Starts the activity that from asked for last (as a caller's click does) and waits for it to draw. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The view of the first fragment of that type under manager (its children's included), or null. */
    public static View viewOf(FragmentManager manager, Class<? extends Fragment> type) {
        return viewOf(manager, type::isInstance);
    }

    /** The view of the first fragment that matches under manager (its children's included), or null. */
    public static View viewOf(FragmentManager manager, Predicate<Fragment> match) {
        for (Fragment fragment : manager.getFragments()) {
            View found = match.test(fragment) ? fragment.getView() : viewOf(fragment.getChildFragmentManager(), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Touches the view as a finger does (down and up at its middle). */
    public static void touch(View v) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(now, now, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        ShadowLooper.idleMainLooper();
    }

    /** The first shown text view (in tree order) whose text contains text, or null. */
    public static TextView find(View view, String text) {
        return find(view, text, false);
    }

    private static TextView find(View view, String text, boolean whole) {
        String shown = view instanceof TextView && view.isShown() ? ((TextView) view).getText().toString() : null;
        if (shown != null && (whole ? shown.equals(text) : shown.contains(text))) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text, whole);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for a shown text that is text and clicks it (its clickable parent when it is not). */
    public static void tap(View root, String text) throws InterruptedException {
        waitFor(() -> find(root, text, true) != null);
        View v = find(root, text, true);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        ShadowLooper.idleMainLooper();
    }
}
