/*
 * Application class that wires up app-wide services at startup. The static block registers
 * initFeatures with SingleManager and adds a JS command extension. initSingle adds app singletons,
 * and initSDK starts quotes, guest login, crash reporting and a global RxJava error handler.
 * onCreate sets up refresh layouts, language, skin and the drawing module only in the main
 * process, then registers lifecycle callbacks, push config and caches in every process. Crash
 * reports from RxJava skip common network, permission, certificate and token failures.
 */
package com.fentalor.stock.base;

import com.yx.basic.BuildConfig;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.system.ErrnoException;
import android.text.TextUtils;

import com.fentalor.stock.common.secure.SecureManager;
import com.fentalor.stock.module.debug.DebugActivity;
import com.fentalor.stock.module.quote.view.drawLine.DrawLineColorScheme;
import com.fentalor.stock.utils.PendingPairBuffer;
import com.fentalor.stock.utils.SmartPicksStockCache;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.views.YxRefreshHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.tencent.bugly.crashreport.CrashReport;
import com.zaldavex.draw.FunctionObserver;
import com.yx.basic.Organization;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.exception.TokenIllegalException;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.feature.IFeatureStrategy;
import com.yx.basic.common.webview.handler.CommandJSActionHandler;
import com.yx.basic.model.http.engine.exception.NetworkNotConnectedException;
import com.yx.basic.model.optstock.OptStockManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.AppUtils;
import com.yx.basic.utils.CountryAreaUtil;
import com.yx.basic.utils.LgePreferenceUtil;
import com.yx.basic.utils.LocalLanguageManage;
import com.yx.basic.utils.PermissionDeniedException;
import com.yx.basic.utils.SkinUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.network.util.ConfigManager;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.cert.CertPathValidatorException;

import javax.net.ssl.SSLHandshakeException;

import biometric.BiometricLifecycleCallbacks;

import cache.CacheManager;

import app.fcm.FcmConfig;

import feature.ContactItem;
import feature.HKFeatureStrategy;

import jsbridge.CommandHandlerExt;

import language.LanguageSettings;

import router.AppRouter;

import app.shell.AppSessionManager;
import app.shell.BuildNumberConfig;
import app.shell.TipToolsImpl;

import skin.SkinManager;

import skinattr.SkinAttrSupport;
import skinattr.SkinBackgroundSupport;
import skinattr.SkinImageSupport;
import skinattr.SkinTextSupport;

import skinview.SkinViewSupport;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;

import kotlin.Unit;

public class HKApplication extends BaseApplication {
    static {
        // Runs on class load, before any instance method, so the hook and the handler are in place
        // before onCreate.
        SingleManager.initAction = HKApplication::initFeatures;
        CommandJSActionHandler.handlerExt = new CommandHandlerExt();
    }

    /**
     * An RxJava error whose cause is one of these types is logged but not reported to the crash
     * service.
     */
    private boolean isIgnorableException(Throwable throwable) {
        return throwable instanceof SocketTimeoutException
                || throwable instanceof SocketException
                || throwable instanceof NetworkNotConnectedException
                || throwable instanceof PermissionDeniedException
                || throwable instanceof CertPathValidatorException
                || throwable instanceof ErrnoException
                || throwable instanceof SSLHandshakeException
                || throwable instanceof TokenIllegalException;
    }

    private static RefreshFooter createRefreshFooter(Context context, RefreshLayout refreshLayout) {
        // Default load-more footer, with a 20-size icon, for refresh layouts that set none of
        // their own.
        return new ClassicsFooter(context).setDrawableSize(20.0F);
    }

    private static RefreshHeader createRefreshHeader(Context context, RefreshLayout refreshLayout) {
        return new YxRefreshHeader(context);
    }

    /**
     * Installs the HK feature strategy and the quote network config when SingleManager runs
     * initAction, and returns null as its Unit result.
     */
    private static Unit initFeatures() {
        SingleManager.putFeatureStrategy(new HKFeatureStrategy());
        ConfigManager.getsInstance().setConfig(new ContactItem());
        return null;
    }

    /**
     * Hook for environment switches that reruns push setup.
     */
    private Unit onEnvSwitched() {
        FcmConfig.INSTANCE.initFcmConfig(this);
        return null;
    }



    private void initEmpty() {
    }

    @Override
    public int getVersionCode() {
        return 300900000;
    }

    @Override
    public String getVersionName() {
        return "3.9.0";
    }

