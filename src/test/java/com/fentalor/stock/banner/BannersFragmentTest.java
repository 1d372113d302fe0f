/*
 * Robolectric test that starts the main screen against the stub server and waits for a
 * CustomBanner to appear. It clicks the banner's first shown child that has a click listener and
 * checks that the started intent targets InfoDetailActivity with a URL holding a newsId from 5000
 * to 5099. It then starts that activity from the same intent and checks that the page text has an
 * h1 with a name, a word code in parentheses and "rises" or "falls".
 */
package com.fentalor.stock.banner;

import android.content.Intent;
import android.view.View;

import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.web.InfoDetailActivity;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.Views;
import com.fentalor.stock.testing.WebPage;
import com.fentalor.stock.views.banner.CustomBanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Banner job: a tap on the watch list's banner opens the news page the banner names, which shows its article. */
@RunWith(RobolectricTestRunner.class)
public class BannersFragmentTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void bannerTapOpensItsNews() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View decor = main.getWindow().getDecorView();
        // The banner appears only after the main screen has loaded its data, so the test waits for
        // it before searching inside it.
        assertTrue(Views.waitFor(() -> Views.shown(decor, v -> v instanceof CustomBanner) != null));
        View page = Views.shown(Views.shown(decor, v -> v instanceof CustomBanner), View::hasOnClickListeners);
        page.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(InfoDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra(InfoDetailActivity.KEY_URL), opened.getStringExtra(InfoDetailActivity.KEY_URL).matches(".*newsId=50\\d\\d.*"));
        InfoDetailActivity article = Robolectric.buildActivity(InfoDetailActivity.class, opened).setup().get();
        String html = WebPage.text(article.getWindow().getDecorView());
        assertTrue(html, html.matches("(?s).*<h1>.+ \\(\\w+\\) (rises|falls) .*</h1>.*"));
    }
}
