package com.fentalor.stock.views.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.views.recycler.inject.DefaultViewInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;

/** A SlimAdapter row: its view and the injector that binds data into it. */
public class SlimViewHolder extends RecyclerView.ViewHolder {
    private final IViewInjector injector;

    public SlimViewHolder(View itemView) {
        super(itemView);
        injector = new DefaultViewInjector(this);
    }

    public IViewInjector getInjector() {
        return injector;
    }
}
