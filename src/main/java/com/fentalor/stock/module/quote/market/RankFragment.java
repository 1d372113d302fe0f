/*
 * Abstract base for fragments that reload on a bus-wide ReloadEvent. Each instance subscribes in
 * onCreate, and the subscription ends at the fragment's DESTROY event. reloadData runs only while
 * the fragment is showing, so hidden fragments ignore the event.
 */
package com.fentalor.stock.module.quote.market;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.yx.basic.base.BaseBindFragment;
import com.yx.basic.common.SingleManager;

import event.ReloadEvent;

import com.trello.rxlifecycle4.android.FragmentEvent;

import io.reactivex.rxjava3.functions.Consumer;

public abstract class RankFragment<T extends ViewBinding> extends BaseBindFragment<T> {

    public abstract void reloadData();

    @Override
    protected boolean keepContentView() {
        return true;
    }
 
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SingleManager.getRxBus().toAutoLifecycleObservable(this, ReloadEvent.class, FragmentEvent.DESTROY)
                .subscribe(new Consumer<ReloadEvent>() {
                    @Override
                    public void accept(ReloadEvent reloadEvent) {
                        onEvent(reloadEvent);
                    }

                    public final void onEvent(ReloadEvent event) {
                        if (isFragmentShowing(RankFragment.this)) {
                            reloadData();
                        }
                    }
                });
    }

    /**
     * Static helper called from the anonymous consumer. It returns isShowing of the given
     * fragment.
     */
    public static final boolean isFragmentShowing(RankFragment $this) {
        return $this.isShowing();
    }
}
