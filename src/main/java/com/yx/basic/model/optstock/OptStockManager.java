package com.yx.basic.model.optstock;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.reflect.TypeToken;
import com.yx.basic.R;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.model.optstock.api.OptStockLoader;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.TimeSharingData;
import com.yx.quote.domainmodel.model.quote.data.TrendData;
import com.yx.quote.domainmodel.stream.MultipleTimeSharingStream;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

/**
 * The user's watch list. Group 0 holds every watched stock; the market groups (1 HK, 2 US,
 * 3 A-shares, 6 US options, 8 funds) show its stocks of that market; the user's own groups (id 10
 * and up) keep their own lists, each also in group 0. Group 4 (holdings) and 5 (recent trades)
 * come from the server. The list is kept per user in the preferences and, when logged in, on the
 * server. It also watches the quotes of the listed stocks for the pages that show them.
 */
public class OptStockManager {
    private static final String TAG = "OptStockManager";
    public static final int GROUP_ALL = 0, GROUP_HK = 1, GROUP_US = 2, GROUP_HS = 3, GROUP_HOLD = 4,
            GROUP_RECENT = 5, GROUP_US_OPTION = 6, GROUP_FUND = 8;
    private static final int FIRST_CUSTOM_GROUP = 10;
    private static final int MAX_CUSTOM_GROUPS = 10;
    private static final String KEY_GROUPS = "KEY_OPT_STOCK_GROUPS_";
    private static final String KEY_SMART_SORT = "KEY_OPT_STOCK_SMART_SORT";

    private final List<OptGroup> mGroups = new ArrayList<>();
    private final Map<String, QuoteInfo> mOptQuotes = new ConcurrentHashMap<>();
    private final Map<String, QuoteInfo> mHoldQuotes = new ConcurrentHashMap<>();
    private final Map<String, QuoteInfo> mTradeQuotes = new ConcurrentHashMap<>();
    private final Map<String, List<TimeSharingData>> mTrends = new ConcurrentHashMap<>();
    private final Set<OnQuoteReceivedListener> mOptListeners = new CopyOnWriteArraySet<>();
    private final MutableLiveData<List<StockIcon>> mIcons = new MutableLiveData<>();
    private final OptStockLoader mLoader = new OptStockLoader();
    private OnQuoteReceivedListener mHoldListener;
    private OnQuoteReceivedListener mTradeListener;
    private CompositeDisposable mOptWatch;
    private Disposable mHoldWatch;
    private Disposable mTradeWatch;
    /** The user's changes made since the server's groups were asked for, to apply to its answer; null when none is due. */
    private List<Runnable> mPending;
    /** The lists to upload, in the order of the changes; each goes once the server has answered the one before. */
    private final Subject<List<OptGroup>> mUploads = PublishSubject.create();

    public OptStockManager() {
        mUploads.concatMap(groups -> mLoader.saveGroups(groups).doOnError(this::onError).onErrorComplete())
                .subscribe(response -> {
                }, this::onError);
        loadLocal();
        if (SingleManager.getUserInfo().isLogin()) {
            loadFromNet();
        }
        SingleManager.getRxBus().toObservable(UserManager.UserChangeEvent.class).subscribe(event -> {
            loadLocal();
            if (event.isLoginEvent()) {
                loadFromNet();
            } else {
                mPending = null;
            }
            SingleManager.getRxBus().post(new OptStockUpdateEvent());
        }, this::onError);
    }

    // ---- groups ----

    public synchronized List<OptGroup> getGroupList() {
        return new ArrayList<>(mGroups);
    }

    public synchronized void addGroup(String name) {
        int id = getNewGroupId();
        if (id == -1) {
            return;
        }
        mGroups.add(new OptGroup(id, name));
        changed(() -> addGroup(name));
    }

    public synchronized void removeGroup(int groupId) {
        if (groupId < FIRST_CUSTOM_GROUP) {
            return;
        }
        OptGroup group = findGroup(groupId);
        if (group != null) {
            mGroups.remove(group);
            changed(() -> removeGroup(groupId));
        }
    }

