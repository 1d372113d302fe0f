/*
 * Keeps an insertion-ordered, in-memory set of read news ids. It is filled lazily from shared
 * preferences on first use and written back in full, comma-joined, after each mark. Both item
 * types are reduced to their id as a string before reaching the synchronized core, so an id read
 * from either list counts as read in both. A null item or an empty id is never recorded and reads
 * as unread.
 */
package lg;

import android.text.TextUtils;

import com.fentalor.stock.module.information.api.bean.NewsBean;
import com.fentalor.stock.module.quote.stockquote.api.bean.HkStockNews;
import com.yx.basic.utils.SharedPrefsUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

/** Remembers which news items were opened, by news id, so lists can grey their titles. Keeps the latest 500. */
public final class NewsReadStore {
    private static final String KEY_READ_IDS = "key_news_read_ids";
    private static final int MAX_IDS = 500;
    private static final NewsReadStore INSTANCE = new NewsReadStore();

    /**
     * Iteration order is the order of last reading, oldest first; the trimming in markRead relies
     * on it.
     */
    private final LinkedHashSet<String> readIds = new LinkedHashSet<>();
    private boolean loaded;

    private NewsReadStore() {
    }

    public static NewsReadStore getInstance() {
        return INSTANCE;
    }

    public ReadState getReadState(NewsBean news) {
        return stateOf(news == null ? null : String.valueOf(news.getNewsId()));
    }

    public ReadState getReadState(HkStockNews news) {
        return stateOf(news == null ? null : String.valueOf(news.getNewsId()));
    }

    public ReadState getRecord(NewsBean news) {
        return getReadState(news);
    }

    public void markRead(NewsBean news) {
        markRead(news == null ? null : String.valueOf(news.getNewsId()));
    }

    public void markRead(HkStockNews news) {
        markRead(news == null ? null : String.valueOf(news.getNewsId()));
    }

    private synchronized ReadState stateOf(String newsId) {
        load();
        return new ReadState(!TextUtils.isEmpty(newsId) && readIds.contains(newsId));
    }

    private synchronized void markRead(String newsId) {
        if (TextUtils.isEmpty(newsId)) {
            return;
        }
        load();
        // Removing before adding moves an id already present to the end, so re-reading an item
        // makes it the newest and keeps it from being trimmed.
        readIds.remove(newsId);
        readIds.add(newsId);
        // Drops ids from the front until 500 remain; for example, a 501st distinct id removes
        // exactly the oldest one.
        Iterator<String> oldest = readIds.iterator();
        while (readIds.size() > MAX_IDS && oldest.hasNext()) {
            oldest.next();
            oldest.remove();
        }
        SharedPrefsUtils.getTools().saveString(KEY_READ_IDS, TextUtils.join(",", new ArrayList<>(readIds)));
    }

    private void load() {
        if (loaded) {
            return;
        }
        // Set before reading so later calls skip the preferences, even when nothing was saved.
        loaded = true;
        String saved = SharedPrefsUtils.getTools().getString(KEY_READ_IDS, "");
        if (!TextUtils.isEmpty(saved)) {
            for (String id : saved.split(",")) {
                readIds.add(id);
            }
        }
    }

    /** Whether one news item was read. */
    public static final class ReadState {
        private final boolean read;

        ReadState(boolean read) {
            this.read = read;
        }

        public boolean isRead() {
            return read;
        }
    }
}
