package statistics;

import com.yx.basic.utils.log.YXLog;

/** Page-view reporting: records which page was shown, and of which kind. */
public final class Statistics {

    public static final Statistics INSTANCE = new Statistics();

    private Statistics() {
    }

    public void reportPage(Object page, int type) {
        YXLog.d("Statistics", "page " + (page == null ? "null" : page.getClass().getSimpleName()) + " type " + type);
    }
}
