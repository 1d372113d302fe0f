package page;

import androidx.fragment.app.Fragment;

import com.yx.basic.common.SingleManager;

/**
 * Tells who listens on the app's bus which main tab page (its index in the bottom tabs) has just
 * become visible.
 */
public final class PageVisibilityNotifier {

    private PageVisibilityNotifier() {
    }

    public static void onPageVisible(Fragment page, int tabIndex) {
        SingleManager.getRxBus().post(new PageVisibleEvent(page.getClass().getName(), tabIndex));
    }

    /** A main tab page became visible. */
    public static final class PageVisibleEvent {
        public final String pageName;
        public final int tabIndex;

        PageVisibleEvent(String pageName, int tabIndex) {
            this.pageName = pageName;
            this.tabIndex = tabIndex;
        }
    }
}
