/*
 * Holds the Application instance in a static field from attachBaseContext on, so the static
 * helpers work early. It registers itself for activity callbacks: creation and destruction
 * maintain a synchronized list of live activities, resumes move an activity to its end, and starts
 * and stops keep a count whose changes through zero post an AppLifecycleStatusEvent. A default
 * network callback posts NetStateChangedEvent, and the SDK setup runs at startup only when the
 * privacy flag is stored, guarded to run once.
 */
package com.yx.basic.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;

import com.yx.basic.bean.AppLifecycleStatusEvent;
import com.yx.basic.bean.NetStateChangedEvent;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.log.YXLog;

import java.util.ArrayList;
import java.util.List;

import language.LanguageSettings;

/**
 * The Application: keeps its instance and the live activities, tells foreground changes and
 * network changes on the RxBus, and starts the singles and (once the user agreed) the SDKs.
 */
public class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "BaseApplication";
    private static final String KEY_PRIVACY_AGREED = "key_user_privacy_agreement_agree";

    /**
     * Set in attachBaseContext and again in onCreate, so get() is non-null from attachBaseContext
     * onward.
     */
    private static BaseApplication sInstance;

    private final List<Activity> liveActivityList = new ArrayList<>();
    private int startedCount;
    private boolean tokenIllegal;
    private boolean sdkInited;

    public static BaseApplication get() {
        return sInstance;
    }

    /** The most recently created activity that is still alive, or null. */
    public static Activity getTopActivity() {
        BaseApplication app = sInstance;
        if (app == null) {
            return null;
        }
        synchronized (app.liveActivityList) {
            // Reads the last entry under the list lock; because onActivityResumed moves each
            // resumed activity to the end, the last entry is whichever live activity was most
            // recently created or resumed.
            return app.liveActivityList.isEmpty() ? null : app.liveActivityList.get(app.liveActivityList.size() - 1);
        }
    }

    public static boolean isAppInForeground() {
        return sInstance != null && sInstance.startedCount > 0;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        LanguageSettings.init(this);
        Global.init(this);
        registerActivityLifecycleCallbacks(this);
        registerNetworkCallback();
        initSingle();
        // SDK setup waits for the stored privacy agreement; without it, the SDKs start only if
        // initSDK is called later.
        if (SharedPrefsUtils.getTools().getBoolean(KEY_PRIVACY_AGREED)) {
            initSDK();
        }
    }

    /** Puts the app's singles into SingleManager. */
    public void initSingle() {
        SingleManager.init();
    }

    /** Starts what may run only after the user agreed to the privacy terms; runs once. */
    public void initSDK() {
        // The flag makes repeated calls, such as one at startup and one after agreement, do
        // nothing.
        if (sdkInited) {
            return;
        }
        sdkInited = true;
        YXLog.i(TAG, "initSDK");
    }

    private void registerNetworkCallback() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return;
        }
        try {
            cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    SingleManager.getRxBus().post(new NetStateChangedEvent(true));
                }

                @Override
                public void onLost(Network network) {
                    // Posts a fresh connectivity check rather than false, since the device may
                    // still have another network.
                    SingleManager.getRxBus().post(new NetStateChangedEvent(NetUtil.isNetWorkConnected(BaseApplication.this)));
                }
            });
        } catch (RuntimeException e) {
            // A registration failure is logged and the app carries on without network events.
            YXLog.e(TAG, e);
        }
    }

    public int getVersionCode() {
        PackageInfo info = packageInfo();
        // 0 here, and an empty name below, stand for package info that could not be read.
        return info == null ? 0 : info.versionCode;
    }

    public String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null ? "" : info.versionName;
    }

    private PackageInfo packageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public boolean isTokenIllegal() {
        return tokenIllegal;
    }

    public void setTokenIllegal(boolean tokenIllegal) {
        this.tokenIllegal = tokenIllegal;
    }

    /** A copy of the activities created and not yet destroyed, oldest first. */
    public List<Activity> getLiveActivityList() {
        synchronized (liveActivityList) {
            // A copy is returned so callers can iterate without holding the lock.
            return new ArrayList<>(liveActivityList);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (liveActivityList) {
            liveActivityList.add(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment: the event is posted on the change from 0 to 1, with the count already 1,
        // so isAppInForeground already reads true.
        if (startedCount++ == 0) {
            SingleManager.getRxBus().post(new AppLifecycleStatusEvent());
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        synchronized (liveActivityList) {
            // Only activities already in the list are moved to the end, so a resume never adds one
            // that was not recorded at creation.
            if (liveActivityList.remove(activity)) {
                liveActivityList.add(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going below zero; the event is posted when it drops to 0.
        if (startedCount > 0 && --startedCount == 0) {
            SingleManager.getRxBus().post(new AppLifecycleStatusEvent());
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (liveActivityList) {
            liveActivityList.remove(activity);
        }
    }
}
