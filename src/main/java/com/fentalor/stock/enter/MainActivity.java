/*
 * Hosts the main screen: a bottom RadioGroup of tabs, where each tab has an integer index, a
 * fragment tag and a fragment that is created on first visit and afterwards only shown or hidden.
 * A tap goes through checkedChangeListener, which may send the user to login or a trade-password
 * dialog, and then to showTabContent. selectTab lets other code switch tabs without going through
 * that listener. Rx bus subscriptions remove the trade and fund fragments when domain or user
 * state changes, so the next visit builds fresh ones. Startup also routes the launch intent,
 * refreshes the session, fetches broker and currency data and checks for updates, while
 * currentTabIndex is saved across recreation.
 */
package com.fentalor.stock.enter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fentalor.stock.R;
import com.fentalor.stock.common.secure.SecureManager;
import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs;
import com.fentalor.stock.module.information.fragment.NewsInformationFragment;
import com.fentalor.stock.module.quote.market.MarketContainerFragment;
import com.fentalor.stock.module.quote.optional.OptContainerFragment;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.api.response.BrokerReleaseListResponse;
import com.fentalor.stock.module.quote.view.stockdetail.StockDetailHelper;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.hold.AssetContainerFragment;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.module.user.MineFragment;
import com.fentalor.stock.module.user.TradePwdIdentifyActivity;
import com.fentalor.stock.module.user.fund.FundPwdLoginFragment;
import com.fentalor.stock.module.user.fund.fragment.FundOpenAccountFragment;
import com.fentalor.stock.module.web.FundFragment;
import com.fentalor.stock.utils.NetworkMonitor;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.utils.SmartPicksStockCache;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.base.feature.INetStateable;
import com.yx.basic.bean.DomainChangeEvent;
import com.yx.basic.bean.LanguageChangeEvent;
import com.yx.basic.bean.UploadLogEvent;
import com.yx.basic.common.LogUploadService;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.UserManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.user.bean.MessageStrategy;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.AppUtils;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;

import update.StockOptionHelper;
import update.UpdateState;
import app.update.UpgradeDownloader;
import app.update.UpdateHelper;

import app.fcm.MessageBadgeManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.List;

import app.biometric.LoginProfile;
import app.biometric.BiometricLoginManager;

import observer.ResponseObserver;

import feature.FeatureSwitch;

import com.trello.rxlifecycle4.android.ActivityEvent;

import app.shell.StockSchemeRouter;

import format.BrokerManager;

import router.AppRouter;

public class MainActivity extends BaseActivity implements INetStateable {
    /**
     * Fragment tags used to find each tab's fragment in the FragmentManager; tabTag maps the TAB_
     * indexes to these strings.
     */
    private static final String TAG_PRICE = "price";
    private static final String TAG_INFO = "info";
    private static final String TAG_TRADE = "trade";
    private static final String TAG_ME = "me";
    private static final String TAG_MARKET = "market";
    private static final String TAG_FUND = "fund";
    private RadioGroup bottomTabGroup;
    private RadioButton optionalTab;

    private RadioButton marketTab;
    private RadioButton infoTab;
    private RadioButton mineTab;
    private RadioButton tradeTab;
    private RadioButton fundTab;

    /**
     * One of the TAB_ constants, set by initState, by showTabContent and from the saved
     * "currPageIndex"; the listener uses it to put the selection back when the trade tab is
     * refused.
     */
    private int currentTabIndex;
    /**
     * 记录activity打开数量
     */
    private static int activityCount = 0;
    /**
     * Time in ms of the back press that only showed the exit toast; starting at zero puts the
     * first press outside the 2000 ms window.
     */
    private long lastBackPressTime = 0;

    /**
     * Fragment last shown by showTabContent; onCreate only checks a radio button when no tab has
     * been shown yet.
     */
    private Fragment currentFragment;
    /**
     * Static, so it outlives the recreate() triggered by a LanguageChangeEvent; the user-change
     * handler reads it to keep an AssetContainerFragment and then resets it to false.
     */
    private static boolean languageChanged;

    /**
     * Counts live MainActivity instances: onCreate increments it and onDestroy decrements it,
     * never below zero.
     */
    public static int getActivityCount() {
        return activityCount;
    }

