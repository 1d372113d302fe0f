/*
 * Builds the title bar in code: back, a previous arrow, a ViewFlipper holding a name-and-code
 * column and a price-and-change column, and a next arrow. The page attaches getScrollListener to
 * its scrolling view, which flips to the price column past 200 pixels and back at or below it.
 * updateViewModel shows the model's stock and follows its quote LiveData with observeForever. That
 * observer stays until release or the next updateViewModel removes it. The arrows are visible only
 * while a toggle consumer is set.
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.fentalor.stock.utils.WeixinOpener;
import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Title bar of the stock detail screen: back, the stock's name and code, and arrows to the previous
 * and next stock of the list (shown only when a toggle consumer is set). Once the page scrolls past
 * the header the title flips to the latest price and change.
 */
public class StockTitleView extends LinearLayout {
    /**
     * A scroll offset in pixels: a scrollY of 201 shows the price column, while 200 still shows
     * the name.
     */
    private static final int FLIP_SCROLL_Y = 200;

    private final TextView prevView;
    private final TextView nextView;
    private final ViewFlipper flipper;
    private final TextView nameView;
    private final TextView codeView;
    private final TextView priceView;
    private final TextView changeView;
    private Function1<? super Boolean, Unit> toggleConsumer;
    private LiveData<QuoteInfo> quoteLiveData;
    private final Observer<QuoteInfo> quoteObserver = this::bindQuote;
    private final View.OnScrollChangeListener scrollListener = (v, x, y, oldX, oldY) -> {
        int child = y > FLIP_SCROLL_Y ? 1 : 0;
        // Switched only when the side changes, so further scroll events on the same side leave the
        // flipper alone.
        if (getFlipper().getDisplayedChild() != child) getFlipper().setDisplayedChild(child);
    };

    public StockTitleView(Context context) {
        this(context, null);
    }

    public StockTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView back = button(context, "\u2190");
        back.setOnClickListener(v -> {
            // Outside an Activity the back button does nothing.
            if (getContext() instanceof Activity) ((Activity) getContext()).onBackPressed();
        });
        prevView = button(context, "<");
        prevView.setOnClickListener(v -> toggle(false));
        nextView = button(context, ">");
        nextView.setOnClickListener(v -> toggle(true));
        flipper = new ViewFlipper(context);
        nameView = text(context);
        codeView = text(context);
        priceView = text(context);
        changeView = text(context);
        flipper.addView(column(context, nameView, codeView));
        flipper.addView(column(context, priceView, changeView));
        addView(back);
        addView(prevView);
        // Width 0 with weight 1 gives the flipper all the width the buttons leave.
        addView(flipper, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        addView(nextView);
        // The arrows start hidden until a consumer is set.
        setToggleVisible(false);
    }

    private static TextView button(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        // 12 dp in pixels, so at a density of 3 the padding is 36 pixels.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    private static TextView text(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine();
        return view;
    }

    private static LinearLayout column(Context context, View top, View bottom) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        column.setGravity(Gravity.CENTER);
        column.addView(top);
        column.addView(bottom);
        return column;
    }

    private ViewFlipper getFlipper() {
        return flipper;
    }

    private void toggle(boolean next) {
        // Without a consumer, clicks on the arrows do nothing.
        if (toggleConsumer != null) toggleConsumer.invoke(next);
    }

    private void setToggleVisible(boolean visible) {
        prevView.setVisibility(visible ? VISIBLE : INVISIBLE);
        // INVISIBLE rather than GONE keeps their space, so the flipper stays in the same place
        // whether or not the arrows show.
        nextView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public Function1<? super Boolean, Unit> getToggleConsumer() {
        return toggleConsumer;
    }

    /** The consumer gets true for the next stock and false for the previous one. */
    public void setToggleConsumer(Function1<? super Boolean, Unit> toggleConsumer) {
        this.toggleConsumer = toggleConsumer;
        setToggleVisible(toggleConsumer != null);
    }

    public View.OnScrollChangeListener getScrollListener() {
        return scrollListener;
    }

    public void attachStock(Stock stock) {
        nameView.setText(stock == null || stock.getName() == null ? "--" : stock.getName());
        // Code and upper-cased market are joined by a dot, so code 700 in market hk reads 700.HK.
        codeView.setText(stock == null ? "" : stock.getCode() + "." + stock.getMarket().toUpperCase());
    }

    /** Follows the view model's quote; the previous model's quote is no longer followed. */
    public void updateViewModel(StockDetailViewModel viewModel) {
        // Released first, so the old LiveData is no longer observed even when the new model is
        // null.
        release();
        if (viewModel == null) return;
        attachStock(viewModel.getStock());
        quoteLiveData = viewModel.getQuoteLiveData();
        // Not tied to a lifecycle, so the observer stays until release is called.
        quoteLiveData.observeForever(quoteObserver);
    }

    private void bindQuote(QuoteInfo info) {
        // The stock opened by market and code gets its name from its quote.
        if (info != null && info.getStock() != null && info.getStock().getName() != null) {
            // Only a non-null name replaces the one from attachStock.
            nameView.setText(info.getStock().getName());
        }
        QuoteData data = info == null ? null : info.getQuote_data();
        // Without a quote or a current price, both values show "--" and keep their previous
        // colours.
        if (data == null || data.getNow() == null) {
            priceView.setText("--");
            changeView.setText("--");
            return;
        }
        // The number of decimals for both the price and the change.
        int scale = info.getPrice_base();
        // A missing change counts as 0, which also decides the colour.
        double change = data.getChange() == null ? 0 : data.getChange();
        priceView.setText(Utils.reBuildNum(scale, data.getNow()));
        // The change uses the price decimals and the change rate two decimals plus a percent sign.
        // A missing rate counts as 0.
        changeView.setText(Utils.reBuildNumWidthSign(scale, change) + " "
                + Utils.reBuildNumWidthSign(2, data.getRoc() == null ? 0 : data.getRoc()) + "%");
        // Price and change share one colour, picked from the change.
        int color = WeixinOpener.getPriceTextColor(change);
        priceView.setTextColor(color);
        changeView.setTextColor(color);
    }

    /** Shows the name and code again, as on a newly opened page. */
    public void flipperRestore() {
        flipper.setDisplayedChild(0);
    }

    public void release() {
        // Clearing the field makes a second call do nothing.
        if (quoteLiveData != null) {
            quoteLiveData.removeObserver(quoteObserver);
            quoteLiveData = null;
        }
    }
}
