package com.fentalor.stock.views.recycler;

import com.fentalor.stock.views.recycler.inject.IViewInjector;

/** Binds one data item of a registered type to its row. */
public interface SlimInjector<T> {
    void onInject(T data, IViewInjector injector);
}
