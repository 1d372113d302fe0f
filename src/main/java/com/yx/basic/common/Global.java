/*
 * Holds app-wide state in static members. init fills the folder paths from the external files dir,
 * build facts come from BuildConfig, and the language, log and ratels switches are kept through
 * SharedPrefsUtils. init must run before the folder fields are read, since they stay empty strings
 * until then.
 */
package com.yx.basic.common;

import android.content.Context;

import com.yx.basic.BuildConfig;
import com.yx.basic.utils.SharedPrefsUtils;

import java.io.File;

/**
 * App-wide build facts, switches and storage folders.
 */
public final class Global {

    private static final String KEY_APP_LANG_TYPE = "key_app_lang_type";
    private static final String KEY_LOG_OPEN = "key_log_open";
    private static final String KEY_RATELS_OPEN = "key_ratels_open";

    public static String APP_DIR = "";
    public static String CACHE_DIR = "";
    public static String DOWNLOAD_DIR = "";
    public static String PICTURE_DIR = "";
    public static String WEBVIEW_CACHE = "";
    public static String NATIVE_CAMERA_CACHE = "";

    /**
     * Cache of the log switch: null until isLogOpen first reads storage, then reused so later
     * calls skip storage; setLogOpen updates both.
     */
    private static Boolean logOpen;

    private Global() {
    }

    /** Lays out the app's folders (external files dir when there is one), each ending with '/'. */
    public static void init(Context context) {
        File root = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // files dir is used instead.
        if (root == null) {
            root = context.getFilesDir();
        }
        APP_DIR = root.getAbsolutePath() + "/";
        CACHE_DIR = mkdir(APP_DIR + "cache/");
        DOWNLOAD_DIR = mkdir(APP_DIR + "download/");
        PICTURE_DIR = mkdir(APP_DIR + "picture/");
        WEBVIEW_CACHE = mkdir(APP_DIR + "webview/");
        NATIVE_CAMERA_CACHE = mkdir(APP_DIR + "camera/");
        // UpgradeDownloader writes the update apk into this folder and makes none itself
        mkdir(APP_DIR + "update/");
    }

    private static String mkdir(String path) {
        // The mkdirs result is ignored; whether the folder already exists or cannot be made, the
        // path is returned unchanged.
        new File(path).mkdirs();
        return path;
    }

    /** 1 simplified Chinese, 2 traditional Chinese, 3 English. */
    public static int getAppLangType() {
        // Defaults to 2 when the user has never chosen a language.
        return SharedPrefsUtils.getTools().getInteger(KEY_APP_LANG_TYPE, 2);
    }

    public static void setAppLangType(int langType) {
        SharedPrefsUtils.getTools().saveInteger(KEY_APP_LANG_TYPE, langType);
    }

    public static int getAppType() {
        return BuildConfig.APP_TYPE;
    }

    public static String getChannel() {
        return BuildConfig.FLAVOR_channel;
    }

    public static String getApkChannel() {
        return BuildConfig.FLAVOR_channel;
    }

    public static String getBuildModel() {
        return BuildConfig.BUILD_TYPE;
    }

    public static String getBuildTime() {
        try {
            Context context = com.yx.basic.base.BaseApplication.get();
            // Uses the installed apk file's last-modified time as the build time; any runtime
            // exception on the way gives an empty string.
            long time = new File(context.getApplicationInfo().sourceDir).lastModified();
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date(time));
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static boolean isReleaseBuildMode() {
        // Only the build type named release counts; every other build type is treated as debug.
        return "release".equals(BuildConfig.BUILD_TYPE);
    }

    public static boolean isDebugBuildMode() {
        return !isReleaseBuildMode();
    }

    public static boolean isLogOpen() {
        if (logOpen == null) {
            try {
                // Defaults to open in debug builds and closed in release builds when nothing was
                // saved.
                logOpen = SharedPrefsUtils.getTools().getBoolean(KEY_LOG_OPEN, isDebugBuildMode());
            } catch (RuntimeException e) {
                // If storage cannot be read yet, answers from the build mode without caching, so a
                // later call tries storage again.
                return isDebugBuildMode();
            }
        }
        return logOpen;
    }

    public static void setLogOpen(boolean open) {
        logOpen = open;
        SharedPrefsUtils.getTools().saveBoolean(KEY_LOG_OPEN, open);
    }

    public static boolean isRatelsOpen() {
        return SharedPrefsUtils.getTools().getBoolean(KEY_RATELS_OPEN, false);
    }

    public static void setRatelsOpen(boolean open) {
        SharedPrefsUtils.getTools().saveBoolean(KEY_RATELS_OPEN, open);
    }
}