    @Override
    public void initSDK() {
        long start = System.currentTimeMillis();
        YXLog.i("HKApplication", "initSDK start processName:" + AppUtils.getProcessName(this));
        // super.initSDK() runs first and is timed on its own. The last log covers the whole
        // method.
        super.initSDK();
        YXLog.i("HKApplication", "initSDK super time--->" + (System.currentTimeMillis() - start) + "ms");

        QuoteModelHelper.init();

        UserUtil.guestLogin();
        UserUtil.queryPublicIp();
        CountryAreaUtil.refreshCountryArea();

        initBugly();
        // Installed last, after crash reporting is set up, so RxJava errors that reach the plugin
        // go to handleRxError instead of RxJava's default handling.
        RxJavaPlugins.setErrorHandler(this::handleRxError);
        YXLog.i("HKApplication", "initSDK time--->" + (System.currentTimeMillis() - start) + "ms");
    }

    private void initBugly() {
        long start = System.currentTimeMillis();
        try {
            Context context = getApplicationContext();
            String packageName = context.getPackageName();
            String processName;
            // API 28+ reads the process name directly, and older versions go through AppUtils.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                processName = Application.getProcessName();
            } else {
                processName = AppUtils.getProcessName(BaseApplication.get());
            }

            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
            // Only the process whose name equals the package name uploads reports. An unknown
            // (null) name is treated as that process.
            strategy.setUploadProcess(processName == null || processName.equals(packageName));
            strategy.setDeviceID(AppUtils.getDeviceId(this));
            // Release and non-release builds use different app IDs and debug flags. The device is
            // marked as a development device only outside release.
            if (Global.isReleaseBuildMode()) {
                CrashReport.initCrashReport(context, "BUGLY_RELEASE_APP_ID", false, strategy);
                CrashReport.setIsDevelopmentDevice(this, false);
            } else {
                CrashReport.initCrashReport(context, "BUGLY_DEBUG_APP_ID", true, strategy);
                CrashReport.setIsDevelopmentDevice(this, true);
            }
            CrashReport.setAppChannel(this, Global.getChannel());
            if (Global.isDebugBuildMode()) {
                CrashReport.setAppVersion(this, DebugActivity.getVersionLabel(this));
            }

            if (AppUtils.isMainProcess(this)) {
                // The user ID is set only in the main process, from the XUid joined to an empty
                // string.
                String openId = SingleManager.getUserInfo().getXUid() + "";
                CrashReport.setUserId(this, openId);
            }
        } catch (Throwable t) {
            // Any failure in setup is logged and swallowed so app start-up continues.
            YXLog.e("HKApplication", "Bugly init failed", t);
        }
        long ts = System.currentTimeMillis() - start;
        YXLog.i("HKApplication", "init bugly time--->" + ts + "ms");
    }

    private void handleRxError(Throwable e) {
        YXLog.e("RxJava", "RxJava Error", e);
        // Decides on the cause, not on e itself. An error with no cause, or with an ignorable
        // cause, is only logged.
        if (e.getCause() == null || isIgnorableException(e.getCause())) {
            return;
        }
        // 上报错误
        CrashReport.postCatchedException(e);
    }

    private void initBaseNightMode() {
        boolean isNightMode = SkinUtil.isSkinNightMode();
        // Loads the night or the white skin file with all five skin plugins attached.
        SkinManager.with(this)
                .setActivity(this)
                .addPlugin(new SkinAttrSupport())
                .addPlugin(new SkinBackgroundSupport())
                .addPlugin(new SkinTextSupport())
                .addPlugin(new SkinImageSupport())
                .addPlugin(new SkinViewSupport())
                .load(isNightMode ? "night.skin" : "white.skin");
    }

    @Override
    public void initSingle() {
        // super runs first, and the put calls after it add app-specific singletons and tools.
        super.initSingle();
        SingleManager.putSingle(new OptStockManager());
        SingleManager.putGotoNativeTools(new AppRouter());
        SingleManager.putSingle(new AppSessionManager());
        SingleManager.putTipTools(new TipToolsImpl());
        SingleManager.putSingle(new PendingPairBuffer());
        SingleManager.putBuildConfigTools(new BuildNumberConfig());
    }

    /**
     * 未登录时同步用户语言
     */
    private void syncUserLanguage() {
        UserInfo userInfo = SingleManager.getUserInfo();
        // Applies only to a guest. A logged-in user keeps the language stored on their account.
        if (userInfo != null && !userInfo.isLogin()) {
            int configLang = Global.getAppLangType();
            userInfo.setLanguageHk(configLang);
        }
    }


    /**
     * Language codes used here are 1 for zh_CN, 2 for zh_HK and 3 for en_US, with zh_HK as the
     * fallback.
     */
    private void initLanguageAndSkin() {

        // The skin loads first, whatever language is chosen.
        initBaseNightMode();

        IFeatureStrategy featureStrategy = SingleManager.getFeatureStrategy();
        boolean hasEnglish = featureStrategy.isSupportFeature(Feature.SETTING_LANG_EN);
        boolean hasSimplified = featureStrategy.isSupportFeature(Feature.SETTING_LANG_SIMPLE);
        boolean isAutoLang = LgePreferenceUtil.get().isAutoLanguage();
        int langType = Global.getAppLangType();

        String language;
        if (isAutoLang) {
            // Auto mode applies once: the flag is cleared, so later starts use the saved type.
            LgePreferenceUtil.get().setAutoLanguage(false);
            language = SingleManager.getFeatureStrategy().getAutoSupportLanguage();
            switch (language) {
                case "zh_CN": {
                    langType = 1;
                    break;
                }
                case "en_US": {
                    langType = 3;
                    break;
                }
                case "zh_HK":
                // Any language from the strategy other than zh_CN or en_US maps to zh_HK.
                default: {
                    langType = 2;
                    break;
                }
            }
        } else {
            // A saved type is kept only if the feature strategy supports it. For example, type 3
            // without SETTING_LANG_EN falls back to 2 and zh_HK.
            if (langType == 3 && hasEnglish) {
                language = "en_US";
            } else if (langType == 1 && hasSimplified) {
                language = "zh_CN";
            } else {
                langType = 2;
                language = "zh_HK";
            }
        }

        // Writes the cache, the user info and the saved selection only when the result differs
        // from the current language setting.
        if (!TextUtils.equals(language, LanguageSettings.getLanguageType())) {
            CacheManager.getInstance().setCurrentLanguage(language);
            SingleManager.getUserInfo().setLanguageHk(langType);
            LocalLanguageManage.saveSelectLanguage(this, langType);
        }
    }

    private void initQuoteModule() {
        FunctionObserver.Builder builder = FunctionObserver.instance;

        // Attaches the application to the drawing module's config and sets its colour scheme.
        builder.getConfig().attach(this);
        builder.getConfig().setDrawStyle(new DrawLineColorScheme());
    }

    private void initRefreshLayouts() {
        // Process-wide defaults used by refresh layouts that set no header or footer of their own.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(
                (context, refreshLayout) -> createRefreshHeader(context, refreshLayout));
        SmartRefreshLayout.setDefaultRefreshFooterCreator(
                (context, refreshLayout) -> createRefreshFooter(context, refreshLayout));
    }

    @Override
    public void onCreate() {
        // initEmpty does nothing and runs before super.onCreate().
        initEmpty();
        super.onCreate();
        // UI-related setup runs only in the main process, while the code after this block runs in
        // every process.
        if (AppUtils.isMainProcess(this)) {
            YXLog.i("HKApplication", "ZaldavexHKApplication init " + AppUtils.getProcessName(this));
            initRefreshLayouts();
            initLanguageAndSkin();
            YXLog.i("HKApplication", "channel:" + Global.getChannel());
            YXLog.i("HKApplication", "buildModel:" + Global.getBuildModel());
            // Runs after language setup. For a guest, it copies Global.getAppLangType() into the
            // user info.
            syncUserLanguage();

            initQuoteModule();
        }


        SecureManager secureManager = SecureManager.INSTANCE;
        registerActivityLifecycleCallbacks(secureManager);
        if (Organization.SHIFU.getAppType() == BuildConfig.APP_TYPE) {
            // Biometric callbacks are added only when the build's app type matches the SHIFU
            // organization.
            registerActivityLifecycleCallbacks(BiometricLifecycleCallbacks.INSTANCE);
        }
        FcmConfig.INSTANCE.initFcmConfig(this);
        // The background time is reset on every start, after the secure callbacks are registered.
        secureManager.resetBackgroundTime();
        SmartPicksStockCache.restoreYgStockList();
        // Environment switches call onEnvSwitched, which reruns FCM setup.
        GlobalSettingManager.onSwitchEnv = this::onEnvSwitched;
    }
}
