/*
 * Robolectric tests drive the app update check from the main screen's "mine" tab to About, then to
 * the download dialog, with StubServerRule supplying the server. The first test taps About's
 * status twice. It makes the package manager report the future archive as this app with the
 * installed signature, then waits for the dialog to report success, reads the release text inside
 * the zip and checks the installer intent. The second test raises the installed version name so
 * that the same check reports the current version as the latest.
 */
package com.fentalor.stock.module.update;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.update.view.UpdateDialogActivity;
import com.fentalor.stock.module.user.AboutActivity;
import com.fentalor.stock.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.zip.ZipFile;

import app.update.UpgradeDownloader;

import static com.fentalor.stock.testing.Views.shownId;
import static com.fentalor.stock.testing.Views.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App update job: About's check finds the stand-in's release when it is newer; its package downloads to the update folder and goes to the installer. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    /**
     * Each test gets its own stub server through this rule, and both tests need it to answer the
     * version check.
     */
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void offeredUpdateDownloadsAndReachesTheInstaller() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist and take
        // clicks.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_mine).performClick();
        shownId(main.getWindow().getDecorView(), R.id.about).performClick();
        // About is built from the intent MainActivity actually fired, so it gets whatever extras
        // the app passes.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView status = shownId(about.getWindow().getDecorView(), R.id.update_status_tv);
        status.performClick();
        // The check answers asynchronously, so waitFor keeps polling until the status shows the
        // new-version prompt.
        assertTrue(waitFor(() -> about.getString(R.string.check_new_version).contentEquals(status.getText())));
        Thread.sleep(1100); // the button takes one tap a second
        // Once the status offers the new version, this tap starts UpdateDialogActivity, which is
        // picked up below as About's next started activity.
        status.performClick();

        // What the platform reads from the package once downloaded: this app, signed as the installed one.
        File apk = new File(UpgradeDownloader.getUpdateDirectoryPath(), "update.apk");
        // One array goes to both the installed package and the archive info, so any comparison of
        // their signatures finds them equal.
        Signature[] signatures = {new Signature("c0ffee")};
        ShadowPackageManager packages = shadowOf(about.getPackageManager());
        // The installed package's record is edited in place, so the app sees the new signatures
        // through its own package manager.
        packages.getInternalMutablePackageInfo(about.getPackageName()).signatures = signatures;
        PackageInfo archive = new PackageInfo();
        archive.packageName = about.getPackageName();
        archive.signatures = signatures;
        // Archive info is keyed by this exact absolute path, so it has to match update.apk in
        // UpgradeDownloader's update directory, where the download writes.
        packages.setPackageArchiveInfo(apk.getAbsolutePath(), archive);

        // The dialog downloads as it opens.
        UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        TextView progress = shownId(dialog.getWindow().getDecorView(), R.id.tv_progress);
        // The progress text is the failure message, so a failed run shows the last state the
        // dialog reached.
        assertTrue(String.valueOf(progress.getText()), waitFor(() -> dialog.getString(R.string.update_download_success).contentEquals(progress.getText())));
        try (ZipFile zip = new ZipFile(apk)) {
            // The release text inside the downloaded zip shows that the file on disk holds the
            // 9.1.0 release the server offered.
            assertTrue(new String(zip.getInputStream(zip.getEntry("release.txt")).readAllBytes()).contains("version 9.1.0"));
        }
        // The installer request is the activity the dialog starts after the download succeeds.
        Intent install = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // An authority of the package name plus ".provider" shows the archive is passed to the
        // installer as a content URI of the app's provider.
        assertEquals(dialog.getPackageName() + ".provider", install.getData().getAuthority());
    }

    /** With the stand-in's release installed, About's check finds nothing newer. */
    @Test
    public void installedReleaseIsTheLatest() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the installed version set equal to the server's release 9.1.0, nothing is newer, so
        // the check ends on current_version_is_latest.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "9.1.0";
        main.findViewById(R.id.radio_mine).performClick();
        shownId(main.getWindow().getDecorView(), R.id.about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView status = shownId(about.getWindow().getDecorView(), R.id.update_status_tv);
        status.performClick();
        // The status text is the failure message, so a wrong outcome shows what the check reported
        // instead.
        assertTrue(String.valueOf(status.getText()), waitFor(() -> about.getString(R.string.current_version_is_latest).contentEquals(status.getText())));
    }
}
