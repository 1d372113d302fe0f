/*
 * Robolectric test that opens a PDF through PdfActivity's start helper from a bare activity, then
 * builds the screen that was started. It checks that the WebView loaded the bundled pdf.js viewer
 * page, with the PDF path passed as the file query parameter. It then opens the viewer and library
 * files in both the pdfjs and pdfjs-legacy asset folders.
 */
package com.fentalor.stock.base;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.yx.basic.common.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

import static com.fentalor.stock.testing.Views.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PDF job: a downloaded PDF opens in the assets' pdf.js viewer, with the pdf.js files the viewer loads beside it. */
@RunWith(RobolectricTestRunner.class)
public class PdfActivityTest {
    @Test
    public void pdfOpensInTheAssetsViewer() throws Exception {
        String pdf = Global.APP_DIR + "protocol/terms.pdf";
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PdfActivity.start(caller, "Terms", pdf);
        PdfActivity page = Robolectric.buildActivity(PdfActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        WebView web = (WebView) shown(page.getWindow().getDecorView(), v -> v instanceof WebView);
        Uri loaded = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("/android_asset/pdfjs/web/viewer.html", loaded.getPath());
        assertEquals(pdf, loaded.getQueryParameter("file"));
        for (String dir : new String[]{"pdfjs/", "pdfjs-legacy/"}) {
            for (String file : new String[]{"web/viewer.html", "web/pdf_viewer.js", "web/pdf_viewer.css", "build/pdf.min.js", "build/pdf.worker.min.js"}) {
                try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(dir + file)) {
                    // read() returns -1 on an empty file and open throws for a missing one, so
                    // either case fails the test for that asset.
                    assertTrue(dir + file, in.read() >= 0);
                }
            }
        }
    }
}
