/*
 * Checks the Settings screen against the stub server: picking the quote colour in its dialog
 * updates the row label, the stored user info and the server's copy, and each entry starts its own
 * screen. Screens are built directly with Robolectric, started screens are taken with next, and
 * server replies are awaited with waitFor before any assertion reads them.
 */
package com.fentalor.stock.module.user;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.views.CommonNextItemView;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.UserLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.fentalor.stock.testing.Screens.next;
import static com.fentalor.stock.testing.SignedIn.user;
import static com.fentalor.stock.testing.Screens.waitFor;
import static com.fentalor.stock.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Settings: the quote colour is picked and kept by the server; its entries open their screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void quoteColourPickedIsKept() throws Throwable {
        user("13800000150", "135790");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CommonNextItemView colour = settings.findViewById(R.id.quote_color);
        // A new account starts on green up, red down.
        assertEquals("Green up, red down", colour.getMessageTv().getText().toString());
        colour.performClick();
        // The second item of the colour dialog is red up, stored as line colour 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.item2_layout).performClick();
        // Waiting on the stored value first makes sure the server replied before the label and the
        // server copy are read.
        waitFor("red up kept", () -> SingleManager.getUserInfo().getLineColorHk() == 1);
        assertEquals("Red up, green down", colour.getMessageTv().getText().toString());
        // Fetched again from the server, so the choice is shown to be kept there and not only
        // locally.
        assertEquals(Integer.valueOf(1), await(new UserLoader().getUserInfoAggregation()).getData().getLineColorHk());
    }

    @Test
    public void entriesOpenTheirScreens() throws Throwable {
        user("13800000151", "135790");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.quote_setting).performClick();
        next(settings, QuoteSettingActivity.class);
        settings.findViewById(R.id.skin_setting).performClick();
        next(settings, SkinSettingActivity.class);
        settings.findViewById(R.id.mine_info).performClick();
        next(settings, UserInfoActivity.class);
        settings.findViewById(R.id.notification_settings).performClick();
        next(settings, MessageSettingsActivity.class);
        settings.findViewById(R.id.message_settings).performClick();
        // next returns each screen started from settings, so every entry is clicked and checked in
        // turn.
        MessageSettingActivity messages = next(settings, MessageSettingActivity.class);
        // Notifications are on: the row opens the app's page in the system settings.
        assertEquals(View.VISIBLE, messages.findViewById(R.id.notification_content_view).getVisibility());
        // Robolectric records the system settings intent instead of leaving the app, so its action
        // can be checked.
        messages.findViewById(R.id.notification_item).performClick();
        Intent system = shadowOf(messages).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, system.getAction());
    }
}
