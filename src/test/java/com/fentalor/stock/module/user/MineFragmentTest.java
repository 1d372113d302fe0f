/*
 * Exercises the Me tab of the main screen and the screens it leads to, under Robolectric with the
 * stub server. Most tests build MainActivity and switch to the Me tab through meTab, which taps
 * the tab button, idles the main looper so the fragment switch runs, and returns the view of the
 * fragment that visible finds shown. Started screens are taken with next and server replies are
 * awaited with waitFor. The test with pictures also reads what the stub server stored and fetches
 * each uploaded URL.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.user.fund.fragment.FundOpenAccountFragment;
import com.fentalor.stock.module.user.wiget.FlowSecurityCodeDialog;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.Views;
import com.fentalor.stock.views.TitleBar;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.UserLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import stubserver.StubServer;

import static com.fentalor.stock.testing.Screens.next;
import static com.fentalor.stock.testing.Screens.waitFor;
import static com.fentalor.stock.testing.SignedIn.launched;
import static com.fentalor.stock.testing.SignedIn.user;
import static com.fentalor.stock.testing.StubServerRule.await;
import static com.fentalor.stock.testing.Views.dialogSaying;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab: its entries open their screens; feedback is sent; logging out clears the user; the trade tab logged out. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void feedbackFromTheMeTabIsSent() throws Throwable {
        user("13800000140", "135790");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View me = meTab(main);
        // Checked first because performClick fires the listener even on a hidden view.
        assertEquals(View.VISIBLE, me.findViewById(R.id.feedback).getVisibility());
        me.findViewById(R.id.feedback).performClick();
        FeedbackActivity feedback = next(main, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.advise_et)).setText("The chart is hard to read at night");
        feedback.findViewById(R.id.submit_btn).performClick();
        // Waits for the thank-you dialog, the screen's visible sign that the send went through.
        waitFor("the thanks", () -> dialogSaying("Thank you for your feedback") != null);
    }

    /** Feedback with two pictures picked from the gallery: both are uploaded and the feedback is kept with both their URLs. */
    @Test
    public void feedbackWithTwoPicturesIsKeptWithBothUrls() throws Throwable {
        user("13800000143", "135790");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        RecyclerView pictures = feedback.findViewById(R.id.img_recycler_view);
        // Each pass adds one picture; with i pictures in, the grid shows i+1 cells, the extra
        // being the add cell, so pass 0 waits for 1 child and pass 1 for 2.
        for (int i = 0; i < 2; i++) {
            int shown = i + 1;
            waitFor("the add cell", () -> pictures.getChildCount() == shown);
            // The add cell sits at index i once i pictures are in.
            pictures.getChildAt(i).findViewById(R.id.pic_iv).performClick();
            Views.tapShown(feedback.getString(R.string.select_from_gallery));
            // A real 60 by 60 PNG is written to the cache so the picked URI resolves to a file the
            // upload can read.
            File picture = new File(feedback.getCacheDir(), "shot" + i + ".png");
            assertTrue(ImageIO.write(new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "png", picture));
            // Robolectric only records the gallery request, so the file's URI is delivered back by
            // hand as a successful result for that same request.
            shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        }
        // Two pictures plus the add cell make three children.
        waitFor("both pictures", () -> pictures.getChildCount() == 3);
        ((EditText) feedback.findViewById(R.id.advise_et)).setText("The chart is cut off, see the pictures");
        feedback.findViewById(R.id.submit_btn).performClick();
        waitFor("the thanks", () -> dialogSaying("Thank you for your feedback") != null);
        // Element 1 of what the stub server kept for this number is parsed as a JSON array of
        // picture URLs.
        JsonArray urls = JsonParser.parseString(StubServer.lastFeedback("13800000143")[1]).getAsJsonArray();
        assertEquals(2, urls.size());
        for (JsonElement url : urls) {
            // Fetching each URL shows that bytes were stored, not only that a URL string was
            // recorded.
            try (InputStream in = new URL(url.getAsString()).openStream()) {
                assertTrue(in.readAllBytes().length > 0);
            }
        }
    }

    @Test
    public void entriesOpenTheirScreens() throws Throwable {
        user("13800000141", "135790");
        launched();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View me = meTab(main);
        assertTrue(((TextView) me.findViewById(R.id.nickname_tv)).getText().toString().startsWith("user"));
        me.findViewById(R.id.setting).performClick();
        // next takes the activity that the preceding click started from main, so each entry is
        // clicked and checked before the next one.
        next(main, SettingsActivity.class);
        me.findViewById(R.id.user_info_layout).performClick();
        next(main, UserInfoActivity.class);
        me.findViewById(R.id.theme_view).performClick();
        next(main, SkinSettingActivity.class);
        me.findViewById(R.id.tv_switch_account).performClick();
        next(main, SwitchAccountActivity.class);
        me.findViewById(R.id.about).performClick();
        AboutActivity about = next(main, AboutActivity.class);
        assertEquals("About Demo Securities", ((TitleBar) about.findViewById(R.id.title_bar)).getTitle().toString());
        assertEquals("Version 1.0.0", ((TextView) about.findViewById(R.id.version_tv)).getText().toString());
    }

    @Test
    public void aQuickDoubleTapOnTheSecurityCodeShowsItOnce() throws Throwable {
        user("13800006601", "135790");
        UserLoader loader = new UserLoader();
        String account = SingleManager.getUserInfo().getFundAccount();
        // Sets up a security code through the loader: the captcha request returns a random code,
        // and the key request sends that back with the captcha the stub server recorded and the
        // new code 246810.
        String random = await(loader.requestFlowSecurityCodeCaptcha(account)).getData().getOtpRandomCode();
        await(loader.requestFlowSecurityCodeKey(account, StubServer.lastCaptcha("86-13800006601"), random, "246810"));
        // Saves the refreshed user info so the app's state carries the new code, before the entry
        // is asserted shown below.
        SingleManager.getUserInfo().saveUserInfo(await(loader.getUserInfoAggregation()).getData());
        // Switches to the same securities-account configuration used by that test class.
        SecuritiesAccountLoginTest.securitiesAccountLogin();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View me = meTab(main);
        View code = me.findViewById(R.id.getSecurityCode);
        assertTrue(code.isShown());
        // Two clicks with no idle between them act as a double tap; the dialog fragments are only
        // committed once the looper idles, and exactly one must exist then.
        code.performClick();
        code.performClick();
        ShadowLooper.idleMainLooper();
        Fragment tab = visible(main);
        // The dialog is a child of the visible tab's fragment, so it is counted in that fragment's
        // child manager.
        assertEquals(1, tab.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof FlowSecurityCodeDialog).count());
    }

    @Test
    public void loggingOutHidesTheNicknameAndOffersLogin() throws Throwable {
        user("13800000142", "135790");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View me = meTab(main);
        assertEquals(View.VISIBLE, me.findViewById(R.id.nickname_tv).getVisibility());
        me.findViewById(R.id.tv_logout).performClick();
        // Logout only goes ahead through the confirm button of the dialog it raises.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        // The nickname hides once logout completes asynchronously, so the later checks wait for
        // it.
        waitFor("the nickname hidden", () -> !me.findViewById(R.id.nickname_tv).isShown());
        assertTrue(me.findViewById(R.id.click_login_layout).isShown());
        assertFalse(SingleManager.getUserInfo().isLogin());
    }

    @Test
    public void loggedOutTradeTabShowsAccountOpening() {
        // Clears any stored user so the trade tab takes its logged-out path.
        SingleManager.getUserInfo().clearUserInfo();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_trade).performClick();
        // Idling runs the pending fragment switch before the visible fragment is looked up.
        ShadowLooper.idleMainLooper();
        Fragment shown = visible(main);
        assertTrue(shown instanceof FundOpenAccountFragment);
        assertNotNull(shown.getView().findViewById(R.id.web_view));
    }

    private static View meTab(MainActivity main) {
        main.findViewById(R.id.radio_mine).performClick();
        ShadowLooper.idleMainLooper();
        Fragment shown = visible(main);
        // Fails at once if the tap left a different fragment visible.
        assertTrue(shown instanceof MineFragment);
        return shown.getView();
    }

    private static Fragment visible(MainActivity main) {
        // Returns the first visible fragment in the manager's order, or null when none is visible.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }
}
