package app.update;

import com.fentalor.stock.module.update.api.CheckUpdateResponse;

/** Downloads the apk of an available update. */
public interface Loader {

    /** Starts (or resumes) the download of the update, reporting to the listener. */
    void start(CheckUpdateResponse response, UpdateListener listener);

    /** Stops the download and deletes what was downloaded. */
    void cancel();

    /** Stops reporting to the listener; the download goes on. */
    void detachListener();
}
