/*
 * Schedules tasks with a fixed delay between runs and returns an opaque handle. stopTimer cancels
 * the timer through that handle, and getInterval reads its interval back.
 */
package com.yx.quote.domainmodel.callback;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Repeating timers on one background thread, interval and delay in seconds; a started timer is its own handle. */
public class DomainModelTimer {
    private final ScheduledThreadPoolExecutor mExecutor = new ScheduledThreadPoolExecutor(1, r -> {
        Thread thread = new Thread(r, "domainmodel_timer");
        // Daemon, so a pending timer does not keep the JVM alive.
        thread.setDaemon(true);
        return thread;
    });

    private static final class Timer {
        final long interval;
        final ScheduledFuture<?> future;

        Timer(long interval, ScheduledFuture<?> future) {
            this.interval = interval;
            this.future = future;
        }
    }

    public Object startTimer(long interval, long delay, Runnable task) {
        // The fixed delay is counted from the end of one run, so a slow task pushes later runs
        // back.
        return new Timer(interval, mExecutor.scheduleWithFixedDelay(task, delay, interval, TimeUnit.SECONDS));
    }

    public void stopTimer(Object timer) {
        // cancel(false) lets a run in progress finish; null or any object that did not come from
        // startTimer is ignored.
        if (timer instanceof Timer) ((Timer) timer).future.cancel(false);
    }

    public long getInterval(Object timer) {
        // Gives 0 for null or for any handle that did not come from startTimer.
        return timer instanceof Timer ? ((Timer) timer).interval : 0;
    }
}
