package com.fentalor.stock.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.fentalor.stock.utils.GlideUtil;
import com.yx.basic.model.optstock.StockIcon;
import com.yx.quote.domainmodel.model.Stock;

/** A stock's small logo in a list row, loaded from the icon url; a default drawable until then. */
public class StockIconView extends AppCompatImageView {
    private int defaultIcon;

    public StockIconView(Context context) {
        super(context);
    }

    public StockIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultIcon(int resId) {
        defaultIcon = resId;
        setImageResource(resId);
    }

    public void setStockIcon(Stock stock, StockIcon icon) {
        setContentDescription(stock == null ? null : stock.getName());
        String url = icon == null ? null : icon.getIconUrl();
        if (url == null || url.isEmpty()) {
            // A load still pending for the row's previous stock would replace the default later.
            Glide.with(getContext()).clear(this);
            setImageResource(defaultIcon);
        } else {
            GlideUtil.loadWithPlaceholder(getContext(), url, this, defaultIcon);
        }
    }
}
