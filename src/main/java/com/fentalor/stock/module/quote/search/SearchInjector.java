/*
 * Adapts SearchActivity to the SlimInjector callback: each inject call requires a non-null item,
 * throwing NullPointerException otherwise, then binds the popular section through the activity,
 * passing null instead of the item.
 */
package com.fentalor.stock.module.quote.search;

import java.util.Objects;

import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;

public final class SearchInjector implements SlimInjector {
    public final SearchActivity activity;

    public SearchInjector(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onInject(Object obj, IViewInjector iViewInjector) {
        Objects.requireNonNull(obj);
        this.activity.bindPopularSection(null, iViewInjector);
    }
}
