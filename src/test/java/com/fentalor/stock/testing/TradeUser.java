package com.fentalor.stock.testing;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.BaseTradeOrderFragment;
import com.fentalor.stock.module.trade.TradeOrderActivity;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.request.EntrustOrderRequest;
import com.fentalor.stock.module.trade.api.response.TodayOrderListBean;
import com.fentalor.stock.utils.RsaUtil;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.quote.domainmodel.model.Stock;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static com.fentalor.stock.testing.StubServerRule.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A user of the trade screens (signed up, trade password set, BCAN statement agreed, logged in to trade) and the ways it goes through them. */
public final class TradeUser {
    public static final String TRADE_PASSWORD = "135790";

    private TradeUser() {
    }

    /** Signs up the phone number with the stand-in server, sets the trade password and logs in to trade, as the app keeps it. */
    public static void signUp(String phone) throws Throwable {
        SignedIn.user(phone, TRADE_PASSWORD);
        agreeBcan();
        SingleManager.getUserInfo().saveUserInfo(await(new UserLoader().getUserInfoAggregation()).getData());
        assertTrue(await(new UserLoader().tradeLogin2FA(RsaUtil.encrypt(TRADE_PASSWORD))).isSuccess());
        SingleManager.getUserInfo().setTradeLogin(true);
    }

    /** Agrees to the BCAN statement as its page's script does: its answer posted with the user's token. */
    public static void agreeBcan() throws IOException {
        WebPage.post(StubServer.baseUrl() + "/webapp/hz-stock/bcan.html", "status=agree", SingleManager.getUserInfo().getToken());
    }

    /** Buys 100 shares of the HK stock at market for the logged-in user, as an order placed elsewhere. */
    public static void buyAtMarket(String symbol) throws Throwable {
        EntrustOrderRequest buy = new EntrustOrderRequest();
        buy.setMarket("hk");
        buy.setSymbol(symbol);
        buy.setEntrustSide("B");
        buy.setEntrustQty(100);
        buy.setEntrustProp("MO");
        assertTrue(await(TradeLoader.get().entrustOrder(1, buy)).isSuccess());
    }

    /** Waits (30 s at most) until done holds; fails if it never does. */
    public static void waitFor(BooleanSupplier done) {
        assertTrue(Views.waitFor(done));
    }

    /** Starts the activity that from asks for next (as after a caller's click), waiting for the ask, and lets it draw. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        T activity = Screens.next(from, type);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Opens the order form of a stock the way the stock screens do and waits for it. */
    public static BaseTradeOrderFragment openOrderForm(Stock stock) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TradeOrderActivity.Companion.launchBasic(host, stock);
        TradeOrderActivity screen = next(host, TradeOrderActivity.class);
        View[] form = new View[1];
        waitFor(() -> (form[0] = viewOf(screen.getSupportFragmentManager(), BaseTradeOrderFragment.class)) != null);
        return (BaseTradeOrderFragment) FragmentManager.findFragment(form[0]);
    }

    /** Picks the side (null: as it is), types price and quantity, orders and confirms. */
    public static void order(BaseTradeOrderFragment form, String price, String qty, View side) {
        order(form, price, null, qty, side);
    }

    /** Picks the side (null: as it is), types price, trigger price (null: none) and quantity, orders, passes the best-price tip if it comes and confirms on the sheet. */
    public static void order(BaseTradeOrderFragment form, String price, String trigger, String qty, View side) {
        if (side != null) {
            side.performClick();
        }
        form.getTradeOrderBinding().inputPrice.getInput().setText(price);
        if (trigger != null) {
            form.getTradeOrderBinding().inputTriggerPrice.getInput().setText(trigger);
        }
        form.getTradeOrderBinding().inputQty.getInput().setText(qty);
        form.getTradeOrderBinding().actionView.performClick();
        waitFor(() -> Views.dialogWith(R.id.confirm_btn) != null || Views.dialogWith(R.id.best_price_tip_tv) != null);
        if (Views.dialogWith(R.id.best_price_tip_tv) != null) {
            Views.tap(Views.dialogWith(R.id.best_price_tip_tv).getWindow().getDecorView(), R.id.confirm_tv);
        }
        confirm();
    }

    /** Confirms the order on the confirm sheet, waiting for it. */
    public static void confirm() {
        waitFor(() -> Views.dialogWith(R.id.confirm_btn) != null);
        Views.tap(Views.dialogWith(R.id.confirm_btn).getWindow().getDecorView(), R.id.confirm_btn);
    }

    /** Today's orders as the server holds them. */
    public static List<TodayOrderListBean> orders() {
        try {
            return await(TradeLoader.get().queryTodayOrderRecord()).getData();
        } catch (Throwable e) {
            throw new AssertionError(e);
        }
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
}
