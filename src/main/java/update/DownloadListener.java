package update;

import java.io.File;

import app.update.UpdateListener;

/** An update listener of the download screen, with its own names for the end of a download. */
public interface DownloadListener extends UpdateListener {

    void onComplete(File apkFile);

    void onFail(String id, Throwable error, String desc);

    @Override
    default void onFinished(File apkFile) {
        onComplete(apkFile);
    }

    @Override
    default void onError(String path, Throwable error, String message) {
        onFail(path, error, message);
    }
}
