/*
 * Drives the main screen's news tab and the web pages behind it under Robolectric with the stub
 * server. newsTitle opens the News page and returns its first shown title, polling the main looper
 * until one appears and checking the strip's text colours. From there the tests climb to the
 * title's row to open the article or the AI entry, switch strip tabs through tabTitled, or collect
 * each market tab's titles through tabNews. rowsShowingTheirQuote parses each row's title to tell
 * whether its change figure has been redrawn, and two tests feed synthetic touch events so that a
 * list stops scrolling.
 */
package com.fentalor.stock.module.information;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.web.FundFragment;
import com.fentalor.stock.module.web.InfoDetailActivity;
import com.fentalor.stock.module.information.fragment.EcoCalendarFragment;
import com.fentalor.stock.module.information.fragment.RecommendMainFragment;
import com.fentalor.stock.module.information.fragment.RecommendNewsFlash;
import com.fentalor.stock.module.information.fragment.RecommendNewsListFragment;
import com.fentalor.stock.testing.Pages;
import com.fentalor.stock.testing.Screens;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.Views;
import com.fentalor.stock.testing.WebPage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News job: the main screen's news tab, its strip readable, lists the server's news; tapping one opens the article's page; the calendar and Funds tab load theirs. */
@RunWith(RobolectricTestRunner.class)
public class NewsTabTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void newsTabListsServerNewsAndOpensTheArticle() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View title = newsTitle(main);
        String text = ((TextView) title).getText().toString();
        // Titles follow a fixed shape such as "Acme Holdings (ACME) rises 2.57% to 12.30"; the
        // message argument prints the actual text when the match fails.
        assertTrue(text, text.matches(".+ \\(\\w+\\) (rises|falls) [0-9.]+% to [0-9.]+"));

        // The whole row, not the title view, is clicked to start InfoDetailActivity; the started
        // intent is then read back from the activity's shadow.
        row(title).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(InfoDetailActivity.class.getName(), opened.getComponent().getClassName());
        String url = opened.getStringExtra(InfoDetailActivity.KEY_URL);
        // The detail URL must end in a newsId of four digits that start with 50.
        assertTrue(url, url.matches(".*/news-detail\\.html\\?newsId=50\\d\\d"));
        InfoDetailActivity article = Robolectric.buildActivity(InfoDetailActivity.class, opened).setup().get();
        // The article page must carry the row's exact title in its h1, which ties the list row and
        // the page to the same news item.
        assertTrue(WebPage.text(article.getWindow().getDecorView()).contains("<h1>" + text + "</h1>"));

        // The news tab's calendar and the Funds tab are the broker's pages too.
        tabTitled(main.getWindow().getDecorView(), main.getString(R.string.information_calendar)).performClick();
        assertTrue(WebPage.text(Pages.of(main.getSupportFragmentManager(), f -> f instanceof EcoCalendarFragment)).contains("Economic calendar"));
        main.findViewById(R.id.radio_fund).performClick();
        // Drains the looper so that the Funds fragment is attached before its page text is read.
        ShadowLooper.idleMainLooper();
        assertTrue(WebPage.text(Pages.of(main.getSupportFragmentManager(), f -> f instanceof FundFragment)).contains("<h1>Fund</h1>"));
    }

    /** AI summary job: a news row's AI entry opens the article's summary from the AI center. */
    @Test
    public void aiEntryShowsTheArticlesSummary() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The AI entry sits inside the row, so it is looked up from the row root and not from the
        // title view.
        View ai = row(newsTitle(main)).findViewById(R.id.aiView);
        assertTrue(ai.isShown());
        ai.performClick();
        Views.window("% to close at ");
    }

    /** News tabs job: the US and A-share tabs list their own market's news. */
    @Test
    public void usAndAShareTabsListTheirOwnNews() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the news tab and waits for the News page before the strip's market tabs are
        // clicked.
        newsTitle(main);
        // 1002 and 1003 are the key_tab_id arguments that tabNews uses to pick the US and A-share
        // flash pages.
        Set<String> us = tabNews(main, R.string.tab_news_us, 1002);
        Set<String> aShares = tabNews(main, R.string.tab_news_cn, 1003);
        assertFalse(us.isEmpty() || aShares.isEmpty());
        // After retainAll, us holds only the titles shown on both tabs; an empty result means no
        // story is listed under both markets.
        us.retainAll(aShares);
        assertTrue(us.toString(), us.isEmpty());
    }

    /**
     * Recommend categories job: when scrolling stops, a category's rows redraw their stock's change
     * from its quote (the story's own figure is the change when it came out).
     */
    @Test
    public void recommendCategoryRowsRedrawTheirStocksQuotesWhenScrollingStops() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_info).performClick();
        Views.shownId(main.getWindow().getDecorView(), R.id.title_recommend).performClick();
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(Views.waitFor(() -> {
            // The HK category page is told apart from the other RecommendNewsListFragment pages by
            // its key_category_id argument.
            View page = Pages.of(main.getSupportFragmentManager(), f -> f instanceof RecommendNewsListFragment
                    && "hk".equals(f.requireArguments().getString("key_category_id")));
            // The assignment inside the condition keeps the list for the later steps; the page
            // counts as loaded once the list has at least one row.
            return page != null && (list[0] = page.findViewById(R.id.recycler_view)).getChildCount() > 0;
        }));
        // At least one row must start out with the story's own figure, or the redraw after
        // scrolling could not be observed.
        assertTrue(rowsShowingTheirQuote(list[0]) < list[0].getChildCount());
        long now = SystemClock.uptimeMillis();
        // A down at y 400, a move to 250 and an up at 100, all dispatched at the list's horizontal
        // middle, make a quick upward swipe that ends the scroll.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_UP, 100}}) {
            list[0].dispatchTouchEvent(MotionEvent.obtain(now, now + 50, e[0], list[0].getWidth() / 2f, e[1], 0));
        }
        // Afterwards every visible row must show its quote-based change.
        assertTrue(Views.waitFor(() -> rowsShowingTheirQuote(list[0]) == list[0].getChildCount()));
    }

    /**
     * News page job: two short drags in a row, and each row on screen then shows its stock's quote,
     * the rows that the second drag left on screen too.
     */
    @Test
    public void newsRowsStillShownAfterASecondDragShowTheirQuotes() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        newsTitle(main);
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(Views.waitFor(() -> {
            View page = Pages.of(main.getSupportFragmentManager(), f -> f instanceof RecommendMainFragment);
            // The News list must hold at least two rows before the drags start.
            return page != null && (list[0] = page.findViewById(R.id.mNewsRecyclerView)).getChildCount() > 1;
        }));
        // At least one row must begin without its quote, so the redraw after the drags can be
        // seen.
        assertTrue(rowsShowingTheirQuote(list[0]) < list[0].getChildCount());
        // Two drags from y 300 to 100, one right after the other; the second starts before
        // anything from the first has been checked.
        drag(list[0], 300, 100);
        drag(list[0], 300, 100);
        assertTrue(Views.waitFor(() -> rowsShowingTheirQuote(list[0]) == list[0].getChildCount()));
    }

    /** A finger drawn over view from y from to y to, held there as it lifts, so that a list stops at once. */
    private static void drag(View view, int from, int to) {
        long now = SystemClock.uptimeMillis();
        // Four events: a down at from, a move to the midpoint (200 for 300 to 100), a move to to,
        // and an up at to, so the lift adds no further motion and leaves no fling speed.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, from}, {MotionEvent.ACTION_MOVE, (from + to) / 2}, {MotionEvent.ACTION_MOVE, to}, {MotionEvent.ACTION_UP, to}}) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, e[0], view.getWidth() / 2f, e[1], 0));
        }
    }

    /** Rows whose change reads as their stock's quote, whose figure the title gives ("rises 2.57% to ..."), as the app takes it. */
    private static int rowsShowingTheirQuote(RecyclerView list) {
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            String title = ((TextView) list.getChildAt(i).findViewById(R.id.news_title_tv)).getText().toString();
            // Takes the percent after "rises" or "falls" and negates it for "falls"; for example,
            // "falls 2.57%" gives -2.57.
            double roc = Double.parseDouble(title.replaceAll(".* (rises|falls) ([0-9.]+)%.*", "$2")) * (title.contains(" falls ") ? -1 : 1);
            String chg = ((TextView) list.getChildAt(i).findViewById(R.id.stock_chg_tv)).getText().toString();
            // The row's change, with the percent sign removed, must equal roc truncated toward
            // zero at two decimals: -2.579 becomes (int) -257.9 = -257, that is -2.57. The 1e-9
            // tolerance absorbs floating-point error.
            n += Math.abs(Double.parseDouble(chg.replace("%", "")) - (int) (roc * 100) / 100d) < 1e-9 ? 1 : 0;
        }
        return n;
    }

    /**
     * Clicks the strip tab with the given title, then polls until the RecommendNewsFlash page
     * whose key_tab_id equals tabId shows a news title. Titles seen in every poll collect in one
     * set; on a timeout the set stays empty, and the caller's isEmpty check fails.
     */
    private static Set<String> tabNews(MainActivity main, int tab, int tabId) {
        tabTitled(main.getWindow().getDecorView(), main.getString(tab)).performClick();
        Set<String> titles = new HashSet<>();
        Views.waitFor(() -> {
            View page = Pages.of(main.getSupportFragmentManager(), f -> f instanceof RecommendNewsFlash && f.requireArguments().getInt("key_tab_id") == tabId);
            for (View v : Screens.all(page)) {
                if (v.getId() == R.id.news_title_tv) {
                    titles.add(((TextView) v).getText().toString());
                }
            }
            return !titles.isEmpty();
        });
        return titles;
    }

    /** Opens the news tab's News page; its first shown news title, the strip's titles readable. */
    private static View newsTitle(MainActivity main) throws InterruptedException {
        assertTrue(main.findViewById(R.id.radio_info).isShown());
        main.findViewById(R.id.radio_info).performClick();
        View decor = main.getWindow().getDecorView();
        View tab = null;
        View title = null;
        // A 30-second wall-clock limit bounds the poll; each round advances the main looper by 20
        // ms and sleeps 10 ms, so that background work can post its results.
        long end = System.currentTimeMillis() + 30_000;
        while (title == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            // The News strip tab is clicked once, the first time it is found; tab stays set
            // afterwards, so the click is not repeated.
            if (tab == null && (tab = tabTitled(decor, main.getString(R.string.tab_news_title))) != null) {
                tab.performClick();
            }
            title = shownTitle(decor);
        }
        assertNotNull(title);
        // The tab's parent is the strip that holds every tab view; the title colour of each tab,
        // selected or not, must differ from Color.WHITE.
        ViewGroup strip = (ViewGroup) tab.getParent(); // its titles read on the light bar, selected or not
        for (int i = 0; i < strip.getChildCount(); i++) {
            assertNotEquals(Color.WHITE, ((TextView) strip.getChildAt(i).findViewById(R.id.tv_tab_title)).getCurrentTextColor());
        }
        return title;
    }

    private static View row(View view) {
        // Climbs parents until the parent is a RecyclerView, so the view returned is the list's
        // row item.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View shownTitle(View view) {
        // A match needs the news title id, visibility and non-empty text; otherwise the search
        // recurses depth-first into the children in index order.
        if (view.getId() == R.id.news_title_tv && view.isShown() && ((TextView) view).length() > 0) {
            return view;
        }
        return view instanceof ViewGroup ? child(view, NewsTabTest::shownTitle) : null;
    }

    private static View tabTitled(View view, String text) {
        // On a match the search returns the title's parent, the tab view that takes the click, and
        // not the text view.
        if (view.getId() == R.id.tv_tab_title && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (View) view.getParent();
        }
        return view instanceof ViewGroup ? child(view, v -> tabTitled(v, text)) : null;
    }

    /**
     * Returns the first non-null result of find over the children in index order, or null; callers
     * pass only ViewGroups.
     */
    private static View child(View view, java.util.function.Function<View, View> find) {
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find.apply(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
