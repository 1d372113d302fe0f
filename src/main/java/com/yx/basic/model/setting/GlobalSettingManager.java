package com.yx.basic.model.setting;

import com.yx.basic.DomainManager;
import com.yx.basic.common.Global;
import com.yx.basic.model.http.env.Environment;
import com.yx.basic.model.http.engine.HttpEngine;
import com.yx.basic.model.setting.api.SettingLoader;
import com.yx.basic.model.setting.api.entity.GlobalSetting;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.log.YXLog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Holds the app-wide setting: the domains of the current environment and the quote refresh
 * frequencies, and the broker (env id) the user's account lives at.
 */
public final class GlobalSettingManager {
    private static final String TAG = "GlobalSettingManager";
    private static final String KEY_ENV_ID = "KEY_GLOBAL_ENV_ID";

    private static volatile GlobalSettingManager sInstance;
    private static volatile boolean sChangedEnv;

    /**
     * Called after the broker environment has been switched.
     */
    public static Function0<Unit> onSwitchEnv;

    private volatile GlobalSetting mSetting;

    private GlobalSettingManager() {
        loadSettingDefault();
    }

    public static GlobalSettingManager get() {
        if (sInstance == null) {
            synchronized (GlobalSettingManager.class) {
                if (sInstance == null) {
                    sInstance = new GlobalSettingManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * The broker id of the current environment; the app's own type until a switch.
     */
    public static int getEnvId() {
        return SharedPrefsUtils.getTools().getInteger(KEY_ENV_ID, Global.getAppType());
    }

    public static boolean isChangedEnv() {
        return sChangedEnv;
    }

    public static void setChangedEnv(boolean changed) {
        sChangedEnv = changed;
    }

    /**
     * Moves to the broker env given, reloading the setting; nothing happens for the current one.
     */
    public void switchEnvSetting(int envId) {
        if (envId == getEnvId()) {
            return;
        }
        YXLog.i(TAG, "switch env " + getEnvId() + " -> " + envId);
        SharedPrefsUtils.getTools().saveInteger(KEY_ENV_ID, envId);
        sChangedEnv = true;
        HttpEngine.evictAll();
        loadSettingDefault();
        Function0<Unit> callback = onSwitchEnv;
        if (callback != null) {
            callback.invoke();
        }
    }

    /**
     * Builds the setting from the current Environment's domains through the domain proxy, keeping
     * the frequencies already known.
     */
    public void loadSettingDefault() {
        Environment env = Environment.get();
        GlobalSetting setting = new GlobalSetting();
        GlobalSetting.ServerUrls urls = setting.getServerUrls();
        urls.setJyCenter(new GlobalSetting.UrlBean(env.getJyCenterDomain()));
        urls.setJyBrokerCenter(new GlobalSetting.UrlBean(env.getJyBrokerCenterDomain()));
        urls.setQuoteInfoCenter(new GlobalSetting.UrlBean(env.getQuoteInfoCenterDomain()));
        urls.setWjCenter(new GlobalSetting.UrlBean(env.getWjCenterDomain()));
        urls.setAiCenter(new GlobalSetting.UrlBean(env.getAiCenterDomain()));
        urls.setWebCenter(new GlobalSetting.UrlBean(env.getWebCenterDomain()));
        urls.setWebCenterInner(new GlobalSetting.UrlBean(env.getWebCenterDomain()));
        urls.setBrokerWebCenter(new GlobalSetting.UrlBean(env.getBrokerWebCenterDomain()));
        setting.merge(mSetting);
        // Also under a base-URL override: the domain switch lists the source domains the proxy
        // takes from here (it rewrites no IP domain, and the override's requests go to its base URL)
        mSetting = DomainManager.INSTANCE.proxySetting(setting);
    }

    /**
     * Fetches the broker's settings for the current user and language and takes them over.
     */
    public void loadCustomerInfo() {
        new SettingLoader().getGlobalSetting().subscribe(response -> {
            if (response.isSuccess()) {
                mSetting.merge(response.getData());
            }
        }, throwable -> YXLog.e(TAG, throwable));
    }

    public GlobalSetting getSetting() {
        return mSetting;
    }

    public GlobalSetting.ServerUrls getServerUrls() {
        return mSetting.getServerUrls();
    }

    public int getQuoteResendFreq() {
        return mSetting.getQuoteResendFreq();
    }

    public int getDelayQuoteRealtimeFreq() {
        return mSetting.getDelayQuoteRealtimeFreq();
    }

    public int getRankPallFreq() {
        return mSetting.getRankPallFreq();
    }

    public int getMarketRankRefreshFreq() {
        return mSetting.getMarketRankRefreshFreq();
    }

    public int getTrendFreq() {
        return mSetting.getTrendFreq();
    }

    public int getTimeSharingFreq() {
        return mSetting.getTimeSharingFreq();
    }

    public int getMonitorOptStockFreq() {
        return mSetting.getMonitorOptStockFreq();
    }

    public int getMarketStatusFreq() {
        return mSetting.getMarketStatusFreq();
    }

    public int getCurrencyFreq() {
        return mSetting.getCurrencyFreq();
    }

    public int getOptStockMax() {
        return mSetting.getOptStockMax();
    }

    public String getQuotesBmpUpgradePrice() {
        return mSetting.getQuotesBmpUpgradePrice();
    }

    public boolean isAppUpgradeFromGooglePlay() {
        return mSetting.isAppUpgradeFromGooglePlay();
    }
}
