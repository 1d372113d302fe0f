/*
 * Answers questions about the running app: thread, process name, version and device id. Also
 * builds intents for the camera, notification settings, phone calls and restarting the app.
 * getDeviceId keeps its result in the shared preferences, so only the first call computes an id.
 * Most members read platform APIs directly and return "" or 0 when the package info or id is
 * unavailable.
 */
package com.yx.basic.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.UUID;

/**
 * Facts about the app, the process and the device, and intents to system screens.
 */
public final class AppUtils {

    /**
     * Preference key under which getDeviceId stores the id it computed.
     */
    private static final String KEY_DEVICE_ID = "key_device_id";

    private AppUtils() {
    }

    public static boolean isMainThread() {
        // A thread with no Looper gets null from myLooper, which never equals the main looper, so
        // it counts as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** The name of this process, or null. */
    public static String getProcessName(Context context) {
        // From Android P a static call gives the name directly. Earlier versions scan the running
        // processes for this process's pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return android.app.Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The running-process list can be null, so it is checked before the scan.
        if (am != null && am.getRunningAppProcesses() != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) return info.processName;
            }
        }
        // Null when no running process has this pid.
        return null;
    }

    public static boolean isMainProcess(Context context) {
        String name = getProcessName(context);
        // An unknown name counts as the main process, so callers do main-process work rather than
        // skip it.
        return name == null || name.equals(context.getPackageName());
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 ask for the basic package info only.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // Gives "" when the info or its versionName is missing.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static long getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // The int versionCode is widened to long; 0 when the package info is missing.
        return info == null ? 0 : info.versionCode;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Null from the settings store becomes "".
        return id == null ? "" : id;
    }

    /** An id for this installation: the Android id, else a random id kept in the preferences. */
    public static String getDeviceId(Context context) {
        // A stored id always wins, so the value stays the same across calls once saved.
        String id = SharedPrefsUtils.getTools().getString(KEY_DEVICE_ID);
        if (id.isEmpty()) {
            id = getAndroidId(context);
            // An empty id, or the one fixed value the code rejects, is replaced by a random UUID
            // with its hyphens removed, giving 32 hex characters.
            if (id.isEmpty() || "9774d56d682e549c".equals(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
            }
            SharedPrefsUtils.getTools().saveString(KEY_DEVICE_ID, id);
        }
        return id;
    }

    /** Whether an su binary is found in the usual places. */
    public static boolean checkRootDevice() {
        // Checks eight directories for an su file; the first one found returns true.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
                "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/"}) {
            if (new File(dir + "su").exists()) return true;
        }
        return false;
    }

    /** Camera intent writing the photo to the file. */
    public static Intent buildImageCaptureIntent(Context context, File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = FileUtils.getUriForFile(file, context);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The grant flags let the camera app read and write the uri given as the output.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** Opens the app's notification settings. */
    public static void gotoNotificationSetting(Context context) {
        Intent intent = new Intent();
        // From Android O the app's own notification page is opened by package extra. Before that,
        // the app details page is opened by a package: uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Calls the number when allowed, else opens the dialer with it. */
    @SuppressLint("MissingPermission")
    public static void callPhone(FragmentActivity activity, String phone) {
        // ACTION_CALL places the call only with the CALL_PHONE permission granted. Without it,
        // ACTION_DIAL opens the dialer with the number for the user to confirm.
        boolean canCall = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED;
        Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        activity.startActivity(intent);
    }

    /** Starts the app again from its launcher activity. */
    public static void relaunchApp(Context context) {
        // The launch intent can be null; then no activity is started, but the process still exits
        // below.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // NEW_TASK with CLEAR_TASK starts the launcher activity in a fresh task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        // Always ends the process after the start request, so code after a call to relaunchApp
        // never runs.
        Runtime.getRuntime().exit(0);
    }
}