    public synchronized void setGroupName(int groupId, String name) {
        OptGroup group = findGroup(groupId);
        if (group != null) {
            group.setName(name);
            changed(() -> setGroupName(groupId, name));
        }
    }

    /**
     * The id a new group of the user's would get, or -1 when the user has as many as allowed.
     */
    public synchronized int getNewGroupId() {
        int count = 0;
        int max = FIRST_CUSTOM_GROUP - 1;
        for (OptGroup group : mGroups) {
            if (group.getId() >= FIRST_CUSTOM_GROUP) {
                count++;
                max = Math.max(max, group.getId());
            }
        }
        return count >= MAX_CUSTOM_GROUPS ? -1 : max + 1;
    }

    /**
     * Takes over the order of the groups given; groups not in the list keep their place at the end.
     */
    public synchronized void sortGroups(List<OptGroup> order) {
        List<OptGroup> sorted = new ArrayList<>();
        for (OptGroup group : order) {
            OptGroup own = findGroup(group.getId());
            if (own != null && !sorted.contains(own)) {
                sorted.add(own);
            }
        }
        for (OptGroup group : mGroups) {
            if (!sorted.contains(group)) {
                sorted.add(group);
            }
        }
        mGroups.clear();
        mGroups.addAll(sorted);
        changed(() -> sortGroups(order));
    }

    /**
     * Whether a group is left out of the tabs: a market group whose market is not offered.
     */
    public boolean isFilterGroup(int groupId) {
        Feature feature;
        switch (groupId) {
            case GROUP_HK:
                feature = Feature.OPTIONAL_HK;
                break;
            case GROUP_US:
                feature = Feature.OPTIONAL_US;
                break;
            case GROUP_HS:
                feature = Feature.OPTIONAL_CN;
                break;
            case GROUP_US_OPTION:
                feature = Feature.OPTION_OPTIONAL;
                break;
            default:
                feature = groupId >= FIRST_CUSTOM_GROUP ? Feature.OPTIONAL_CUSTOM : null;
                break;
        }
        return feature != null && !SingleManager.getFeatureStrategy().isSupportFeature(feature);
    }

    // ---- stocks ----

    public synchronized List<Stock> getStocks(int groupId) {
        List<Stock> all = group(GROUP_ALL).getStocks();
        if (isMarketGroup(groupId)) {
            List<Stock> list = new ArrayList<>();
            for (Stock stock : all) {
                if (inMarketGroup(stock, groupId)) {
                    list.add(stock);
                }
            }
            return list;
        }
        OptGroup group = findGroup(groupId);
        return group == null ? new ArrayList<>() : new ArrayList<>(group.getStocks());
    }

    public int getStockCount(int groupId) {
        return getStocks(groupId).size();
    }

    public synchronized boolean isOptStock(Stock stock) {
        return stock != null && isOptStock(stock.getId());
    }

    public synchronized boolean isOptStock(String stockId) {
        return indexOf(group(GROUP_ALL).getStocks(), stockId) >= 0;
    }

    public synchronized boolean isExsitStockForGroup(int groupId, String stockId) {
        return indexOf(getStocks(groupId), stockId) >= 0;
    }

    public boolean optStockisFull() {
        return getStockCount(GROUP_ALL) >= GlobalSettingManager.get().getOptStockMax();
    }

    /**
     * Adds the stock at the top of the group (and of group 0); nothing happens once the list is full.
     */
    public synchronized void addStock(int groupId, Stock stock) {
        if (stock == null || (!isOptStock(stock) && optStockisFull())) {
            return;
        }
        addTo(group(GROUP_ALL), stock);
        if (groupId >= FIRST_CUSTOM_GROUP) {
            OptGroup group = findGroup(groupId);
            if (group != null) {
                addTo(group, stock);
            }
        }
        changed(() -> addStock(groupId, stock));
    }

