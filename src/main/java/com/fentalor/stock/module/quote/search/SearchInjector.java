package com.fentalor.stock.module.quote.search;

import android.support.v4.media.hui_2;

import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;

/**
 * Injector for popular search rows that forwards to SearchActivity.bindPopularSearch with the held
 * activity.
 */
public final class SearchInjector implements SlimInjector {
    public final SearchActivity activity;

    public SearchInjector(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onInject(Object obj, IViewInjector iViewInjector) {
        hui_2.hui(obj);
        // The injected item is not passed on; binding uses only the activity and the view
        // injector.
        SearchActivity.bindPopularSearch(this.activity, null, iViewInjector);
    }
}