    /**
     * Registered at the end of onCreate and unregistered in onDestroy.
     */
    private NetworkMonitor startupHelper;

    /**
     * Two back presses within 2000 ms exit the app. The first press shows a toast and stamps the
     * time. A quick second press finishes every other live activity in the application's list and
     * then this one. Example: presses at 10000 and 11500 ms differ by 1500, so the app exits;
     * presses at 10000 and 12500 ms differ by 2500, so the second press only shows the toast again
     * and resets the stamp.
     */
    public void exitOnDoubleBack() {
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Tip.showCopiedToast(R.string.press_again_exit);
            lastBackPressTime = System.currentTimeMillis();
            return;
        }
        List<Activity> liveActivityList = BaseApplication.get().getLiveActivityList();
        if (Check.isNotEmpty(liveActivityList)) {
            for (Activity activity : liveActivityList) {
                if (activity == this) {
                    continue;
                }
                activity.finish();
            }
        }
        finish();
    }

    /**
     * Back never simply finishes this activity; it always goes through the double-press rule.
     */
    @Override
    public void onBackPressed() {
        exitOnDoubleBack();
    }

    /**
     * Static so it can be posted as a method reference from onCreate without holding this
     * instance.
     */
    private static void uploadLogs() {
        LogUploadService.startUpload(LogUploadService.TYPE_ELK);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The saved fragment state is removed and super gets an empty Bundle, so the fragment
        // manager restores no old tab fragments and showTabContent recreates them on demand. The
        // real bundle is still read below for the tab index.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState == null ? null : new Bundle());
        activityCount += 1;
        // initState resets currentTabIndex to TAB_PRICE and refreshes the token only on a fresh
        // start; the saved index read next overrides that default.
        initState(savedInstanceState);
        initView();

        if (savedInstanceState != null) {
            currentTabIndex = savedInstanceState.getInt("currPageIndex", TAB_PRICE);
        } else {
            // Launch intents are routed only on a fresh start, not when the activity is rebuilt
            // from saved state.
            handleIntent(getIntent());
        }

        // If handleIntent has not already shown a tab, checking the radio for currentTabIndex lets
        // checkedChangeListener show the matching fragment.
        if (currentFragment == null) {
            checkTabRadio(currentTabIndex);
        }

        SingleManager.getRxBus().toAutoLifecycleObservable(this, LanguageChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<LanguageChangeEvent>() {
                    @Override
                    public void onNext(LanguageChangeEvent languageChangeEvent) {
                        // The static flag is set before recreate() so the new instance can still
                        // see that the language changed.
                        setLanguageChanged(true);
                        recreate();
                    }
                });

        SingleManager.getRxBus()
                .toAutoLifecycleObservable(this, UploadLogEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new NextObserver<UploadLogEvent>() {
                    @Override
                    public void onNext(UploadLogEvent uploadLogEvent) {
                        LogUploadService.startUpload(LogUploadService.TYPE_ELK);
                    }
                });

        SingleManager.getRxBus().toAutoLifecycleObservable(this,
                        DomainChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new NextObserver<DomainChangeEvent>() {

                    @Override
                    public void onNext(DomainChangeEvent domainChangeEvent) {
                        // On a domain change the fund fragment and an account-opening trade
                        // fragment are dropped, so showTabContent builds new ones on the next
                        // visit. State loss is allowed because the event can arrive after state
                        // has been saved.
                        Fragment tabFund = getSupportFragmentManager().findFragmentByTag(tabTag(TAB_FUND));
                        Fragment tabTrad = getSupportFragmentManager().findFragmentByTag(tabTag(TAB_TRADE));
                        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
                        if (tabFund != null) {
                            tx.remove(tabFund);
                        }

                        if (tabTrad instanceof FundOpenAccountFragment) {
                            tx.remove(tabTrad);
                        }
                        tx.commitAllowingStateLoss();
                    }
                });

        SingleManager.getRxBus().toAutoLifecycleObservable(this, UserManager.UserChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<UserManager.UserChangeEvent>() {
                    @Override
                    public void onNext(UserManager.UserChangeEvent event) {
                        // Decides whether the existing trade fragment still fits the new user
                        // state. If it does not, the fragment is removed, and it is rebuilt at
                        // once when the trade tab is current. Any Throwable is only logged, so it
                        // does not leave onNext.
                        try {
                            // On login the trade unlock is cleared and the app is marked
                            // foreground before the trade tab is judged.
                            if (event.isLoginEvent()) {
                                SecureManager.INSTANCE.clearTradeUnlock();
                                SecureManager.INSTANCE.markForeground();
                            }
                            FragmentManager fm = getSupportFragmentManager();
                            Fragment tabTrade = fm.findFragmentByTag(tabTag(TAB_TRADE));
                            UserInfo userInfo = event.getUserInfo();

                            // While logged in, the biometric profile takes the event's avatar and
                            // nickname. Biometric login is switched off when its stored uuid
                            // differs from the current user's uuid.
                            if (SingleManager.getUserInfo().isLogin()) {
                                BiometricLoginManager loginManager =
                                        BiometricLoginManager.INSTANCE;
                                loginManager.setLoginProfile(new LoginProfile(
                                        userInfo.getAvatar(), userInfo.getNickname()));
                                if (loginManager.getLoginUuid()
                                        != SingleManager.getUserInfo().getUuid()) {
                                    loginManager.setLoginEnabled(false);
                                }
                            }

                            // The trade tab's label follows the event's user, whether or not the
                            // fragment is replaced.
                            updateAccountTab(userInfo);

                            if (!userInfo.isLogin()) {
                                UserUtil.queryBmpQuoteToken();
                            }

                            // Each early return keeps a trade fragment that already fits: account
                            // opening when no fund account is bound, password login when trade
                            // unlock is needed, and the asset container when two-factor auth
                            // applies and no language change is pending. These mirror the order
                            // used in createTabFragment.
                            if (userInfo.isLogin()) {
                                if (!userInfo.isHasBindFundAccount()
                                        && tabTrade instanceof FundOpenAccountFragment) {
                                    return;
                                }

                                if (UserUtil.needsTradeUnlock()
                                        && tabTrade instanceof FundPwdLoginFragment) {
                                    return;
                                }

                                if (!isLanguageChanged() && UserUtil.needTwoFactorAuth()
                                        && tabTrade instanceof AssetContainerFragment) {
                                    return;
                                }

                                setLanguageChanged(false);
                            } else {
                                // When logged out, an existing account-opening fragment is already
                                // the right one and is kept.
                                if (tabTrade instanceof FundOpenAccountFragment) {
                                    return;
                                }
                            }

                            // The removal is committed immediately so that showTabContent's tag
                            // lookup misses and createTabFragment picks a fragment for the new
                            // state.
                            if (tabTrade != null) {
                                FragmentTransaction tx = fm.beginTransaction();
                                tx.remove(tabTrade);
                                tx.commitNowAllowingStateLoss();
                                if (currentTabIndex == TAB_TRADE) {
                                    showTabContent(currentTabIndex, "");
                                }
                            }
                        } catch (Throwable e) {
                            YXLog.e(TAG, e);
                        }
                    }
                });

        // A token flagged illegal with no logged-in user sends the user to LoginActivity on start.
        if (BaseApplication.get().isTokenIllegal()
                && !SingleManager.getUserInfo().isLogin()) {
            LoginActivity.start(this);
        }
        fetchBrokerList();
        // The ELK log upload is deferred 8000 ms after startup.
        bottomTabGroup.postDelayed(MainActivity::uploadLogs, 8000);
        showRootWarning();
        // The update flag is cleared before the checker is installed and the update check runs.
        UpdateState.setFlag(false);
        UpdateHelper.getInstance()
                .setupWithDefaultChecker(
                        new StockOptionHelper(this),
                        new UpgradeDownloader(this))
                .checkUpdate();
        fetchCurrencyEnum();
        startStartupHelper();
    }

    /**
     * Starts BrokerManager and sends its cached version to the server. Only a successful response
     * with data replaces the cached version and broker list. The request is bound to the
     * lifecycle, so a result that arrives after destroy is dropped.
     */
    private void fetchBrokerList() {
        BrokerManager.getInstance().init();
        int version = BrokerManager.getInstance().getVersion();
        new NewsHttpLoader()
                .getBrokerList(version)
                .compose(bindToLifecycle())
                .subscribe(
                        new ResponseObserver<BaseResponse<BrokerReleaseListResponse>>() {
                            @Override
                            public void onNext(
                                    BaseResponse<BrokerReleaseListResponse> response) {
                                super.onNext(response);
                                if (response.isSuccess()
                                        && response.getData() != null) {
                                    BrokerReleaseListResponse responseData =
                                            response.getData();
                                    BrokerManager.getInstance().setVersion(
                                            responseData.getVersion());
                                    BrokerManager.getInstance().setBrokerList(
                                            response.getData()
                                                    .getBrokerList());
                                }
                            }
                        });
    }

    /**
     * The root warning appears at most once. The pref flag is saved before the dialog, so a device
     * already found rooted is not checked or warned again.
     */
    private void showRootWarning() {
        if (!SettingsPrefs.getPrefs().getBoolean("key_app_root_tips")) {
            if (AppUtils.checkRootDevice()) {
                SettingsPrefs.getPrefs().saveBoolean("key_app_root_tips", true);
                Tip.showBasicDialog(
                        this,
                        getString(R.string.common_root_warning_title),
                        getString(R.string.common_root_warning_msg),
                        getString(R.string.i_know),
                        null,
                        null,
                        null,
                        true);
            }
        }
    }

    /**
     * On success the response data is turned back into JSON and stored under "key_currency_enum";
     * a failed response leaves the stored value unchanged. This request is not bound to the
     * activity lifecycle.
     */
    private void fetchCurrencyEnum() {
        TradeLoader.get()
                .getCurrencyEnum()
                .subscribe(
                        new ResponseObserver<BaseResponse<?>>() {
                            @Override
                            public void onNext(BaseResponse<?> response) {
                                super.onNext(response);
                                if (response.isSuccess()) {
                                    String jsonStr = SingleManager.getGson().toJson(response.getData());
                                    SharedPrefsUtils.getTools().saveString("key_currency_enum", jsonStr);
                                }
                            }
                        });
    }

    private void initView() {
        // Below API 23 the status bar is set to fully transparent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            UIUtil.setStatusBarColor(this, Color.parseColor("#00000000"));
        }
        setContentView(R.layout.activity_main);
        bottomTabGroup = findViewById(R.id.bottom_tab_radio_group);


        optionalTab = findViewById(R.id.radio_optional);
        marketTab = findViewById(R.id.radio_market);
        infoTab = findViewById(R.id.radio_info);
        fundTab = findViewById(R.id.radio_fund);
        tradeTab = findViewById(R.id.radio_trade);
        mineTab = findViewById(R.id.radio_mine);
        // The listener is attached before tab visibility is set, so checks made later in onCreate
        // reach it.
        bottomTabGroup.setOnCheckedChangeListener(checkedChangeListener);
        // The fund tab is shown only when TRADE_FUND is supported, and the info tab is hidden when
        // NEWS_CONTROL is supported.
        fundTab.setVisibility(SingleManager.getFeatureStrategy().isSupportFeature(Feature.TRADE_FUND) ? View.VISIBLE : View.GONE);
        infoTab.setVisibility(SingleManager.getFeatureStrategy().isSupportFeature(Feature.NEWS_CONTROL) ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets 20 dp top icons from selector drawables. It runs from onResume and onSkinChanged so the
     * icons follow the current skin; the trade tab's icon and text come from updateAccountTab.
     */
    private void updateTabIcons() {
        ResourceUtil.setTopDrawableFromRes(this, optionalTab,
                R.drawable.selector_tab_optional, UIUtil.dip2px(20), UIUtil.dip2px(20));
        ResourceUtil.setTopDrawableFromRes(this, marketTab,
                R.drawable.selector_tab_market, UIUtil.dip2px(20), UIUtil.dip2px(20));
        ResourceUtil.setTopDrawableFromRes(this, infoTab,
                R.drawable.selector_tab_king, UIUtil.dip2px(20), UIUtil.dip2px(20));
        ResourceUtil.setTopDrawableFromRes(this, mineTab,
                R.drawable.selector_tab_mine, UIUtil.dip2px(20), UIUtil.dip2px(20));
        ResourceUtil.setTopDrawableFromRes(this, fundTab,
                R.drawable.selector_tab_fund, UIUtil.dip2px(20), UIUtil.dip2px(20));
        updateAccountTab(SingleManager.getUserInfo());
    }

    /**
     * Filters out events that are not a real selection: ids outside the group, ids of zero or
     * below (such as -1 when the group is cleared) and buttons that are not checked. It then maps
     * the button id to a TAB_ index, with TAB_PRICE as the fallback.
     */
    private final RadioGroup.OnCheckedChangeListener checkedChangeListener = (group, checkedId) -> {
        if (bottomTabGroup.findViewById(checkedId) == null) {
            YXLog.i(TAG, "mBottomTab checkedId null");
            return;
        }

        if (checkedId <= 0) {
            YXLog.i(TAG, "checkedId " + checkedId + " not checked!!");
            return;
        }
        boolean checked = ((RadioButton) bottomTabGroup.findViewById(checkedId)).isChecked();
        if (!checked) {
            YXLog.i(TAG, "mBottomTab checkedId " + checkedId);
            return;
        }
        UserInfo userInfo = SingleManager.getUserInfo();
        int tabIndex = TAB_PRICE;
        if (checkedId == R.id.radio_optional) {
            tabIndex = TAB_PRICE;
        } else if (checkedId == R.id.radio_market) {
            marketTab.setTag(true);
            tabIndex = TAB_MARKET;
        } else if (checkedId == R.id.radio_info) {
            infoTab.setTag(true);
            tabIndex = TAB_INFO;
        } else if (checkedId == R.id.radio_trade) {
            // A logged-in user without a bound fund account gets a user-info sync, so a newly
            // bound account can be picked up.
            if (userInfo.isLogin() && !userInfo.isHasBindFundAccount()) {
                UserUtil.syncUserInfo();
            }
            tabIndex = TAB_TRADE;
        } else if (checkedId == R.id.radio_mine) {
            tabIndex = TAB_ME;
        } else if (checkedId == R.id.radio_fund) {
            tabIndex = TAB_FUND;
        }
        // Opening the Mine tab while logged out with biometric login enabled also starts
        // LoginActivity; the Mine tab is still shown.
        if (tabIndex == TAB_ME && !userInfo.isLogin() && BiometricLoginManager.INSTANCE.isLoginEnabled()) {
            LoginActivity.start(this);
        }
        // If a trade password must be verified first, the dialog offers verification, the
        // selection goes back to the previous tab, and the trade tab is not shown.
        if (tabIndex == TAB_TRADE && needsTradePasswordVerify()) {
            UserUtil.showNoTradePwdDialog(this, () -> {
                verifyTradePassword();
            });
            checkTabRadio(currentTabIndex);
            return;
        }

        showTabContent(tabIndex, "");
    };

    /**
     * True only when the user is logged in, has an opened account, has no trade password, and ID
     * verification for password setting is supported.
     */
    private boolean needsTradePasswordVerify() {
        UserInfo userInfo = SingleManager.getUserInfo();
        boolean supportIdVerify = SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_PASSWORD_ID_VERIFICATION);
        return userInfo.isLogin() && userInfo.isOpenedAccount() && !userInfo.isTradePassword() && supportIdVerify;
    }

    private void verifyTradePassword() {
        TradePwdIdentifyActivity.start(this, true);
    }

    /**
     * Both branches set the same icon; only the label differs. A bound fund account always shows
     * tab_account, otherwise open_account is shown when ACCOUNT_OPEN_ICON is switched on.
     */
    private void updateAccountTab(UserInfo userInfo) {
        if (userInfo.isHasBindFundAccount()) {
            tradeTab.setText(R.string.tab_account);
            ResourceUtil.setTopDrawableFromRes(this, tradeTab,
                    R.drawable.selector_tab_trade_account, UIUtil.dip2px(20), UIUtil.dip2px(20));
        } else {
            tradeTab.setText(FeatureSwitch.isSwitchOn(Feature.ACCOUNT_OPEN_ICON) ? R.string.open_account : R.string.tab_account);
            ResourceUtil.setTopDrawableFromRes(this, tradeTab,
                    R.drawable.selector_tab_trade_account, UIUtil.dip2px(20), UIUtil.dip2px(20));
        }
    }

    /**
     * Checks the button for an index only when it is not already checked, which avoids an extra
     * listener event. Any unknown index falls to the market tab.
     */
    private void checkTabRadio(int tabIndex) {
        switch (tabIndex) {
            case TAB_PRICE:
                if (bottomTabGroup.getCheckedRadioButtonId() != R.id.radio_optional) {
                    UIUtil.checkRadio(bottomTabGroup, R.id.radio_optional);
                }
                break;
            case TAB_INFO:
                if (bottomTabGroup.getCheckedRadioButtonId() != R.id.radio_info) {
                    UIUtil.checkRadio(bottomTabGroup, R.id.radio_info);
                }
                break;
            case TAB_TRADE:
                if (bottomTabGroup.getCheckedRadioButtonId() != R.id.radio_trade) {
                    UIUtil.checkRadio(bottomTabGroup, R.id.radio_trade);
                }
                break;
            case TAB_FUND:
                if (bottomTabGroup.getCheckedRadioButtonId() != R.id.radio_fund) {
                    UIUtil.checkRadio(bottomTabGroup, R.id.radio_fund);
                }
                break;
            case TAB_ME:
                if (bottomTabGroup.getCheckedRadioButtonId() != R.id.radio_mine) {
                    UIUtil.checkRadio(bottomTabGroup, R.id.radio_mine);
                }
                break;
            case TAB_MARKET:
            default:
                if (bottomTabGroup.getCheckedRadioButtonId() != R.id.radio_market) {
                    UIUtil.checkRadio(bottomTabGroup, R.id.radio_market);
                }
                break;
        }
    }

    /**
     * For code outside the tab bar: the listener is detached while checking so the tab is not
     * shown twice and the login and password checks are skipped, then the content is shown with
     * jumpTag passed through.
     */
    public void selectTab(final int tabIndex, String jumpTag) {
        bottomTabGroup.setOnCheckedChangeListener(null);
        checkTabRadio(tabIndex);
        bottomTabGroup.setOnCheckedChangeListener(checkedChangeListener);
        showTabContent(tabIndex, jumpTag);
        MessageBadgeManager.getInstance().refresh();
    }

    /**
     * Fresh starts also refresh the session; restored instances skip it.
     */
    public void initState(Bundle savedInstanceState) {
        YXLog.i(TAG, "init");
        currentTabIndex = TAB_PRICE;
        if (savedInstanceState == null) {
            refreshTokenIfNeeded();
        }
    }

    /**
     * Whole days left before the session expires come from integer division of the remaining ms.
     * Example: 3.5 days remaining is 302400000 ms, and 302400000 / 86400000 = 3, which is below 7,
     * so the session is refreshed. Ten days remaining gives 10, so only user info is synced. An
     * expired session gives a negative value and is also refreshed. In every case the trade
     * session is logged out.
     */
    private void refreshTokenIfNeeded() {
        try {
            UserInfo userInfo = SingleManager.getUserInfo();
            long currentTime = System.currentTimeMillis();
            long expiration = userInfo.getExpiration();
            long temp = expiration - currentTime;
            long diff = temp / (1000 * 60 * 60 * 24);
            if (diff < 7) {
                // tradeLogout runs only after refreshSession emits a result.
                UserUtil.refreshSession()
                        .subscribe(new NextObserver<Boolean>() {
                            @Override
                            public void onNext(Boolean result) {
                                UserUtil.tradeLogout();
                            }
                        });
            } else {
                UserUtil.syncUserInfo();
                UserUtil.tradeLogout();
            }
        } catch (Exception e) {
            YXLog.e(TAG, e);
            YXLog.e(TAG, "on MainActivity refreshToken error");
        }
    }

    @Override
    protected void onResume() {
        // Every resume refreshes the badges, tab icons, stock detail data and the smart picks
        // list.
        super.onResume();
        MessageBadgeManager.getInstance().refresh();
        updateTabIcons();
        StockDetailHelper.refresh();
        SmartPicksStockCache.fetchYgStockList(this);
        // An environment change while logged in restarts this activity without animation. The flag
        // is cleared first so the new instance does not restart again.
        if (SingleManager.getUserInfo().isLogin() && GlobalSettingManager.isChangedEnv()) {
            YXLog.d(TAG, "onResume:recreate");
            GlobalSettingManager.setChangedEnv(false);
            finish();
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            overridePendingTransition(0, 0);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected boolean isImmersiveStatusBar() {
        return false;
    }

    @Override
    protected void onSkinChanged(boolean isDayMode) {
        updateTabIcons();
    }

    @Override
    protected boolean showZaldaVex() {
        return false;
    }

    /**
     * For the trade tab, two-factor auth takes priority over trade unlock, and account opening is
     * the fallback. Unknown indexes build the market container.
     */
    private Fragment createTabFragment(int tabIndex) {
        switch (tabIndex) {
            case TAB_PRICE:
                return OptContainerFragment.newInstance();
            case TAB_INFO:
                return new NewsInformationFragment();
            case TAB_TRADE:
                if (UserUtil.needTwoFactorAuth()) {
                    return new AssetContainerFragment();
                }
                if (UserUtil.needsTradeUnlock()) {
                    return new FundPwdLoginFragment();
                }
                return new FundOpenAccountFragment();
            case TAB_ME:
                return new MineFragment();
            case TAB_FUND:
                return new FundFragment();
            case TAB_MARKET:
            default:
                return new MarketContainerFragment();
        }
    }

    /**
     * Hides every fragment, then shows or creates the one for tabIndex under its tag, records the
     * index and fragment, and sets the screenshot flag.
     */
    private void showTabContent(int tabIndex, String jumpTag) {
        currentTabIndex = tabIndex;
        YXLog.i(TAG, "updateTabPageContent " + currentTabIndex);
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            // A non-empty jumpTag on the price tab removes the existing OptContainerFragment, so a
            // new one is created with the jump tag in its arguments.
            if (fragment instanceof OptContainerFragment && tabIndex == TAB_PRICE) {
                if (!TextUtils.isEmpty(jumpTag)) {
                    tx.remove(fragment);
                } else {
                    tx.hide(fragment);
                }
            } else {
                tx.hide(fragment);
            }
        }
        // The removal or hiding is committed at once, and a second transaction is opened, so the
        // tag lookup below no longer finds a removed fragment.
        if (!TextUtils.isEmpty(jumpTag)) {
            tx.commitNowAllowingStateLoss();
            tx = getSupportFragmentManager().beginTransaction();
        }
        String tag = tabTag(tabIndex);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        // A new fragment gets jumpTag through its arguments under KEY_JUMP_TAG; an existing one
        // receives it through jumpTag() when it is a BaseFragment.
        if (fragment == null) {
            fragment = createTabFragment(tabIndex);
            Bundle bundle = new Bundle();
            bundle.putString(KEY_JUMP_TAG, jumpTag);
            fragment.setArguments(bundle);
            tx.add(R.id.content, fragment, tag);
        } else {
            tx.show(fragment);
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).jumpTag(jumpTag);
            }
        }
        currentFragment = fragment;
        tx.commitNowAllowingStateLoss();
        // Screenshots are blocked only on the asset container or fund fragment and only when
        // SETTING_SCREENSHOT_SECURITY is on; every other tab clears the flag again.
        boolean shouldPreventScreenshot = currentFragment instanceof AssetContainerFragment
                || currentFragment instanceof FundFragment;
        if (shouldPreventScreenshot && FeatureSwitch.isFeatureOn(Feature.SETTING_SCREENSHOT_SECURITY)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Intents reaching the running activity get the same routing as a fresh launch, plus the
        // illegal-token login check.
        super.onNewIntent(intent);
        handleIntent(intent);
        if (BaseApplication.get().isTokenIllegal()
                && !SingleManager.getUserInfo().isLogin()) {
            LoginActivity.start(this);
        }
    }

    /**
     * Routing order matters: a valid scheme URI wins, then a push payload, then a push logout
     * notice. Only one of these is handled per intent.
     */
    private void handleIntent(Intent intent) {
        YXLog.i(TAG, "handleIntentMore");
        if (intent == null) {
            YXLog.i(TAG, "handleIntentMore intent null");
            return;
        }
        Uri uri = intent.getData();
        if (uri != null && StockSchemeRouter.isValidScheme(uri.getScheme())) {
            YXLog.i(TAG, "handleIntentScheme:" + uri.toString());
            StockSchemeRouter.handleUri(this, uri);
            return;
        }
        // The push payload is parsed as a MessageStrategy and its native URL is turned into an
        // intent. A valid scheme in that intent is routed in the app, otherwise the intent is
        // started. Empty payloads and parse errors stop the routing, and errors are only logged.
        if (intent.hasExtra("zaldavex_push_param")) {
            String paramJsonString = intent.getStringExtra("zaldavex_push_param");
            String pushIdString = intent.getStringExtra("zaldavex_push_id");
            YXLog.i(TAG, "zaldavex push msg:" + paramJsonString);
            if (TextUtils.isEmpty(paramJsonString)) {
                return;
            }
            try {
                MessageStrategy strategy = SingleManager.getGson().fromJson(paramJsonString, MessageStrategy.class);

                if (strategy != null) {
                    Intent newIntent = AppRouter.buildIntent(this, strategy.getGotoNativeUrl());
                    if (newIntent == null) {
                        return;
                    }
                    Uri gotoIntentUri = newIntent.getData();
                    if (gotoIntentUri != null && StockSchemeRouter.isValidScheme(gotoIntentUri.getScheme())) {
                        YXLog.i(TAG, "gotoIntentScheme:" + gotoIntentUri.toString());
                        StockSchemeRouter.handleUri(this, gotoIntentUri);
                        return;
                    }
                    startActivity(newIntent);
                }
            } catch (Exception e) {
                YXLog.e(TAG, e);
            }
        } else if (intent.hasExtra("push_login_out")) {
            // The logout message comes from the intent extra, and confirming the dialog opens the
            // login screen.
            Tip.showBasicDialog(this, "", intent.getStringExtra("push_login_out"),
                    ResourceUtil.getStringFromTop(R.string.confirm),
                    this::goToLogin, null, null, false);
        }
    }

    private static final String KEY_JUMP_TAG = "jump_tag";
    /**
     * Tab indexes are stored in saved state under "currPageIndex", so their values must stay
     * stable; tabTag, checkTabRadio and createTabFragment all treat an unknown index as the market
     * tab.
     */
    private static final int TAB_PRICE = 0;
    private static final int TAB_MARKET = 1;
    private static final int TAB_INFO = 2;
    private static final int TAB_TRADE = 3;
    private static final int TAB_ME = 4;
    private static final int TAB_FUND = 5;

    /**
     * Maps a tab index to the fragment tag used for add and lookup; one index always maps to the
     * same tag.
     */
    private String tabTag(int tabIndex) {
        switch (tabIndex) {
            case TAB_PRICE:
                return TAG_PRICE;
            case TAB_INFO:
                return TAG_INFO;
            case TAB_TRADE:
                return TAG_TRADE;
            case TAB_ME:
                return TAG_ME;
            case TAB_FUND:
                return TAG_FUND;
            case TAB_MARKET:
            default:
                return TAG_MARKET;
        }
    }

    @Override
    public void onNetStateChanged(boolean isConnected) {
        // Connectivity changes are passed to the update helper, which decides whether an update
        // check may run.
        UpdateHelper.getInstance().checkIfAllowed(isConnected);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current tab so onCreate can restore it after the fragments have been rebuilt.
        outState.putInt("currPageIndex", currentTabIndex);
    }

    private void startStartupHelper() {
        // Created once per onCreate; onDestroy unregisters it.
        startupHelper = new NetworkMonitor(this);
        startupHelper.register();
    }

    @Override
    protected void onDestroy() {
        // The pending smart picks request is cancelled before the base teardown.
        SmartPicksStockCache.cancelYgStockRequest();
        super.onDestroy();
        // The guard keeps the shared counter from going negative.
        if (activityCount > 0) {
            activityCount -= 1;
        }
        if (startupHelper != null) {
            startupHelper.unregister();
        }
    }

    /**
     * Package-private static access to the flag shared across instances.
     */
    static void setLanguageChanged(boolean changed) {
        languageChanged = changed;
    }

    static boolean isLanguageChanged() {
        return languageChanged;
    }

    private void goToLogin() {
        // Used as the confirm callback of the push logout dialog.
        LoginActivity.start(this);
    }
}