    /**
     * Removes the stock from a group of the user's, or, from group 0 or a market group, from every
     * group.
     */
    public synchronized void removeStock(int groupId, Stock stock) {
        if (stock == null) {
            return;
        }
        if (groupId >= FIRST_CUSTOM_GROUP) {
            OptGroup group = findGroup(groupId);
            if (group != null) {
                removeFrom(group, stock.getId());
            }
        } else {
            for (OptGroup group : mGroups) {
                removeFrom(group, stock.getId());
            }
        }
        changed(() -> removeStock(groupId, stock));
    }

    /**
     * Replaces the group's stocks with the list given (a new order, or a deletion). For a market
     * group its stocks in group 0 are replaced.
     */
    public synchronized void resetStocks(int groupId, List<Stock> stocks) {
        List<Stock> list = stocks == null ? new ArrayList<>() : new ArrayList<>(stocks);
        if (isMarketGroup(groupId)) {
            List<Stock> all = group(GROUP_ALL).getStocks();
            List<Stock> kept = new ArrayList<>();
            for (Stock stock : all) {
                if (!inMarketGroup(stock, groupId)) {
                    kept.add(stock);
                }
            }
            all.clear();
            all.addAll(list);
            all.addAll(kept);
        } else {
            OptGroup group = findGroup(groupId);
            if (group == null) {
                return;
            }
            group.getStocks().clear();
            group.getStocks().addAll(list);
            if (groupId >= FIRST_CUSTOM_GROUP) {
                for (Stock stock : list) {
                    if (!isOptStock(stock)) {
                        group(GROUP_ALL).getStocks().add(stock);
                    }
                }
            }
        }
        if (groupId == GROUP_ALL || isMarketGroup(groupId)) {
            for (OptGroup group : mGroups) {
                if (group.getId() >= FIRST_CUSTOM_GROUP) {
                    for (int i = group.getStocks().size() - 1; i >= 0; i--) {
                        if (!isOptStock(group.getStocks().get(i))) {
                            group.getStocks().remove(i);
                        }
                    }
                }
            }
        }
        changed(() -> resetStocks(groupId, stocks));
    }

    public boolean isSmartSort() {
        return SharedPrefsUtils.getTools().getBoolean(KEY_SMART_SORT, false);
    }

    public void setSmartSort(boolean smartSort) {
        SharedPrefsUtils.getTools().saveBoolean(KEY_SMART_SORT, smartSort);
        SingleManager.getRxBus().post(new OptStockUpdateEvent());
    }

    // ---- quotes ----

    /**
     * The last quote of the stock from the watch of the page's group (4 holdings, 5 recent trades,
     * else the watch list); with otherWatches, from any watch when that one has none.
     */
    public QuoteInfo getQuoteInfo(Stock stock, boolean otherWatches, int groupId) {
        if (stock == null) {
            return null;
        }
        Map<String, QuoteInfo> own = groupId == GROUP_HOLD ? mHoldQuotes
                : groupId == GROUP_RECENT ? mTradeQuotes : mOptQuotes;
        QuoteInfo info = own.get(stock.getId());
        if (info == null && otherWatches) {
            info = mOptQuotes.get(stock.getId());
            if (info == null) {
                info = mHoldQuotes.get(stock.getId());
            }
            if (info == null) {
                info = mTradeQuotes.get(stock.getId());
            }
        }
        return info;
    }

    public TrendData getTimeSharing(Stock stock, boolean otherWatches, int groupId) {
        if (stock == null) {
            return null;
        }
        List<TimeSharingData> datas = mTrends.get(stock.getId());
        return datas == null ? null : TrendData.buildInstance(stock, datas);
    }

    public TrendData getTimeSharingFromFund(Stock stock) {
        return getTimeSharing(stock, false, GROUP_FUND);
    }

    public void registerOptListener(OnQuoteReceivedListener listener) {
        if (listener != null) {
            mOptListeners.add(listener);
        }
    }

    public void unRegisterOptListener(OnQuoteReceivedListener listener) {
        mOptListeners.remove(listener);
    }

    public void startOptQuote() {
        startOptQuote(false);
    }

