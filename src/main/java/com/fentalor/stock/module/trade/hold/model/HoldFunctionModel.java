/*
 * Builds the shortcut entries of an account's pages and publishes them through three LiveData
 * streams. getSortedFunctions makes the fixed set of app functions, each an OperationItem whose
 * click opens a screen for this model's market. refreshFunctions picks the home subset from a
 * comma-separated code list saved per user. It posts that subset to sectionLive, and posts it plus
 * a trailing "more" entry to moreFunctions. saveSortOrder writes the code list and forces a
 * refresh. requestSystemConfig separately fetches the server-configured functions into
 * homeLiveData, keeping at most one request running.
 */
package com.fentalor.stock.module.trade.hold.model;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fentalor.stock.R;
import com.fentalor.stock.module.config.api.ConfigLoader;
import com.fentalor.stock.module.trade.CustomQuantityActivity;
import com.fentalor.stock.module.trade.FundAllocationActivity;
import com.fentalor.stock.module.trade.api.response.AssetsResponse;
import com.fentalor.stock.module.trade.api.response.SystemConfigOtherResponse;
import com.fentalor.stock.module.trade.exchange.CurrencyExchangeActivity;
import com.fentalor.stock.module.trade.hold.AccountActivity;
import com.fentalor.stock.module.trade.hold.EndOrderActivity;
import com.fentalor.stock.module.trade.hold.MoreActivity;
import com.fentalor.stock.module.trade.order.AllOrderActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.WeixinOpener;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.SharedPrefsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.rxjava3.disposables.Disposable;
import menu.OperationItem;

/**
 * The function shortcuts of an account's pages: the app's own functions by section (100s trade,
 * 200s funds, 400s accounts), the home set the user ordered (sectionLive, saved per user), the
 * functions the server configures (homeLiveData, setting "more-functions"), and the grid of the
 * assets page (moreFunctions: the home set and a "more" entry).
 */
public class HoldFunctionModel {
    /**
     * Key of the system-config entry whose content is parsed as a MoreFunctionSection.
     */
    private static final String CONFIG_KEY = "more-functions";
    /**
     * Prefix of the preference key; the user's uuid is appended, so each user keeps a separate
     * order.
     */
    private static final String KEY_HOME_ORDER = "key_hold_home_functions_";
    /**
     * Count used when no order is saved: with the seven functions below, home shows 101, 102, 103
     * and 201.
     */
    private static final int HOME_SIZE = 4;

    private final Activity activity;
    /**
     * Market key passed to every screen the shortcuts open.
     */
    private final String market;
    /**
     * Only passed on to the "more" screen.
     */
    private final boolean fromMultiAsset;
    private final MutableLiveData<List<Object>> sectionLive = new MutableLiveData<>();
    private final MutableLiveData<List<SystemConfigOtherResponse.MoreFunction>> homeLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<Object>> moreFunctions = new MutableLiveData<>();
    /**
     * App card types of the latest assets answer, replaced on each updateAssets call.
     */
    private final Set<Integer> cardTypes = new HashSet<>();
    /**
     * Subscription of the running config request, checked so that a second call does not start a
     * duplicate.
     */
    private Disposable configRequest;
    /**
     * Set through setLoading; while true, only forced refreshes rebuild the home set.
     */
    private boolean editing;

    public HoldFunctionModel(Activity activity, String market) {
        this(activity, market, false);
    }

    /** supportHk: whether the HK market is offered; the US market is used otherwise. */
    public HoldFunctionModel(Activity activity, boolean supportHk, boolean fromMultiAsset) {
        this(activity, supportHk ? "hk" : "us", fromMultiAsset);
    }

    public HoldFunctionModel(Activity activity, String market, boolean fromMultiAsset) {
        this.activity = activity;
        this.market = market;
        this.fromMultiAsset = fromMultiAsset;
    }

    public LiveData<List<Object>> getSectionLive() {
        return sectionLive;
    }

    public LiveData<List<SystemConfigOtherResponse.MoreFunction>> getHomeLiveData() {
        return homeLiveData;
    }

    public LiveData<List<Object>> moreFunctions() {
        return moreFunctions;
    }

    /** All the app's own functions, in section order. */
    public List<OperationItem> getSortedFunctions() {
        // The numeric codes are what the saved order stores, and refreshFunctions matches them as
        // strings, so changing a code drops that function from every saved order.
        List<OperationItem> list = new ArrayList<>();
        list.add(item(101, R.string.fun_all_orders, R.drawable.ic_fun_orders,
                () -> AllOrderActivity.start(activity, market, AllOrderActivity.OrderMode.ORDER, null)));
        list.add(item(102, R.string.fun_condition_orders, R.drawable.ic_fun_condition_orders,
                () -> AllOrderActivity.start(activity, market, AllOrderActivity.OrderMode.CONDITION, null)));
        list.add(item(103, R.string.fun_custom_quantity, R.drawable.ic_fun_custom_quantity,
                () -> activity.startActivity(CustomQuantityActivity.Companion.createIntent(activity))));
        list.add(item(201, R.string.fun_currency_exchange, R.drawable.ic_fun_exchange,
                () -> CurrencyExchangeActivity.start(activity, market)));
        list.add(item(202, R.string.fun_fund_transfer, R.drawable.ic_fun_transfer,
                () -> FundAllocationActivity.Companion.launch(activity, market)));
        list.add(item(401, R.string.fun_account, R.drawable.ic_fun_account,
                () -> AccountActivity.Companion.start(activity, market)));
        list.add(item(402, R.string.fun_statements, R.drawable.ic_fun_statements,
                () -> EndOrderActivity.Companion.start(activity)));
        return list;
    }

