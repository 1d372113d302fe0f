/*
 * Opens the update dialog over the activity it was built with, for a check result whose update
 * flag is set. This happens at most once while UpdateState's shared flag stays set, and the flag
 * is set before the launch.
 */
package update;

import android.app.Activity;

import com.fentalor.stock.module.update.api.CheckUpdateResponse;
import com.fentalor.stock.module.update.view.UpdateDialogActivity;

import java.lang.ref.WeakReference;

import app.update.UpdateHandler;

/** Shows the update prompt for a check that found a new version, once per main-screen start. */
public class StockOptionHelper implements UpdateHandler {
    /**
     * Held weakly so a pending check does not keep a closed activity alive; after cancel nulls it,
     * handle returns at once.
     */
    private WeakReference<Activity> activityRef;

    public StockOptionHelper(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handle(CheckUpdateResponse response) {
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity == null || activity.isFinishing() || response == null || !response.update || UpdateState.getFlag()) {
            return;
        }
        UpdateState.setFlag(true);
        UpdateDialogActivity.launch(activity, response, UpdateDialogActivity.defaultMode);
    }

    @Override
    public void cancel() {
        activityRef = null;
    }
}
