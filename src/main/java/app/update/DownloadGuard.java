package app.update;

/** Marks an update download as running, so only one runs at a time. */
public final class DownloadGuard {

    private static volatile boolean running;

    private DownloadGuard() {
    }

    /** True when no download was running; it is then marked as running. */
    public static synchronized boolean acquire() {
        if (running) {
            return false;
        }
        running = true;
        return true;
    }

    public static void release() {
        running = false;
    }
}
