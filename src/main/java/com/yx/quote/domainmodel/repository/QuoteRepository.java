/*
 * Runs each stream's own load on the RxJava io scheduler, then sets the stream's source and hands
 * the stream to the registered callback. Pending loads are grouped per stream key, so
 * cancelRequest stops every load that shares that key. A failure is written into the stream, which
 * is then delivered just as a success is.
 */
package com.yx.quote.domainmodel.repository;

import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.domainmodel.base.DomainModelStream;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.observers.DisposableCompletableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers streams over HTTP: each stream sends its own request through the quote loader and is
 * handed back, filled or with its error, to the callback.
 */
public class QuoteRepository implements Repository {
    private final QuoteHttpLoader mLoader;
    /**
     * Keyed by getKeyValue; an entry stays after its loads finish, and only the finished observers
     * leave it.
     */
    private final Map<String, CompositeDisposable> mRequests = new ConcurrentHashMap<>();
    private volatile RepositoryCallback mCallback;

    public QuoteRepository(QuoteHttpLoader loader) {
        mLoader = loader;
    }

    /** Over HTTP a subscribe stream's answer is a whole snapshot, as a request's is (SOURCE_SUBSCRIBE marks a push channel's bare acknowledgement). */
    @Override
    public void anewRequest(DomainModelStream stream) {
        request(stream, DomainModelStream.SOURCE_REQUEST);
    }

    @Override
    public void sendRequest(DomainModelStream stream) {
        request(stream, DomainModelStream.SOURCE_REQUEST);
    }

    private void request(DomainModelStream stream, int source) {
        CompositeDisposable requests = mRequests.get(stream.getKeyValue());
        if (requests == null) {
            requests = new CompositeDisposable();
            mRequests.put(stream.getKeyValue(), requests);
        }
        final CompositeDisposable owner = requests;
        DisposableCompletableObserver d = new DisposableCompletableObserver() {
            @Override
            public void onComplete() {
                // delete removes the observer without disposing it, so the composite does not
                // collect finished loads.
                owner.delete(this);
                deliver(stream, source);
            }

            @Override
            public void onError(Throwable e) {
                owner.delete(this);
                // String.valueOf gives the text "null" when the exception has no message.
                stream.setErrorInfo("request_failed", -1, String.valueOf(e.getMessage()));
                deliver(stream, source);
            }
        };
        // Added before subscribing, so a cancel that arrives while the load runs can still dispose
        // it.
        requests.add(d);
        // The stream's load stores its payload in the stream itself, so emitted items are dropped
        // and only completion or error counts; with no observeOn, delivery runs off the caller's
        // thread.
        stream.load(mLoader)
                .subscribeOn(Schedulers.io())
                .ignoreElements()
                .subscribe(d);
    }

    private void deliver(DomainModelStream stream, int source) {
        stream.setSource(source);
        // Read once, so the null check and the call see the same callback; with none set, the
        // answer is dropped.
        RepositoryCallback callback = mCallback;
        if (callback != null) callback.onResponse(stream);
    }

    @Override
    public void cancelRequest(DomainModelStream stream) {
        CompositeDisposable requests = mRequests.remove(stream.getKeyValue());
        if (requests != null) requests.dispose();
    }

    @Override
    public void cancelAllRequest() {
        for (CompositeDisposable requests : mRequests.values()) requests.dispose();
        mRequests.clear();
    }

    @Override
    public void setCallback(RepositoryCallback callback) {
        mCallback = callback;
    }
}