    /**
     * Watches the quotes and day trends of the watch list; with clear, the quotes held are dropped
     * first.
     */
    public synchronized void startOptQuote(boolean clear) {
        stopOptQuote();
        if (clear) {
            mOptQuotes.clear();
        }
        List<Stock> stocks = getStocks(GROUP_ALL);
        if (stocks.isEmpty()) {
            return;
        }
        QuoteManager manager = QuoteModelHelper.getQuoteManager();
        int level = levelOf(stocks);
        mOptWatch = new CompositeDisposable();
        mOptWatch.add(manager.beginWatchStream(QuoteManager.buildRealtimeStream(stocks, 1, level), interval())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stream -> onQuotes(stream, mOptQuotes, mOptListeners), this::onError));
        mOptWatch.add(manager.beginWatchStream(QuoteManager.buildMultipleTimeSharingStream(stocks, 1, level), interval())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTrends, this::onError));
    }

    public synchronized void stopOptQuote() {
        if (mOptWatch != null) {
            mOptWatch.dispose();
            mOptWatch = null;
        }
    }

    public void setHoldListener(OnQuoteReceivedListener listener) {
        setHoldListener(listener, true);
    }

    /**
     * Sets who gets the holdings' quotes and watches them; with refresh, the holdings are first
     * asked from the server again.
     */
    public void setHoldListener(OnQuoteReceivedListener listener, boolean refresh) {
        mHoldListener = listener;
        if (refresh) {
            refreshHoldingFromNet();
        } else {
            startHoldQuote();
        }
    }

    public synchronized void clearHoldListener() {
        mHoldListener = null;
        mHoldWatch = dispose(mHoldWatch);
    }

    /**
     * Sets who gets the recent trades' quotes and watches them; the list is first asked from the
     * server again unless quoteOnly (the recent tab passes false on showing and on pull-to-refresh).
     */
    public void setTradeListener(OnQuoteReceivedListener listener, boolean quoteOnly) {
        mTradeListener = listener;
        if (!quoteOnly) {
            refreshRecentTradeFromNet();
        } else {
            startTradeQuote();
        }
    }

    public synchronized void clearTradeListener() {
        mTradeListener = null;
        mTradeWatch = dispose(mTradeWatch);
    }

    public void startAllQuote(boolean clear) {
        startOptQuote(clear);
        startHoldQuote();
        startTradeQuote();
    }

    public synchronized void stopAllQuote() {
        stopOptQuote();
        mHoldWatch = dispose(mHoldWatch);
        mTradeWatch = dispose(mTradeWatch);
    }

    /**
     * Asks the server for the stocks held, fills group 4 with them and watches their quotes.
     */
    public void refreshHoldingFromNet() {
        if (!SingleManager.getUserInfo().isLogin()) {
            return;
        }
        mLoader.getHoldingStocks().subscribe(response -> {
            if (response.isSuccess() && response.getData() != null) {
                replaceGroup(GROUP_HOLD, response.getData());
                startHoldQuote();
            }
        }, this::onError);
    }

    private void refreshRecentTradeFromNet() {
        if (!SingleManager.getUserInfo().isLogin()) {
            return;
        }
        mLoader.getRecentTradeStocks().subscribe(response -> {
            if (response.isSuccess() && response.getData() != null) {
                replaceGroup(GROUP_RECENT, response.getData());
                startTradeQuote();
            }
        }, this::onError);
    }

    /**
     * Fetches the icons of the listed stocks; they arrive in getStocksIconResult.
     */
    public void startGetStockIcon() {
        List<String> ids = new ArrayList<>();
        for (OptGroup group : getGroupList()) {
            for (Stock stock : group.getStocks()) {
                if (!ids.contains(stock.getId())) {
                    ids.add(stock.getId());
                }
            }
        }
        if (ids.isEmpty()) {
            return;
        }
        mLoader.getStockIcons(ids).subscribe(response -> {
            if (response.isSuccess() && response.getData() != null) {
                mIcons.postValue(response.getData());
            }
        }, this::onError);
    }

    public LiveData<List<StockIcon>> getStocksIconResult() {
        return mIcons;
    }

    // ---- inner work ----

    private synchronized void startHoldQuote() {
        mHoldWatch = dispose(mHoldWatch);
        mHoldWatch = watch(getStocks(GROUP_HOLD), mHoldQuotes, () -> mHoldListener);
    }

    private synchronized void startTradeQuote() {
        mTradeWatch = dispose(mTradeWatch);
        mTradeWatch = watch(getStocks(GROUP_RECENT), mTradeQuotes, () -> mTradeListener);
    }

    private interface ListenerSource {
        OnQuoteReceivedListener get();
    }

    private Disposable watch(List<Stock> stocks, Map<String, QuoteInfo> cache, ListenerSource listener) {
        if (stocks.isEmpty() || listener.get() == null) {
            return null;
        }
        int level = levelOf(stocks);
        return QuoteModelHelper.getQuoteManager().beginWatchStream(QuoteManager.buildRealtimeStream(stocks, 1, level), interval())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stream -> {
                    OnQuoteReceivedListener l = listener.get();
                    onQuotes(stream, cache, l == null ? Collections.emptySet() : Collections.singleton(l));
                }, this::onError);
    }

    private void onQuotes(RealtimeStream stream, Map<String, QuoteInfo> cache, Set<OnQuoteReceivedListener> listeners) {
        if (stream.getInfos() != null) {
            for (QuoteInfo info : stream.getInfos()) {
                if (info != null && info.getStock() != null) {
                    cache.put(info.getStock().getId(), info);
                }
            }
        }
        for (OnQuoteReceivedListener listener : listeners) {
            listener.onQuoteReceived(stream);
        }
    }

    private void onTrends(MultipleTimeSharingStream stream) {
        if (stream.getDataInfos() != null) {
            mTrends.putAll(stream.getDataInfos());
        }
        for (OnQuoteReceivedListener listener : mOptListeners) {
            listener.onQuoteReceived(stream);
        }
    }

    private void onError(Throwable throwable) {
        YXLog.e(TAG, throwable);
    }

    /** The highest quote level the user has in the markets of the stocks. */
    private static int levelOf(List<Stock> stocks) {
        int level = 0;
        for (Stock stock : stocks) {
            level = Math.max(level, SingleManager.getUserInfo().getQuotePermission(stock.getMarket()));
        }
        return level;
    }

    /** The watch interval, in the seconds of the setting as every other watch passes it. */
    private static long interval() {
        return GlobalSettingManager.get().getQuoteResendFreq();
    }

    private static Disposable dispose(Disposable disposable) {
        if (disposable != null) {
            disposable.dispose();
        }
        return null;
    }

    private static boolean isMarketGroup(int groupId) {
        return groupId == GROUP_HK || groupId == GROUP_US || groupId == GROUP_HS
                || groupId == GROUP_US_OPTION || groupId == GROUP_FUND;
    }

    private static boolean inMarketGroup(Stock stock, int groupId) {
        switch (groupId) {
            case GROUP_HK:
                return stock.isHKStock();
            case GROUP_US:
                return stock.isUSStock() && !stock.isUSStockOpt();
            case GROUP_HS:
                return stock.isHSStock();
            case GROUP_US_OPTION:
                return stock.isUSStockOpt();
            case GROUP_FUND:
                return stock.isOtcFundStock();
            default:
                return false;
        }
    }

    private static int indexOf(List<Stock> stocks, String stockId) {
        for (int i = 0; i < stocks.size(); i++) {
            if (stocks.get(i).getId().equalsIgnoreCase(stockId)) {
                return i;
            }
        }
        return -1;
    }

    private static void addTo(OptGroup group, Stock stock) {
        if (indexOf(group.getStocks(), stock.getId()) < 0) {
            group.getStocks().add(0, stock);
        }
    }

    private static void removeFrom(OptGroup group, String stockId) {
        int index = indexOf(group.getStocks(), stockId);
        if (index >= 0) {
            group.getStocks().remove(index);
        }
    }

    private OptGroup findGroup(int groupId) {
        for (OptGroup group : mGroups) {
            if (group.getId() == groupId) {
                return group;
            }
        }
        return null;
    }

    private OptGroup group(int groupId) {
        OptGroup group = findGroup(groupId);
        if (group == null) {
            group = new OptGroup(groupId, "");
            mGroups.add(group);
        }
        return group;
    }

    /**
     * An answer naming the same stocks changes nothing and posts no update: the pages reloaded on
     * it would fetch again on showing (the recent tab does) and never get to watch quotes.
     */
    private synchronized void replaceGroup(int groupId, List<Stock> stocks) {
        OptGroup group = group(groupId);
        if (group.getStocks().equals(stocks)) {
            return;
        }
        group.getStocks().clear();
        group.getStocks().addAll(stocks);
        save();
        SingleManager.getRxBus().post(new OptStockUpdateEvent());
    }

    /** Saves a change; the server gets the list (after the lists before it), or, while its groups are asked for, the change on its answer. */
    private void changed(Runnable change) {
        save();
        if (mPending != null) {
            mPending.add(change);
        } else if (SingleManager.getUserInfo().isLogin()) {
            mUploads.onNext(SingleManager.getGson().fromJson(SingleManager.getGson().toJson(mGroups),
                    new TypeToken<List<OptGroup>>() {
                    }.getType()));
        }
        SingleManager.getRxBus().post(new OptStockUpdateEvent());
    }

    private String storeKey() {
        return KEY_GROUPS + (SingleManager.getUserInfo().isLogin() ? SingleManager.getUserInfo().getUuid() : "guest");
    }

    private synchronized void save() {
        SharedPrefsUtils.getTools().saveString(storeKey(), SingleManager.getGson().toJson(mGroups));
    }

    private synchronized void loadLocal() {
        List<OptGroup> groups = null;
        String json = SharedPrefsUtils.getTools().getString(storeKey());
        if (!TextUtils.isEmpty(json)) {
            try {
                groups = SingleManager.getGson().fromJson(json, new TypeToken<List<OptGroup>>() {
                }.getType());
            } catch (RuntimeException e) {
                YXLog.e(TAG, e);
            }
        }
        setGroups(groups);
    }

    /**
     * Takes over the server's groups with the user's changes made meanwhile applied to them; that
     * result goes to the server too.
     */
    private synchronized void loadFromNet() {
        if (mPending == null) {
            mPending = new ArrayList<>();
        }
        // A failed fetch keeps the changes pending (posting nothing) for the next fetch's answer.
        mLoader.getGroups().subscribe(response -> {
            if (response.isSuccess()) {
                takeGroups(response.getData() != null && !response.getData().isEmpty() ? response.getData() : null);
            }
        }, this::onError);
    }

    /** The server's groups (null: it has none, the list stays) with the pending changes, saved on both sides. */
    private synchronized void takeGroups(List<OptGroup> groups) {
        List<Runnable> changes = mPending;
        if (changes == null) {
            return;
        }
        mPending = new ArrayList<>();
        if (groups != null) {
            setGroups(groups);
            for (Runnable change : changes) {
                change.run();
            }
        }
        mPending = null;
        if (!changes.isEmpty()) {
            changed(null);
        } else if (groups != null) {
            save();
            SingleManager.getRxBus().post(new OptStockUpdateEvent());
        }
    }

    private synchronized void setGroups(List<OptGroup> groups) {
        mGroups.clear();
        if (groups != null) {
            mGroups.addAll(groups);
        }
        int[][] defaults = {{GROUP_ALL, R.string.basic_all}, {GROUP_HK, R.string.basic_hk_stock},
                {GROUP_US, R.string.basic_us_stock}, {GROUP_HS, R.string.basic_hs_stock},
                {GROUP_US_OPTION, R.string.basic_us_option}, {GROUP_FUND, R.string.basic_fund},
                {GROUP_HOLD, R.string.basic_stock_hold}, {GROUP_RECENT, R.string.basic_recent_trade}};
        for (int i = 0; i < defaults.length; i++) {
            OptGroup group = findGroup(defaults[i][0]);
            String name = BaseApplication.get().getString(defaults[i][1]);
            if (group == null) {
                mGroups.add(Math.min(i, mGroups.size()), new OptGroup(defaults[i][0], name));
            } else if (TextUtils.isEmpty(group.getName())) {
                group.setName(name);
            }
        }
    }
}
