package com.fentalor.stock.views.recycler;

import com.fentalor.stock.views.recycler.inject.IViewInjector;

import java.io.Serializable;

/** Binds one data item of a registered type to its row; Serializable, so that a lambda's row type can be read. */
public interface SlimInjector<T> extends Serializable {
    void onInject(T data, IViewInjector injector);
}
