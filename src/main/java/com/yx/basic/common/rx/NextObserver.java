package com.yx.basic.common.rx;

import com.yx.basic.utils.log.YXLog;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Observer for callers that only need onNext; errors are logged, not thrown.
 */
public abstract class NextObserver<T> implements Observer<T> {

    protected static final String TAG = "NextObserver";

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        YXLog.e(TAG, e);
    }

    @Override
    public void onComplete() {
    }
}
