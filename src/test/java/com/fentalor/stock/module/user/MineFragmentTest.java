package com.fentalor.stock.module.user;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fentalor.stock.R;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.user.fund.fragment.FundOpenAccountFragment;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.common.SingleManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static com.fentalor.stock.testing.Screens.next;
import static com.fentalor.stock.testing.Screens.waitFor;
import static com.fentalor.stock.testing.SignedIn.launched;
import static com.fentalor.stock.testing.SignedIn.user;
import static com.fentalor.stock.testing.Views.dialogSaying;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
        assertEquals(View.VISIBLE, me.findViewById(R.id.feedback).getVisibility());
        me.findViewById(R.id.feedback).performClick();
        FeedbackActivity feedback = next(main, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.advise_et)).setText("The chart is hard to read at night");
        feedback.findViewById(R.id.submit_btn).performClick();
        waitFor("the thanks", () -> dialogSaying("Thank you for your feedback") != null);
    }

    @Test
    public void entriesOpenTheirScreens() throws Throwable {
        user("13800000141", "135790");
        launched();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View me = meTab(main);
        assertTrue(((TextView) me.findViewById(R.id.nickname_tv)).getText().toString().startsWith("user"));
        me.findViewById(R.id.setting).performClick();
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
    public void loggingOutHidesTheNicknameAndOffersLogin() throws Throwable {
        user("13800000142", "135790");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View me = meTab(main);
        assertEquals(View.VISIBLE, me.findViewById(R.id.nickname_tv).getVisibility());
        me.findViewById(R.id.tv_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitFor("the nickname hidden", () -> !me.findViewById(R.id.nickname_tv).isShown());
        assertTrue(me.findViewById(R.id.click_login_layout).isShown());
        assertFalse(SingleManager.getUserInfo().isLogin());
    }

    @Test
    public void loggedOutTradeTabShowsAccountOpening() {
        SingleManager.getUserInfo().clearUserInfo();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_trade).performClick();
        ShadowLooper.idleMainLooper();
        Fragment shown = visible(main);
        assertTrue(shown instanceof FundOpenAccountFragment);
        assertNotNull(shown.getView().findViewById(R.id.web_view));
    }

    private static View meTab(MainActivity main) {
        main.findViewById(R.id.radio_mine).performClick();
        ShadowLooper.idleMainLooper();
        Fragment shown = visible(main);
        assertTrue(shown instanceof MineFragment);
        return shown.getView();
    }

    private static Fragment visible(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }
}
