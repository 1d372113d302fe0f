/*
 * Stores the history as a JSON array of small entries holding only id, name and type1 under one
 * preferences key, and rebuilds Stock objects from them with Stock.newStock. Each save replaces
 * the whole list, so the caller passes the full list in the order it wants kept.
 */
package history;

import com.google.gson.reflect.TypeToken;
import com.yx.basic.utils.GsonUtils;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

/** The stocks picked from search results, newest first, kept in the preferences. */
public final class SearchHistoryStore {

    private static final String KEY = "search_history_stocks";
    private static final SearchHistoryStore INSTANCE = new SearchHistoryStore();

    /**
     * The stored form of one stock; only these three fields survive a save and a load.
     */
    private static class Entry {
        String id;
        String name;
        int type1;
    }

    private SearchHistoryStore() {
    }

    public static SearchHistoryStore getInstance() {
        return INSTANCE;
    }

    public List<Stock> getStocks() {
        List<Stock> stocks = new ArrayList<>();
        String json = SharedPrefsUtils.getTools().getString(KEY);
        if (json == null || json.isEmpty()) {
            return stocks;
        }
        try {
            List<Entry> entries = GsonUtils.getGson().fromJson(json, new TypeToken<List<Entry>>() {
            }.getType());
            if (entries != null) {
                for (Entry entry : entries) {
                    // Entries with no id are skipped, and so is any id for which Stock.newStock
                    // returns null.
                    Stock stock = entry.id == null ? null : Stock.newStock(entry.id);
                    if (stock != null) {
                        stock.setName(entry.name);
                        stock.setType1(entry.type1);
                        stocks.add(stock);
                    }
                }
            }
        } catch (RuntimeException e) {
            // A parse failure, or a runtime error while building stocks, returns what was built so
            // far instead of throwing.
            return stocks;
        }
        return stocks;
    }

    public void saveStocks(List<?> stocks) {
        List<Entry> entries = new ArrayList<>();
        if (stocks != null) {
            for (Object item : stocks) {
                // Every item must be a Stock: another type throws ClassCastException, and a null
                // item a NullPointerException.
                Stock stock = (Stock) item;
                Entry entry = new Entry();
                entry.id = stock.getId();
                entry.name = stock.getName();
                entry.type1 = stock.getType1();
                entries.add(entry);
            }
        }
        // A null list saves an empty array, which clears the history.
        SharedPrefsUtils.getTools().saveString(KEY, GsonUtils.getGson().toJson(entries));
    }
}
