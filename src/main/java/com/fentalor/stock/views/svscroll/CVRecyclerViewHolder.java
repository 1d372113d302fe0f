/*
 * Base row holder whose bindItem hook the adapter calls on every bind; it does nothing until a
 * subclass overrides it.
 */
package com.fentalor.stock.views.svscroll;

import android.view.View;

import com.fentalor.stock.views.hvscroll.HVSRecyclerViewHolder;

public class CVRecyclerViewHolder<T>  extends HVSRecyclerViewHolder {

    public CVRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    protected void bindItem(int position, Object item) {

    }
}
