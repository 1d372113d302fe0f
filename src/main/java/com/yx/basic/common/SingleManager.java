/*
 * Central registry of process-wide objects. The RxBus and Gson are fixed. Tools set by the app
 * through put methods are returned as given, or null before they are set. Others are created on
 * first request: UserInfo from UserInfo.restore(), UserManager, and no-argument classes through
 * single(), which instantiates by reflection and caches by class in SINGLES. getFeatureStrategy
 * runs init() while no strategy is set, and init invokes initAction at most once per process.
 */
package com.yx.basic.common;

import com.google.gson.Gson;
import com.yx.basic.common.feature.IFeatureStrategy;
import com.yx.basic.common.ui.TipTools;
import com.yx.basic.model.optstock.OptStockManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Holder of the app's single instances: the event bus, Gson, the feature strategy, tools that the
 * app module puts in, and any object kept by class (putSingle/getSingle).
 */
public final class SingleManager {

    /** Run once before the feature strategy is first needed; the app puts its strategy there. */
    public static Function0<Unit> initAction;

    /**
     * Keyed by exact runtime class: putSingle stores under getClass(), so getSingle with a
     * supertype or interface finds nothing.
     */
    private static final Map<Class<?>, Object> SINGLES = new ConcurrentHashMap<>();
    private static final RxBus RX_BUS = new RxBus();
    private static final Gson GSON = new Gson();
    private static volatile UserInfo userInfo;
    private static volatile UserManager userManager;
    private static volatile IFeatureStrategy featureStrategy;
    private static volatile TipTools tipTools;
    private static volatile GotoNativeTools gotoNativeTools;
    private static volatile BuildConfigTools buildConfigTools;
    /**
     * Guarded by the class lock in init, and set before initAction runs, so a call back into init
     * from initAction returns at once.
     */
    private static boolean initDone;

    private SingleManager() {
    }

    /** Runs initAction once. */
    public static synchronized void init() {
        if (initDone) {
            return;
        }
        initDone = true;
        // If initAction is null or sets no strategy, getFeatureStrategy keeps returning null,
        // because later init calls return early.
        if (initAction != null) {
            initAction.invoke();
        }
    }

    public static void putSingle(Object single) {
        // A second object of the same class replaces the first.
        SINGLES.put(single.getClass(), single);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getSingle(Class<T> cls) {
        return (T) SINGLES.get(cls);
    }

    @SuppressWarnings("unchecked")
    private static <T> T single(Class<T> cls) {
        Object o = SINGLES.get(cls);
        // Double-checked: the lock-free get serves the common case, and the second get inside the
        // lock stops two threads from each creating an instance.
        if (o == null) {
            synchronized (SINGLES) {
                o = SINGLES.get(cls);
                if (o == null) {
                    try {
                        // Needs an accessible no-argument constructor; otherwise the reflection
                        // error is rethrown as IllegalStateException.
                        o = cls.newInstance();
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                    // Stored under cls, so an object of this class given to putSingle earlier is
                    // returned instead of a new one.
                    SINGLES.put(cls, o);
                }
            }
        }
        return (T) o;
    }

    public static RxBus getRxBus() {
        return RX_BUS;
    }

    public static Gson getGson() {
        return GSON;
    }

    public static UserInfo getUserInfo() {
        if (userInfo == null) {
            synchronized (SingleManager.class) {
                if (userInfo == null) {
                    // Restored on first request; the volatile field makes the restored object
                    // visible to other threads.
                    userInfo = UserInfo.restore();
                }
            }
        }
        return userInfo;
    }

    /**
     * Package-private, so only classes in this package can replace the current user info.
     */
    static void setUserInfo(UserInfo info) {
        userInfo = info;
    }

    public static UserManager getUserManager() {
        if (userManager == null) {
            synchronized (SingleManager.class) {
                if (userManager == null) {
                    userManager = new UserManager();
                }
            }
        }
        return userManager;
    }

    public static void putFeatureStrategy(IFeatureStrategy strategy) {
        featureStrategy = strategy;
    }

    public static IFeatureStrategy getFeatureStrategy() {
        if (featureStrategy == null) {
            // Runs init only while no strategy is set; init itself runs initAction at most once.
            init();
        }
        return featureStrategy;
    }

    public static OptStockManager getOptStockManager() {
        return single(OptStockManager.class);
    }

    public static HandlerTools getHandlerTools() {
        return single(HandlerTools.class);
    }

    public static ThreadPool getThreadPool() {
        return single(ThreadPool.class);
    }

    public static SnowflakeIdTools getSnowflakeIdTools() {
        return single(SnowflakeIdTools.class);
    }

    public static SnapshotTools getSnapshotTools() {
        return single(SnapshotTools.class);
    }

    public static SchemeRecord getSchemeRecord() {
        return single(SchemeRecord.class);
    }

    public static void putTipTools(TipTools tools) {
        tipTools = tools;
    }

    /**
     * Returns null until the app calls putTipTools.
     */
    public static TipTools getTipTools() {
        return tipTools;
    }

    public static void putGotoNativeTools(GotoNativeTools tools) {
        gotoNativeTools = tools;
    }

    public static GotoNativeTools getGotoNativeTools() {
        return gotoNativeTools;
    }

    public static void putBuildConfigTools(BuildConfigTools tools) {
        buildConfigTools = tools;
    }

    public static BuildConfigTools getBuildConfigTools() {
        return buildConfigTools;
    }
}
