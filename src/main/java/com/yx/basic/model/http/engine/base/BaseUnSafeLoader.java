package com.yx.basic.model.http.engine.base;

import com.yx.basic.model.http.engine.HttpEngine;

/**
 * A loader whose service accepts any server certificate (hosts reached by IP address).
 */
public abstract class BaseUnSafeLoader<S> extends BaseLoader<S> {

    @Override
    protected S createService(Class<S> service) {
        return HttpEngine.get().createUnSafe(service);
    }
}
