package com.yx.basic.common;

import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

/**
 * App-wide event bus over an RxJava 3 subject; subscribers pick events by class.
 */
public class RxBus {

    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }

    /** Events of the type until the provider ends (its default end event). */
    public <T> Observable<T> toAutoLifecycleObservable(LifecycleProvider<?> provider, Class<T> eventType) {
        return toObservable(eventType).compose(provider.<T>bindToLifecycle());
    }

    /** Events of the type until the provider reaches the given event. */
    public <T, E> Observable<T> toAutoLifecycleObservable(LifecycleProvider<E> provider, Class<T> eventType, E event) {
        return toObservable(eventType).compose(provider.<T>bindUntilEvent(event));
    }
}
