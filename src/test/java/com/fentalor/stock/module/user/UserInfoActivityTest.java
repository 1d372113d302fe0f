package com.fentalor.stock.module.user;

import android.content.Intent;
import android.widget.EditText;

import com.fentalor.stock.R;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.views.ProfileEditView;
import com.fentalor.stock.views.TitleBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.fentalor.stock.testing.SignedIn.user;
import static com.fentalor.stock.testing.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** Personal info: a saved profile comes back from the server when the screen reloads the user. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void savedProfileIsKept() throws Throwable {
        user("13800000170", "135790");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        ProfileEditView profile = info.findViewById(R.id.profile_view);
        profile.performClick();
        Intent editing = shadowOf(info).getNextStartedActivity();
        UpdateProfileActivity edit = Robolectric.buildActivity(UpdateProfileActivity.class, editing).setup().get();
        ((EditText) edit.findViewById(R.id.et_profile)).setText("Long-term investor");
        ((TitleBar) edit.findViewById(R.id.title_bar)).getRightView().performClick();
        waitFor("the profile saved", edit::isFinishing);
        shadowOf(info).receiveResult(editing, shadowOf(edit).getResultCode(), null);
        waitFor("the profile shown", () -> "Long-term investor".equals(profile.getMessageTV().getText().toString()));
    }
}
