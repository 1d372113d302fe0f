package com.yx.basic.model.http.engine.base;

import com.yx.basic.model.http.engine.HttpEngine;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import io.reactivex.rxjava3.core.Observable;

/**
 * Base of the HTTP loaders: S is the loader's Retrofit service interface, built in mBaseServices.
 * observe() runs a call on the io pool and delivers on the main thread; the caller reads the
 * BaseResponse code (isSuccess) itself.
 */
public abstract class BaseLoader<S> {
    protected final Class<S> serviceClass;
    protected S mBaseServices;

    protected BaseLoader() {
        serviceClass = resolveServiceClass();
        mBaseServices = createService(serviceClass);
    }

    protected S createService(Class<S> service) {
        return HttpEngine.get().create(service);
    }

    protected <T> Observable<T> observe(Observable<T> observable) {
        return observable.compose(RxSchedulers.io_main());
    }

    @SuppressWarnings("unchecked")
    private Class<S> resolveServiceClass() {
        Type type = getClass().getGenericSuperclass();
        while (type != null) {
            if (type instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    return (Class<S>) arg;
                }
                type = ((Class<?>) ((ParameterizedType) type).getRawType()).getGenericSuperclass();
            } else if (type instanceof Class) {
                type = ((Class<?>) type).getGenericSuperclass();
            } else {
                break;
            }
        }
        throw new IllegalStateException("no service type for " + getClass());
    }
}
