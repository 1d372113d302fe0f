/*
 * Opens the news tab on the main screen, waits for the course title view to appear, clicks it,
 * then waits until two course titles served by the stub server are both on screen. The title view
 * is looked up again for the click because the waiting lambda returns only a boolean.
 */
package com.fentalor.stock.module.information;

import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.testing.Screens;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Courses job: the news tab's Courses page starts on its "All" chip, which lists every course of the category. */
@RunWith(RobolectricTestRunner.class)
public class NewsCourseTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void allChipListsTheCategorysCourses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_info).performClick();
        View decor = main.getWindow().getDecorView();
        // The course title shows up only after the tab's content has loaded, so its appearance is
        // polled for rather than read right away.
        assertTrue(Views.waitFor(() -> Views.shown(decor, v -> v.getId() == R.id.title_course) != null));
        Views.shown(decor, v -> v.getId() == R.id.title_course).performClick();
        // Both titles must show in the same poll, so a list that is only partly drawn keeps the
        // wait going.
        assertTrue(Views.waitFor(() -> Screens.shows(decor, "Reading a quote page") && Screens.shows(decor, "Order types")));
    }
}
