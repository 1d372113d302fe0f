package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;

import java.util.List;

import kotlin.Unit;
import quote.actions.ButtonVisibility;
import quote.actions.StockActionButtons;

/*
 * Held until quote/actions/StockActionButtons.kt compiles. Then add res/layout/layout_stock_bottom_bar.xml
 * (root: <com.fentalor.stock.module.quote.view.stockdetail.StockBottomView android:layout_width="match_parent"
 * android:layout_height="56dp" />) and android:layout="@layout/layout_stock_bottom_bar" on the ViewStub
 * bar_bottom_view_stub of activity_stock_quote.xml.
 */
/**
 * Bottom bar of the stock detail screen: the stock's action buttons (trade, watch list, notify,
 * more ...), rebuilt for the current stock and its button visibility, each click dispatched by
 * StockActionButtons with the page's grey type as the source type.
 */
public class StockBottomView extends LinearLayout {
    private StockDetailViewModel viewModel;
    private int greyType = 1;
    private LiveData<ButtonVisibility> visibilityLiveData;
    private final Observer<ButtonVisibility> visibilityObserver = v -> rebuild();
    /** Grey stocks: a change of the shown grey type re-targets the buttons. */
    private final Observer<Integer> greyMarketLiveData = type -> {
        if (type != null) {
            greyType = type;
            rebuild();
        }
    };

    public StockBottomView(Context context) {
        this(context, null);
    }

    public StockBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public Observer<Integer> getGreyMarketLiveData() {
        return greyMarketLiveData;
    }

    public void updateViewModel(StockDetailViewModel viewModel, Integer greyTabIndex) {
        release();
        this.viewModel = viewModel;
        greyType = greyTabIndex == null ? 1 : greyTabIndex;
        if (viewModel != null) {
            visibilityLiveData = viewModel.getBottomBarLiveData();
            visibilityLiveData.observeForever(visibilityObserver);
        }
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        if (viewModel == null) return;
        Context context = getContext();
        List<StockActionButtons.ActionButton> buttons = StockActionButtons.INSTANCE.getActionButtons(context,
                viewModel.getStock(), viewModel.getBottomBarLiveData().getValue(), itemId -> {
                    StockActionButtons.INSTANCE.onItemClick(context, itemId, viewModel, greyType, null);
                    return Unit.INSTANCE;
                });
        for (StockActionButtons.ActionButton button : buttons) {
            TextView view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setText(button.getText());
            view.setCompoundDrawablesWithIntrinsicBounds(0, button.getIconRes(), 0, 0);
            view.setSelected(button.isSelected());
            view.setOnClickListener(button.getListener());
            addView(view, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void release() {
        if (visibilityLiveData != null) {
            visibilityLiveData.removeObserver(visibilityObserver);
            visibilityLiveData = null;
        }
    }
}
