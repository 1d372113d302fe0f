/*
 * Tests the personal info screen against the stub server for a freshly registered user. The
 * profile test hands the edit screen's result back to the info screen and waits for the server's
 * text to appear. The avatar test feeds a generated picture through the pick and crop results. It
 * then checks that the URL the user now holds serves exactly those bytes, and that the avatar
 * viewer opens.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.EditText;

import com.fentalor.stock.R;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.Views;
import com.fentalor.stock.views.ProfileEditView;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static com.fentalor.stock.testing.SignedIn.user;
import static com.fentalor.stock.testing.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Personal info: a saved profile comes back from the server when the screen reloads the user; a picked picture becomes the avatar. */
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
        // The edit screen the click started is taken from the shadow and built here from that same
        // intent.
        Intent editing = shadowOf(info).getNextStartedActivity();
        UpdateProfileActivity edit = Robolectric.buildActivity(UpdateProfileActivity.class, editing).setup().get();
        ((EditText) edit.findViewById(R.id.et_profile)).setText("Long-term investor");
        ((TitleBar) edit.findViewById(R.id.title_bar)).getRightView().performClick();
        waitFor("the profile saved", edit::isFinishing);
        // Both screens were built separately, so the edit screen's result code is passed to the
        // info screen by hand. No data is sent with it.
        shadowOf(info).receiveResult(editing, shadowOf(edit).getResultCode(), null);
        // The text must come back after the screen reloads the user, not merely be typed.
        waitFor("the profile shown", () -> "Long-term investor".equals(profile.getMessageTV().getText().toString()));
    }

    /** Avatar job: a picture picked from the gallery and cropped is uploaded, becomes the avatar and opens in the avatar view. */
    @Test
    public void pickedPictureBecomesTheAvatar() throws Throwable {
        user("13800000171", "135790");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.avatar_layout).performClick();
        Views.tapShown(info.getString(R.string.select_from_gallery));
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(info.getCacheDir(), "me.png");
        // ImageIO.write returns false when no writer for png exists. The assert makes that a clear
        // failure.
        assertTrue(ImageIO.write(new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "png", picture));
        // Answers the gallery pick with a file uri of the picture, as a gallery would.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The crop screen writes the cropped picture to the file its output uri names (in the app's picture folder).
        ShadowActivity.IntentForResult[] crop = new ShadowActivity.IntentForResult[1];
        // The one-slot array lets the lambda keep the intent once found. Short-circuiting stops it
        // polling again after that.
        waitFor("the crop started", () -> crop[0] != null || (crop[0] = shadowOf(info).getNextStartedActivityForResult()) != null);
        // The crop is simulated by passing the picture's bytes through unchanged.
        byte[] cropped = Files.readAllBytes(picture.toPath());
        Uri output = crop[0].intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(Global.PICTURE_DIR, output.getLastPathSegment()).toPath(), cropped);
        shadowOf(info).receiveResult(crop[0].intent, Activity.RESULT_OK, null);
        waitFor("the avatar saved", () -> !TextUtils.isEmpty(SingleManager.getUserInfo().getAvatar()));
        // Downloads the avatar URL. Matching bytes prove the cropped file was uploaded and served
        // back as is.
        try (InputStream in = new URL(SingleManager.getUserInfo().getAvatar()).openStream()) {
            assertArrayEquals(cropped, in.readAllBytes());
        }

        info.findViewById(R.id.avatar_layout).performClick();
        Views.tapShown(info.getString(R.string.watch_avatar));
        // The avatar menu's "watch" entry must open the viewer with its download button shown.
        AvatarViewActivity avatar = Views.next(AvatarViewActivity.class);
        assertTrue(avatar.findViewById(R.id.download_tv).isShown());
    }
}
