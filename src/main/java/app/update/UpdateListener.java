package app.update;

import java.io.File;

/** The progress of an update download. */
public interface UpdateListener {

    void onStart();

    void onProgress(long current, long total);

    void onFinished(File apkFile);

    /** path is the download link that failed. */
    void onError(String path, Throwable error, String message);
}
