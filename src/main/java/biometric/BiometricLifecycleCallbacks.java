/*
 * Counts started activities to tell when the app returns to the foreground. At that point it
 * starts a biometric sign-in from the activity, if biometric login is on and no user is signed in.
 * It is one shared instance, and only the start and stop callbacks do anything.
 */
package biometric;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;

import app.biometric.BiometricLoginManager;

/**
 * Signs the user back in with biometric login when the app returns to the foreground signed
 * out while biometric login is on.
 */
public final class BiometricLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public static final BiometricLifecycleCallbacks INSTANCE = new BiometricLifecycleCallbacks();

    /**
     * Activities between start and stop; 0 means no activity is visible.
     */
    private int startedCount;

    private BiometricLifecycleCallbacks() {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // The count only reaches 1 when no other activity is started, as on launch or when coming
        // back from the background. Moving from activity A to B starts B before A stops, so the
        // count reaches 2 and no sign-in is tried.
        if (startedCount == 1 && activity instanceof BaseActivity
                && BiometricLoginManager.INSTANCE.isLoginEnabled()
                && !SingleManager.getUserInfo().isLogin()) {
            BiometricLoginManager.INSTANCE.loginWithStoredConfig((BaseActivity) activity, null);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped at zero, so a stop without a matching start cannot push the count negative and
        // keep the next start from reaching 1.
        startedCount = Math.max(0, startedCount - 1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
