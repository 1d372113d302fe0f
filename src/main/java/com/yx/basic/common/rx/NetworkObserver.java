package com.yx.basic.common.rx;

import com.yx.basic.utils.log.YXLog;

/**
 * NextObserver for network calls: logs each failure under the given tag.
 */
public abstract class NetworkObserver<T> extends NextObserver<T> {

    private final String tag;

    public NetworkObserver(String tag) {
        this.tag = tag;
    }

    @Override
    public void onError(Throwable e) {
        YXLog.e(tag == null || tag.isEmpty() ? TAG : tag, "request failed", e);
    }
}
