package com.fentalor.stock.module.quote.search;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.TradeUser;
import com.fentalor.stock.testing.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photo import job: from the watch list's Import, a picture picked from the album reaches the review screen, which lists the stocks the server found. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen, on which the watch list's add row shows in full
public class PhotoImportTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void pickedPictureShowsTheStocksFoundInIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The watch list's add row reacts to touches on its list (RecyclerClickListener), not to clicks.
        View window = main.getWindow().getDecorView();
        touch(window, Views.shown(window, v -> v instanceof TextView && "Import".contentEquals(((TextView) v).getText()) && onScreen(v)));
        PictureToLoadStockActivity upload = TradeUser.next(main, PictureToLoadStockActivity.class);

        // The upload button offers camera, album and cancel as rows of a bottom dialog.
        Views.tap(upload.getWindow().getDecorView(), "Upload a picture");
        View sheet = Views.top(upload);
        assertNull(Views.shownText(sheet, "item view"));
        assertNotNull(Views.shownText(sheet, "Take photo"));
        Views.tap(sheet, "Album");
        Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "watchlist.png");
        assertTrue(ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture));
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        PhotoReviewActivity review = TradeUser.next(upload, PhotoReviewActivity.class);
        View root = review.getWindow().getDecorView();
        assertTrue(Views.waitFor(() -> Views.shownText(root, "Harbour Tech") != null && Views.shownText(root, "Acme Corp") != null));
        assertNotNull(Views.shownId(root, R.id.tv_add_selected));
    }

    /** Whether the view lies within its window (not on a pager's page beside the one shown). */
    private static boolean onScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0] >= 0 && at[0] < view.getRootView().getWidth();
    }

    /** A finger's tap on the middle of target, as the window receives it. */
    private static void touch(View window, View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
