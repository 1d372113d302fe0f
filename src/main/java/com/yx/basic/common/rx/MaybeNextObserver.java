/*
 * Lets subclasses override only the callbacks they need; every callback is empty except onError.
 */
package com.yx.basic.common.rx;

import com.yx.basic.utils.log.YXLog;

import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * MaybeObserver for callers that only need onSuccess; errors are logged.
 */
public abstract class MaybeNextObserver<T> implements MaybeObserver<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onSuccess(T t) {
    }

    /**
     * The error is logged under a fixed tag and goes no further; override to react to it.
     */
    @Override
    public void onError(Throwable e) {
        YXLog.e("MaybeNextObserver", e);
    }

    @Override
    public void onComplete() {
    }
}
