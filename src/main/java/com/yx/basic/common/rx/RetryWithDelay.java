/*
 * Used with retryWhen: each upstream error raises retryCount, and while it stays at or below
 * maxRetries a timer emission after delayMillis makes retryWhen resubscribe. Once the count passes
 * maxRetries, that error is passed on and ends the stream.
 */
package com.yx.basic.common.rx;

import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Function;

/**
 * For retryWhen: resubscribes up to maxRetries times, waiting delayMillis before each, then passes
 * the last error on.
 */
public class RetryWithDelay implements Function<Observable<? extends Throwable>, ObservableSource<?>> {

    private final int maxRetries;
    private final long delayMillis;
    /**
     * Kept in the instance and not reset here, so every stream given the same instance counts
     * against one budget.
     */
    private int retryCount;

    public RetryWithDelay(int maxRetries, long delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
    }

    @Override
    public ObservableSource<?> apply(Observable<? extends Throwable> errors) {
        // Example with maxRetries 2 and delayMillis 1000: first error makes the count 1, wait 1 s,
        // retry; second makes it 2, retry; third makes it 3, over 2, so the error goes downstream.
        // With maxRetries 0 the first error passes straight on.
        return errors.flatMap(e -> ++retryCount <= maxRetries
                ? Observable.timer(delayMillis, TimeUnit.MILLISECONDS)
                : Observable.error(e));
    }
}