    /**
     * The same text is passed as both the first and the second string argument; the click listener
     * ignores its view and runs the action.
     */
    private OperationItem item(int section, @StringRes int name, @DrawableRes int icon, Runnable action) {
        String text = activity.getString(name);
        return new OperationItem(section, text, icon, text, null, v -> action.run());
    }

    /** While editing, the home set shown is left as the user arranges it. */
    public void setLoading(boolean editing) {
        this.editing = editing;
    }

    /** Posts the home set in the saved order (the first functions when none is saved). */
    public void refreshFunctions(boolean force) {
        // A forced refresh, as after saving, goes through even while editing; other refreshes,
        // such as the one from updateAssets, are skipped.
        if (editing && !force) {
            return;
        }
        List<OperationItem> all = getSortedFunctions();
        List<Object> home = new ArrayList<>();
        String saved = SharedPrefsUtils.getTools().getString(homeKey());
        // No saved order, or an empty one (saveSortOrder stores "" when no function item was
        // passed), falls back to the first HOME_SIZE functions.
        if (TextUtils.isEmpty(saved)) {
            home.addAll(all.subList(0, Math.min(HOME_SIZE, all.size())));
        } else {
            // Codes are matched in the saved order, and a code with no matching function is
            // skipped; for example "402,999,101" gives statements, then all orders.
            for (String code : saved.split(",")) {
                for (OperationItem item : all) {
                    if (String.valueOf(item.getSectionCode()).equals(code)) {
                        home.add(item);
                    }
                }
            }
        }
        // LiveData.setValue must run on the main thread, so refreshFunctions has to be called from
        // it.
        sectionLive.setValue(home);
        // A copy, so adding the "more" entry leaves the posted home list unchanged.
        List<Object> grid = new ArrayList<>(home);
        // Section code 0 marks the "more" entry.
        grid.add(new OperationItem(0, activity.getString(R.string.fun_more), R.drawable.ic_fun_more,
                activity.getString(R.string.fun_more), null, v -> MoreActivity.Companion.launch(activity, market, fromMultiAsset)));
        moreFunctions.setValue(grid);
    }

    public void loadFunctions(boolean force) {
        refreshFunctions(force);
    }

    /** Saves the order of the home set (its function items) and shows it. */
    public void saveSortOrder(List<?> data) {
        StringBuilder codes = new StringBuilder();
        for (Object o : data) {
            // Skips non-function rows and the code 0 "more" entry; for example [101, header, 202,
            // more] saves "101,202".
            if (o instanceof OperationItem && ((OperationItem) o).getSectionCode() != 0) {
                codes.append(codes.length() == 0 ? "" : ",").append(((OperationItem) o).getSectionCode());
            }
        }
        SharedPrefsUtils.getTools().saveString(homeKey(), codes.toString());
        refreshFunctions(true);
    }

    private String homeKey() {
        return KEY_HOME_ORDER + SingleManager.getUserInfo().getUuid();
    }

    /** Loads the functions the server configures; a failed or empty answer shows none. */
    public void requestSystemConfig(boolean force) {
        // A running request is kept unless force is set; a forced call disposes it and starts
        // over, so only the newest answer posts.
        if (configRequest != null && !configRequest.isDisposed()) {
            if (!force) {
                return;
            }
            configRequest.dispose();
        }
        configRequest = new ConfigLoader().requestSystemConfig(CONFIG_KEY).subscribe(response -> {
            List<SystemConfigOtherResponse.MoreFunction> list = Collections.emptyList();
            // Success, data and non-empty content are all required; otherwise, or when parsing
            // yields no functions, the empty list is posted.
            if (response.isSuccess() && response.getData() != null && !TextUtils.isEmpty(response.getData().getContent())) {
                // Malformed content makes fromJson throw; RxJava's lambda observer routes that to
                // the error consumer, which also posts an empty list.
                SystemConfigOtherResponse.MoreFunctionSection section = SingleManager.getGson()
                        .fromJson(response.getData().getContent(), SystemConfigOtherResponse.MoreFunctionSection.class);
                if (section != null && section.getFunctions() != null) {
                    list = section.getFunctions();
                }
            }
            homeLiveData.setValue(list);
        }, e -> homeLiveData.setValue(Collections.emptyList()));
    }

    public void loadConfig(boolean force) {
        requestSystemConfig(force);
    }

    public void cancelConfigRequest() {
        // Has no effect before the first request; disposing a finished request changes nothing.
        if (configRequest != null) {
            configRequest.dispose();
        }
    }

    /** Keeps the account cards the assets answer has and shows the functions again. */
    public void updateAssets(AssetsResponse assets) {
        // Cleared first, so card types of an earlier answer do not persist; a null answer leaves
        // the set empty.
        cardTypes.clear();
        if (assets != null && assets.getHoldAssetRespVOS() != null) {
            for (AssetsResponse.HoldAssetRespVO card : assets.getHoldAssetRespVOS()) {
                cardTypes.add(card.getAppCardType());
            }
        }
        // Not forced, so an arrangement in progress is not overwritten.
        refreshFunctions(false);
    }

    public void openBrowser(Context context, String link) {
        // Empty links are ignored, as in openWeb.
        if (!TextUtils.isEmpty(link)) {
            WeixinOpener.openUrl(context, link);
        }
    }

    public void openUrlIntent(Context context, String link) {
        openBrowser(context, link);
    }

    public void openWeb(Context context, String link) {
        if (!TextUtils.isEmpty(link)) {
            // Opens the in-app web screen with an empty title.
            CommonWebViewActivity.start(context, "", link);
        }
    }

    public void openWebUrl(Context context, String link) {
        openWeb(context, link);
    }
}
