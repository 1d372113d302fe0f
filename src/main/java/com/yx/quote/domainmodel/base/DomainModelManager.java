/*
 * Keeps one shared record per stream key, delivers repository responses to every callback
 * subscribed to that key, and drives periodic requests through timers. The beginWatch, endWatch,
 * endWatchAll and reBeginWatch methods post their work to one background HandlerThread, so
 * registration, timer setup and removal run one at a time in posting order. Each key maps to a
 * wrapper that holds the stored stream, its callback list and at most one timer handle. Requests
 * reach the Repository as clones, and the repository reports back through onResponse and
 * onAnewRequest. If no repository has been set, a request instead sends an error stream to the
 * callbacks registered under that key.
 */
package com.yx.quote.domainmodel.base;

import android.os.Handler;
import android.os.HandlerThread;

import com.yx.quote.QuoteLog;
import com.yx.quote.domainmodel.callback.DomainModelCallback;
import com.yx.quote.domainmodel.callback.DomainModelTimer;
import com.yx.quote.domainmodel.repository.Repository;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DomainModelManager implements Repository.RepositoryCallback {
    private static final String TAG = "DomainModelManager";

    /**
     * 回调管理
     */
    private class DomainStreamDecotator extends DomainModelStream {

        /**
         * Guarded by the synchronized methods below. Duplicates are allowed, so a callback
         * registered twice is notified twice and needs two unregister calls.
         */
        private List<DomainModelCallback> mCallbackList = new ArrayList<>();
        /**
         * Opaque handle returned by DomainModelTimer.startTimer; null while no timer runs for this
         * key.
         */
        private Object mTimerObject;
        /**
         * The stream from the key's first registration; later registrations and results copy their
         * data into it instead of replacing it.
         */
        private final DomainModelStream mStream;

        /**
         * Wraps the stored stream and forwards the stream operations to it, adding the callback
         * list and the timer handle for that key.
         */
        private DomainStreamDecotator(DomainModelStream stream) {
            this.mStream = stream;
        }

        @Override
        protected void copyData(DomainModelStream newStream) {
            mStream.copyData(newStream);
        }

        @Override
        public DomainModelStream clone() {
            return mStream.clone();
        }

        @Override
        public boolean equals(DomainModelStream stream) {
            return mStream.equals(stream);
        }

        @Override
        public String getKeyValue() {
            return mStream.getKeyValue();
        }

        private DomainModelStream getStream() {
            return mStream;
        }

        private Object getTimerObject() {
            return mTimerObject;
        }

        private synchronized boolean isContainCallback(DomainModelCallback callback) {
            return mCallbackList.contains(callback);
        }

        /**
         * 判断订阅列表是否不为空
         */
        private synchronized boolean isUsable() {
            return mCallbackList.size() > 0;
        }

        /**
         * 提醒回调错误
         */
        private synchronized void notifyCallbackError(String retCode, int result, String errorMsg) {
            // One clone carries the error and is shared by all callbacks, so the stored stream
            // itself is never marked with the error.
            DomainModelStream errorStream = mStream.clone();
            errorStream.setErrorInfo(retCode, result, errorMsg);
            for (int i = 0; i < mCallbackList.size(); i++) {
                DomainModelCallback callback = mCallbackList.get(i);
                callback.onDomainModelResponse(errorStream);
            }
        }

        /**
         * 提醒回调成功
         */
        private synchronized void notifyCallbackSuccess(DomainModelStream domainModel) {
            // The same instance goes to every callback, in registration order.
            for (int i = 0; i < mCallbackList.size(); i++) {
                DomainModelCallback callback = mCallbackList.get(i);
                callback.onDomainModelResponse(domainModel);
            }
        }

        /*
        添加回调
         */
        private synchronized boolean registerCallback(DomainModelCallback callback) {
            if (callback == null) {
                return false;
            }
            return mCallbackList.add(callback);
        }

        private void setTimerObject(Object timerObject) {
            mTimerObject = timerObject;
        }

        /*
        移除回调
         */
        private synchronized boolean unregisterCallback(DomainModelCallback callback) {
            if (callback == null) {
                return false;
            }
            return mCallbackList.remove(callback);
        }
    }

    /**
     * Shared timer service; the manager keeps at most one running timer per key.
     */
    protected DomainModelTimer mTimer;

    private HandlerThread mWatchThread;
    /**
     * Bound to the watch thread's looper, so every runnable posted here runs on that thread.
     */
    private Handler mWatchHandler;

    private Repository mRepository;

    /**
     * Keyed by getKeyValue(). The map is concurrent because onResponse, notifyCallbackSuccess and
     * onAnewRequest can read it outside the watch thread while it is changed there.
     */
    private ConcurrentHashMap<String, DomainStreamDecotator> mStreamMap = new ConcurrentHashMap<>();

    /**
     * Gates both logging and the time-link trace nodes added to streams.
     */
    private boolean mIsLogOpen;

    public DomainModelManager() {
        // The timestamp suffix gives each manager's thread a distinct name.
        String name = "domainmodel_watch_thread" + System.currentTimeMillis();
        mWatchThread = new HandlerThread(name);
        mWatchThread.start();
        mWatchHandler = new Handler(mWatchThread.getLooper());
        mTimer = new DomainModelTimer();
    }

    private DomainStreamDecotator findStreamDecotator(String keyValue) {
        return mStreamMap.get(keyValue);
    }

    /*
    订阅
     */
    private DomainModelStream registerStream(DomainModelStream stream, DomainModelCallback callback) {
        if (mIsLogOpen)
            QuoteLog.i(TAG, "registerStream stream keyValue = " + stream.getKeyValue());
        String keyValue = stream.getKeyValue();
        DomainStreamDecotator streamDecotator = findStreamDecotator(keyValue);
        if (streamDecotator == null) {
            streamDecotator = new DomainStreamDecotator(stream);
            mStreamMap.put(keyValue, streamDecotator);
        } else {
            streamDecotator.getStream().copyData(stream);
        }
        if (mIsLogOpen) {
            // The trace restarts on each registration so it covers only the latest one.
            streamDecotator.getStream().cleanTimeLinkMap();
            streamDecotator.getStream().putTimeLinkNode(System.currentTimeMillis(), "register");
        }
        streamDecotator.registerCallback(callback);
        return streamDecotator.getStream();
    }

    /*
    取消订阅
     */
    private DomainModelStream unRegisterStream(DomainModelStream stream, DomainModelCallback callback) {
        if (mIsLogOpen) QuoteLog.i(TAG, "unRegisterStream stream = " + stream.getClass());
        return unRegisterStream(stream.getKeyValue(), callback);
    }

    /**
     * 处理新订阅请求回调
     */
    protected void anewRequest(DomainModelStream stream) {
        if (mRepository != null) {
            mRepository.anewRequest(stream.clone());
            if (mIsLogOpen) stream.putTimeLinkNode(System.currentTimeMillis(), "anewRequest");
        } else {
            DomainStreamDecotator domain = findStreamDecotator(stream.getKeyValue());
            domain.notifyCallbackError("request_failed", -1, "Repository not set");
        }
    }

    /*
    开始监听，延迟为0
     */
    protected void beginWatch(DomainModelStream stream, DomainModelCallback callback, long interval) {
        // Same as the four-argument beginWatch with a delay of 0.
        beginWatch(stream, callback, interval, 0);
    }

    /*
    结束监听
     */
    protected void endWatch(final DomainModelStream stream, final DomainModelCallback callback) {
        if (mWatchHandler == null) return;
        mWatchHandler.post(() -> {
            unRegisterStream(stream, callback);
        });
    }

    /*
    结束所有监听
     */
    protected void endWatchAll() {
        if (mIsLogOpen) QuoteLog.i(TAG, "endWatchAll");
        if (mWatchHandler == null) return;
        mWatchHandler.post(() -> {
            // Every timer is stopped before the map is cleared; callbacks are dropped without
            // being notified.
            for (DomainStreamDecotator streamDecotator : mStreamMap.values()) {
                if (streamDecotator.getTimerObject() != null) {
                    mTimer.stopTimer(streamDecotator.getTimerObject());
                }
                streamDecotator.setTimerObject(null);
            }
            mStreamMap.clear();

            if (mRepository != null) mRepository.cancelAllRequest();
        });
    }

    /**
     * Copying first keeps the stored stream current, so later re-requests from onAnewRequest carry
     * the newest data. Unknown keys are ignored.
     */
    protected void notifyCallbackSuccess(String keyValue, DomainModelStream stream) {
        DomainStreamDecotator streamDecotator = findStreamDecotator(keyValue);
        if (streamDecotator != null) {
            streamDecotator.copyData(stream);
            streamDecotator.notifyCallbackSuccess(stream);
        }
    }

    @Override
    public void onAnewRequest() {
        if (mIsLogOpen) QuoteLog.i(TAG, "onAnewRequest");
        // Every stored stream gets a fresh request from a clone of its current data.
        for (DomainStreamDecotator streamDecotator : mStreamMap.values()) {
            anewRequest(streamDecotator.getStream().clone());
        }
    }

    @Override
    public boolean onResponse(DomainModelStream response) {
        if (mIsLogOpen) {
            QuoteLog.i(TAG, "onResponse object = " + response);
            response.putTimeLinkNode(System.currentTimeMillis(), "domain response");
        }
        DomainStreamDecotator domain = findStreamDecotator(response.getKeyValue());
        // The response is delivered only if its key is registered and the stored stream's equals
        // overload accepts it; otherwise false is returned. Unlike notifyCallbackSuccess, nothing
        // is copied into the stored stream.
        if (domain != null && domain.equals(response)) {
            domain.notifyCallbackSuccess(response);
            return true;
        }
        return false;
    }

    /*
    刷新
     */
    public void reBeginWatch(final DomainModelStream stream, final DomainModelCallback callback) {
        mWatchHandler.post(() -> {
            DomainStreamDecotator streamDecotator = findStreamDecotator(stream.getKeyValue());
            if (streamDecotator != null
                    && streamDecotator.isContainCallback(callback)) {
                anewRequest(stream);
            }
        });
    }

    /**
     * Stops all timers and ends the watch thread, but keeps the map and callbacks. Because the
     * handler becomes null, endWatch and endWatchAll afterwards return without doing anything.
     */
    public void release() {
        try {
            for (DomainStreamDecotator streamDecotator : mStreamMap.values()) {
                if (streamDecotator.getTimerObject() != null) {
                    mTimer.stopTimer(streamDecotator.getTimerObject());
                }
                streamDecotator.setTimerObject(null);
            }
            // HandlerThread.quit discards messages still waiting in the queue, so pending watch
            // work is dropped.
            mWatchThread.quit();
            mWatchThread = null;
            mWatchHandler = null;
        } catch (Throwable exception) {
            exception.printStackTrace();
        }
    }

    /*
    发送请求
     */
    protected void sendRequest(DomainModelStream stream) {
        if (mRepository != null) {
            if (mIsLogOpen) stream.putTimeLinkNode(System.currentTimeMillis(), "sendRequest");
            mRepository.sendRequest(stream.clone());
        } else {
            DomainStreamDecotator domain = findStreamDecotator(stream.getKeyValue());
            domain.notifyCallbackError("request_failed", -1, "Repository not set");
        }
    }

    public void setLogOpen(boolean open) {
        mIsLogOpen = open;
    }

    /**
     * Detaches the old repository so it no longer reports here, then attaches the new one. Passing
     * null leaves no repository, so later requests produce error streams.
     */
    public void setRepository(Repository repository) {
        if (mRepository != null) {
            mRepository.setCallback(null);
        }
        mRepository = repository;
        if (mRepository != null) {
            mRepository.setCallback(this);
        }
    }

    /*
    开始监听，间隔为interval，延迟为delay
     */
    protected void beginWatch(final DomainModelStream stream, final DomainModelCallback callback, final long interval, final long delay) {
        mWatchHandler.post(() -> {
            registerStream(stream, callback);
            // Looked up again because registerStream returns the stream, not its wrapper.
            DomainStreamDecotator domain = findStreamDecotator(stream.getKeyValue());
            if (domain == null) {
                return;
            }
            Object timer = domain.getTimerObject();
            // A timer starts only when interval > 0 and there is none or the current one is
            // slower. With a 1 s timer running, a 3 s request keeps it and sends once now.
            // With 3 s running, a 1 s request replaces it, and the first request then
            // comes from the timer after delay.
            if (interval > 0 && (timer == null || mTimer.getInterval(timer) > interval)) {
                if (timer != null) {
                    mTimer.stopTimer(timer);
                }
                // The task captures the caller's stream rather than the stored one and clones it
                // on each alarm. isSubscribe then chooses between anewRequest and sendRequest.
                timer = mTimer.startTimer(interval, delay, () -> {
                    DomainModelStream clone = stream.clone();
                    if (mIsLogOpen) {
                        clone.cleanTimeLinkMap();
                        clone.putTimeLinkNode(System.currentTimeMillis(), "timer alarm");
                    }
                    if (stream.isSubscribe()) {
                        anewRequest(clone);
                    } else {
                        sendRequest(clone);
                    }
                });
                // The handle is stored so that unRegisterStream, endWatchAll and release can stop
                // this timer.
                domain.setTimerObject(timer);
            } else {
                // Reached when interval is 0 or less, or when a timer at least as fast already
                // runs; for example, interval 0 sends one immediate request and starts no timer.
                sendRequest(stream);
            }
        });
    }

    /*
    关闭监听
     */
    private DomainModelStream unRegisterStream(String keyValue, DomainModelCallback callback) {
        if (mIsLogOpen) QuoteLog.i(TAG, "unRegisterStream keyValue = " + keyValue);
        DomainStreamDecotator streamDecotator = findStreamDecotator(keyValue);
        if (streamDecotator != null) {
            boolean result = streamDecotator.unregisterCallback(callback);
            if (mIsLogOpen) QuoteLog.i(TAG, "unregister callback result = " + result);
            if (result && !streamDecotator.isUsable()) {
                if (mIsLogOpen) QuoteLog.i(TAG, "unRegisterStream release");
                mStreamMap.remove(keyValue);
                if (streamDecotator.getTimerObject() != null) {
                    mTimer.stopTimer(streamDecotator.getTimerObject());
                }
                streamDecotator.setTimerObject(null);
            }
            // The cancel runs whenever the key is found, even if other callbacks remain or this
            // callback was not registered.
            if (mRepository != null) mRepository.cancelRequest(streamDecotator.getStream());
            if (mIsLogOpen) QuoteLog.i(TAG, "unResigister success");
            return streamDecotator.getStream();
        } else {
            if (mIsLogOpen) QuoteLog.i(TAG, keyValue + " not found");
        }
        return null;
    }

}
