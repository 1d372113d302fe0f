/*
 * Adds to SlimAdapter's binding: once the base class has bound a row, a row whose IconTextButton
 * id is "option" is enabled or disabled, and dimmed to 40% opacity, according to optionEnabled.
 */
package com.fentalor.stock.module.quote.stockquote.adapter;

import androidx.annotation.NonNull;

import com.fentalor.stock.bean.IconTextButton;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimViewHolder;

/** The buttons of the stock page's "more" sheet; the watchlist button can be turned off. */
public class MoreStockActionButtonsAdapter extends SlimAdapter {
    private boolean optionEnabled = true;

    /**
     * Returns this for chaining. Rows already bound keep their look until they are bound again.
     */
    public MoreStockActionButtonsAdapter setOptionEnabled(boolean optionEnabled) {
        this.optionEnabled = optionEnabled;
        return this;
    }

    @Override
    public void onBindViewHolder(@NonNull SlimViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        Object item = getItem(position);
        if (item instanceof IconTextButton && "option".equals(((IconTextButton) item).getItemId())) {
            holder.itemView.setEnabled(optionEnabled);
            holder.itemView.setAlpha(optionEnabled ? 1f : 0.4f);
        }
    }
}
