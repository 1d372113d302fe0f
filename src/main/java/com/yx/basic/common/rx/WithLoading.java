/*
 * Applied with compose to an Observable, Single or Maybe: shows the loading tip from the
 * registered TipTools when the stream is subscribed, moves downstream signals to the main thread,
 * and hides the tip when the stream ends or is disposed. The three apply methods build the same
 * chain.
 */
package com.yx.basic.common.rx;

import android.app.Activity;

import com.yx.basic.common.SingleManager;
import com.yx.basic.common.ui.TipTools;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeSource;
import io.reactivex.rxjava3.core.MaybeTransformer;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.core.SingleTransformer;

/**
 * Shows the loading tip on the activity from subscription until the stream ends or is disposed.
 */
public class WithLoading<T> implements ObservableTransformer<T, T>, SingleTransformer<T, T>, MaybeTransformer<T, T> {

    private final Activity activity;
    /**
     * Text for the loading tip; null when built with the one-argument constructor.
     */
    private final CharSequence text;

    public WithLoading(Activity activity) {
        this(activity, null);
    }

    public WithLoading(Activity activity, CharSequence text) {
        this.activity = activity;
        this.text = text;
    }

    /**
     * Shows nothing when no TipTools is registered or the activity is null or finishing, so a late
     * subscription doesn't put a tip over a closing screen.
     */
    private void show() {
        TipTools tips = SingleManager.getTipTools();
        if (tips != null && activity != null && !activity.isFinishing()) {
            tips.showLoading(activity, text, 0);
        }
    }

    /**
     * Dismisses without checking the activity, so the tip is removed even if the activity finished
     * in the meantime.
     */
    private void dismiss() {
        TipTools tips = SingleManager.getTipTools();
        if (tips != null) {
            tips.dismissLoading();
        }
    }

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        // doOnSubscribe runs on the subscribing thread; doFinally sits after observeOn, so on
        // completion or error it runs on the main thread after downstream got the last signal,
        // while on dispose it runs on the disposing thread.
        return upstream.doOnSubscribe(d -> show())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::dismiss);
    }

    @Override
    public SingleSource<T> apply(Single<T> upstream) {
        return upstream.doOnSubscribe(d -> show())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::dismiss);
    }

    @Override
    public MaybeSource<T> apply(Maybe<T> upstream) {
        return upstream.doOnSubscribe(d -> show())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::dismiss);
    }
}
