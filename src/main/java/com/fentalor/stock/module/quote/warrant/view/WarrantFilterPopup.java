/*
 * Shows a drop-down filter panel for warrant lists and converts between a
 * WarrantRequest.FilterBean and the panel's grid selections and low/up text inputs. show() takes
 * the caller's bean and pushes its values into the views through applyFilterToViews. confirm()
 * reads the views back through the build methods, writes the results into that same bean,
 * dismisses the popup and hands the bean to the listener. Grid conditions map by position to fixed
 * low/up pairs and back by their low value, while text ranges are scaled by 10000 in both
 * directions; reset() clears the bean and views and notifies the listener.
 */
package com.fentalor.stock.module.quote.warrant.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantRequest;
import com.fentalor.stock.utils.ClickThrottle;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.utils.log.YXLog;

import java.util.Arrays;

import adapter.FilterGridAdapter;

/**
 * Abstract only because onDismiss is left to subclasses; the constructor builds every view, so a
 * subclass gets a ready popup.
 */
public abstract class WarrantFilterPopup extends PopupWindow implements PopupWindow.OnDismissListener {

    /**
     * Used to inflate the layout, read the string arrays for the grids and load the toast messages
     * in the build methods.
     */
    private Context context;
    private ConstraintLayout contentView;

    private GridView priceTypeGrid;
    private NumberInputView priceLowInput;
    private NumberInputView priceUpInput;

    private GridView gearingGrid;

    private GridView premiumGrid;

    private GridView outstandingRatioGrid;

    private NumberInputView conversionRatioLowInput;
    private NumberInputView conversionRatioUpInput;
    private NumberInputView callPriceLowInput;
    private NumberInputView callPriceUpInput;
    private NumberInputView impliedVolatilityLowInput;
    private NumberInputView impliedVolatilityUpInput;

    private TextView resetButton;
    private TextView confirmButton;

    /**
     * Replaced by show() with the caller's bean, then written in place by reset() and confirm();
     * the default instance only serves until show() is first called.
     */
    private WarrantRequest.FilterBean filter = new WarrantRequest.FilterBean();

    /**
     * May be null; reset and confirm both check it before notifying.
     */
    private OnFilterConfirmListener listener;

    public WarrantFilterPopup(Context context, OnFilterConfirmListener listener) {
        super(context);

        this.context = context;
        this.listener = listener;

        // All views are looked up here, so every input and grid field is set before show() or any
        // public setter can touch them.
        initViews();
        setupPopup();

        // Routes every dismissal, whether from an outside touch or from confirm(), to the
        // subclass's onDismiss.
        setOnDismissListener(this::onDismiss);
    }

    private void initViews() {
        // Inflated without a parent, so the root's layout_width and layout_height are not applied;
        // the popup's size comes from setupPopup instead.
        contentView = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.layout_multi_filter_pop, null);

        View translucent = new View(context);
        ViewGroup.LayoutParams translucentParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Inserted at index 0 and sized to match the parent, so it sits beneath every child from
        // the layout.
        contentView.addView(translucent, 0, translucentParams);

        setupGrids();

        priceLowInput = contentView.findViewById(R.id.et_price_low);
        priceUpInput = contentView.findViewById(R.id.et_price_up);

        conversionRatioLowInput = contentView.findViewById(R.id.et_conversion_ratio_low);
        conversionRatioUpInput = contentView.findViewById(R.id.et_conversion_ratio_up);

        callPriceLowInput = contentView.findViewById(R.id.et_call_price_low);
        callPriceUpInput = contentView.findViewById(R.id.et_call_price_up);

        impliedVolatilityLowInput = contentView.findViewById(R.id.et_implied_volatility_low);
        impliedVolatilityUpInput = contentView.findViewById(R.id.et_implied_volatility_up);

        resetButton = contentView.findViewById(R.id.tv_reset);
        confirmButton = contentView.findViewById(R.id.tv_confirm);

        // Both buttons share one listener, and onClick tells them apart by comparing the view
        // reference.
        resetButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);


        setContentView(contentView);
    }

    private void setupGrids() {
        // Each grid's positions line up with the switch cases in its select and build methods, and
        // position 0 is the entry that maps to no condition (null).
        priceTypeGrid = contentView.findViewById(R.id.layout_price_type);
        FilterGridAdapter priceTypeAdapter = new FilterGridAdapter(context, Arrays.asList(context.getResources().getStringArray(R.array.warrant_price_array)));
        priceTypeGrid.setAdapter(priceTypeAdapter);

        gearingGrid = contentView.findViewById(R.id.layout_gearing);
        FilterGridAdapter gearingAdapter = new FilterGridAdapter(context, Arrays.asList(context.getResources().getStringArray(R.array.warrant_gearing_array)));
        gearingGrid.setAdapter(gearingAdapter);

        premiumGrid = contentView.findViewById(R.id.layout_premium);
        FilterGridAdapter premiumAdapter = new FilterGridAdapter(context, Arrays.asList(context.getResources().getStringArray(R.array.warrant_pemium_array)));
        premiumGrid.setAdapter(premiumAdapter);

        outstandingRatioGrid = contentView.findViewById(R.id.layout_outstanding_ratio);
        FilterGridAdapter outstandingRatioAdapter = new FilterGridAdapter(context, Arrays.asList(context.getResources().getStringArray(R.array.warrant_outstanding_array)));
        outstandingRatioGrid.setAdapter(outstandingRatioAdapter);
    }

    private void setupPopup() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background drawable set, a touch outside dismisses the popup; focusable lets
        // views inside the popup take focus.
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.half_transparent_dark)));
    }

    private void onClick(View v) {
        if (v == resetButton) {
            // reset() already notifies the listener with the cleared bean. confirm() then rebuilds
            // from the now-cleared views, dismisses and notifies again, but only when the throttle
            // allows it.
            reset();
            if (ClickThrottle.isIntervalElapsed()){
                confirm();
            }
        } else {
            // Only the confirm button reaches this branch. confirm runs only when
            // ClickThrottle.isIntervalElapsed() returns true, so a tap it rejects does nothing.
            if (ClickThrottle.isIntervalElapsed()){
                confirm();
            }
        }
    }

    public void show(View v, WarrantRequest.FilterBean filterBean) {
        // Shows first, then binds the bean. The reference is kept, not copied, so reset and
        // confirm write into the caller's object, and a null filterBean fails in
        // applyFilterToViews.
        super.showAsDropDown(v);

        this.filter = filterBean;

        applyFilterToViews();
    }

    /**
     * 设置收回价text
     */
    public void setCallPriceText(String low, String up){
        // Raw strings, not scaled: confirm later multiplies whatever text is here by 10000.
        callPriceLowInput.setText(low);
        callPriceUpInput.setText(up);
    }

    /**
     * 选择价内价外类型
     * @param selectedPriceType 价内价外类型
     */
    public void selectPriceType(int selectedPriceType){
        FilterGridAdapter priceAdapter = (FilterGridAdapter) priceTypeGrid.getAdapter();
        // The moneyness value is used directly as the grid position, so 0 selects the first entry.
        priceAdapter.setSelectedPosition(selectedPriceType);
    }

    public boolean hasActiveFilter() {
        // True if moneyness is nonzero or any condition is set. Right after reset every field is
        // back to that empty state, so this returns false.
        return filter.moneyness != 0 || filter.leverage_ratio != null || filter.premium != null || filter.outstanding_ratio != null ||
                filter.strike_price != null || filter.exchange_ratio != null || filter.call_price != null ||filter.implied_volatility != null;
    }

    public void reset() {
        filter.moneyness = 0;
        filter.leverage_ratio = null;
        filter.premium = null;
        filter.outstanding_ratio = null;
        filter.strike_price = null;
        filter.exchange_ratio = null;
        filter.call_price = null;
        filter.implied_volatility = null;

        // Pushes the cleared bean to the views, so grids go to position 0 and inputs become empty;
        // a confirm after this builds the same empty state.
        applyFilterToViews();

        // Notifies without dismissing, so the popup stays open.
        if (listener != null) {
            listener.onFilterConfirm(filter);
        }
    }

    public void confirm() {
        try {
            // Fields are written one by one. If a later builder throws, the earlier fields keep
            // their new values, the popup stays open and the listener is not called.
            filter.moneyness = getPriceTypeIndex();
            filter.leverage_ratio = buildGearingFilter();
            filter.premium = buildPremiumFilter();
            filter.outstanding_ratio = buildOutstandingRatioFilter();
            filter.strike_price = buildPriceFilter();
            filter.exchange_ratio = buildConversionRatioFilter();
            filter.call_price = buildCallPriceFilter();
            filter.implied_volatility = buildImpliedVolatilityFilter();

            // Dismissal comes before the notification, by which point every field of the bean has
            // been rebuilt.
            dismiss();

            if (listener != null){
                listener.onFilterConfirm(filter);
            }
        } catch (Exception e) {
            YXLog.e("MultiFilterPop", e);
        }
    }

    private void applyFilterToViews() {
        // Text inputs are filled by dividing by 10000, the inverse of the build scaling, while
        // grids are matched on their low value.
        fillCallPriceInputs(filter.call_price);
        fillConversionRatioInputs(filter.exchange_ratio);
        fillImpliedVolatilityInputs(filter.implied_volatility);

        selectGearing(filter.leverage_ratio);
        selectPriceType(filter.moneyness);
        selectOutstandingRatio(filter.outstanding_ratio);
        selectPremium(filter.premium);
        fillPriceInputs(filter.strike_price);
    }

    /**
     * 获取价内外选择项
     */
    private int getPriceTypeIndex() {
        FilterGridAdapter priceAdapter = (FilterGridAdapter) priceTypeGrid.getAdapter();
        return priceAdapter.getSelectedPosition();
    }

    /**
     * 填入收回价
     */
    private void fillCallPriceInputs(WarrantRequest.FilterBean.ConditionBean condition) {
        if (condition == null) {
            callPriceLowInput.setText("");
            callPriceUpInput.setText("");
        } else {
            // Floating-point division, so a low of 85000 shows as "8.5" and 10000 shows as "1.0".
            callPriceLowInput.setText(String.valueOf(condition.low * 1.0 / 10000));
            callPriceUpInput.setText(String.valueOf(condition.up * 1.0 / 10000));
        }
    }

    /**
     * 填写行使价
     */
    private void fillPriceInputs(WarrantRequest.FilterBean.ConditionBean condition) {
        if (condition == null) {
            priceLowInput.setText("");
            priceUpInput.setText("");
        } else {
            // Same scaling as the other inputs; a strike low of 11300 shows as "1.13".
            priceLowInput.setText(String.valueOf(condition.low * 1.0 / 10000));
            priceUpInput.setText(String.valueOf(condition.up * 1.0 / 10000));
        }
    }

    /**
     * 填入换股比率
     */
    private void fillConversionRatioInputs(WarrantRequest.FilterBean.ConditionBean condition) {
        if (condition == null) {
            conversionRatioLowInput.setText("");
            conversionRatioUpInput.setText("");
        } else {
            // A null condition empties both fields, which buildConversionRatioFilter reads back as
            // no condition.
            conversionRatioLowInput.setText(String.valueOf(condition.low * 1.0 / 10000));
            conversionRatioUpInput.setText(String.valueOf(condition.up * 1.0 / 10000));
        }
    }

    /**
     * 填入隐含波动率
     */
    private void fillImpliedVolatilityInputs(WarrantRequest.FilterBean.ConditionBean condition) {
        if (condition == null) {
            impliedVolatilityLowInput.setText("");
            impliedVolatilityUpInput.setText("");
        } else {
            // A low of 125000 shows as "12.5"; confirm multiplies it back to 125000.
            impliedVolatilityLowInput.setText(String.valueOf(condition.low * 1.0 / 10000));
            impliedVolatilityUpInput.setText(String.valueOf(condition.up * 1.0 / 10000));
        }
    }

    private void selectGearing(WarrantRequest.FilterBean.ConditionBean condition) {
        FilterGridAdapter gearingAdapter = (FilterGridAdapter) gearingGrid.getAdapter();

        if (condition == null) {
            gearingAdapter.setSelectedPosition(0);
        } else {
            // Matches only on low, against the lows buildGearingFilter produces, so a bean from
            // confirm round-trips to the same position. For example, position 3 builds (50000,
            // 100000), and its low of 50000 selects 3 again. A low outside the four cases leaves
            // the current selection unchanged.
            switch ((int) condition.low) {
                case 0:
                    gearingAdapter.setSelectedPosition(1);
                    break;
                case 10000:
                    gearingAdapter.setSelectedPosition(2);
                    break;
                case 50000:
                    gearingAdapter.setSelectedPosition(3);
                    break;
                case 100000:
                    gearingAdapter.setSelectedPosition(4);
                    break;
            }
        }
    }

    private void selectPremium(WarrantRequest.FilterBean.ConditionBean condition) {
        FilterGridAdapter premiumAdapter = (FilterGridAdapter) premiumGrid.getAdapter();

        if (condition == null) {
            premiumAdapter.setSelectedPosition(0);
        } else {
            // Same round trip as the gearing grid, with lows 0, 300, 600 and 900 for positions 1
            // to 4; a low of 600 selects position 3.
            switch ((int) condition.low) {
                case 0:
                    premiumAdapter.setSelectedPosition(1);
                    break;
                case 300:
                    premiumAdapter.setSelectedPosition(2);
                    break;
                case 600:
                    premiumAdapter.setSelectedPosition(3);
                    break;
                case 900:
                    premiumAdapter.setSelectedPosition(4);
                    break;
            }
        }
    }

    private void selectOutstandingRatio(WarrantRequest.FilterBean.ConditionBean condition) {
        FilterGridAdapter adapter = (FilterGridAdapter) outstandingRatioGrid.getAdapter();

        if (condition == null) {
            adapter.setSelectedPosition(0);
        } else {
            // Lows 0, 300000, 500000 and 700000 mirror buildOutstandingRatioFilter; any other low
            // keeps the present selection.
            switch ((int) condition.low) {
                case 0:
                    adapter.setSelectedPosition(1);
                    break;
                case 300000:
                    adapter.setSelectedPosition(2);
                    break;
                case 500000:
                    adapter.setSelectedPosition(3);
                    break;
                case 700000:
                    adapter.setSelectedPosition(4);
                    break;

            }
        }
    }

    /**
     * 构建行使价过滤条件
     */
    private WarrantRequest.FilterBean.ConditionBean buildPriceFilter() {
        // Both bounds are needed; with only one filled in, the range is dropped and null is
        // returned.
        if (TextUtils.isEmpty(priceLowInput.getText().toString()) || TextUtils.isEmpty(priceUpInput.getText().toString())) {
            return null;
        }

        // Values go to the request as longs scaled by 10000, and Math.round() takes the nearest
        // unit, so "1.13" becomes 11300 and "1.23456" 12346. Equal bounds pass; only low above up
        // is rejected, with a toast and an exception.
        Double lowPrice = Double.valueOf(priceLowInput.getText().toString()) * 10000;
        Double upPrice = Double.valueOf(priceUpInput.getText().toString()) * 10000;

        if (lowPrice > upPrice) {
            String text = context.getString(R.string.warrants_strike_invalid);
            Tip.showToastText(text);
            throw new IllegalArgumentException(text);
        }
        return new WarrantRequest.FilterBean.ConditionBean(Math.round(lowPrice), Math.round(upPrice));
    }

    /**
     * 构建换股比率过滤条件
     */
    private WarrantRequest.FilterBean.ConditionBean buildConversionRatioFilter() {
        // Text that is not a number makes Double.valueOf throw NumberFormatException, which
        // confirm catches without showing a toast.
        if (TextUtils.isEmpty(conversionRatioLowInput.getText().toString()) || TextUtils.isEmpty(conversionRatioUpInput.getText().toString())) {
            return null;
        }
        Double lowPrice = Double.valueOf(conversionRatioLowInput.getText().toString()) * 10000;
        Double upPrice = Double.valueOf(conversionRatioUpInput.getText().toString()) * 10000;
        // For example, low "5" and up "2" give 50000 > 20000, so the toast shows, confirm stops
        // and the popup stays open.
        if (lowPrice > upPrice) {
            String text = context.getString(R.string.warrants_conversionRatio_invalid);
            Tip.showToastText(text);
            throw new IllegalArgumentException(text);
        }
        return new WarrantRequest.FilterBean.ConditionBean(Math.round(lowPrice), Math.round(upPrice));
    }

    /**
     * 构建收回价过滤条件
     */
    private WarrantRequest.FilterBean.ConditionBean buildCallPriceFilter() {
        if (TextUtils.isEmpty(callPriceLowInput.getText().toString()) || TextUtils.isEmpty(callPriceUpInput.getText().toString())) {
            return null;
        }
        // Scaled the same way fillCallPriceInputs reverses it: "8.5" becomes 85000 and shows again
        // as "8.5".
        Double lowPrice = Double.valueOf(callPriceLowInput.getText().toString()) * 10000;
        Double upPrice = Double.valueOf(callPriceUpInput.getText().toString()) * 10000;
        if (lowPrice > upPrice) {
            String text = context.getString(R.string.warrants_search_invalid_calllevel);
            Tip.showToastText(text);
            throw new IllegalArgumentException(text);
        }
        return new WarrantRequest.FilterBean.ConditionBean(Math.round(lowPrice), Math.round(upPrice));
    }

    /**
     * 构建隐含波动率过滤条件
     */
    private WarrantRequest.FilterBean.ConditionBean buildImpliedVolatilityFilter() {
        if (TextUtils.isEmpty(impliedVolatilityLowInput.getText().toString()) || TextUtils.isEmpty(impliedVolatilityUpInput.getText().toString())) {
            return null;
        }
        // Entering "12.5" and "30" gives the condition (125000, 300000).
        Double lowPrice = Double.valueOf(impliedVolatilityLowInput.getText().toString()) * 10000;
        Double upPrice = Double.valueOf(impliedVolatilityUpInput.getText().toString()) * 10000;
        if (lowPrice > upPrice) {
            String text = context.getString(R.string.warrants_search_invalid_iv);
            Tip.showToastText(text);
            throw new IllegalArgumentException(text);
        }
        return new WarrantRequest.FilterBean.ConditionBean(Math.round(lowPrice), Math.round(upPrice));
    }

    /**
     * 构建杠杆比率过滤条件
     */
    private WarrantRequest.FilterBean.ConditionBean buildGearingFilter() {
        // Position 0, or any position outside 1 to 4, falls through to the null return, meaning no
        // gearing condition.
        int selectedPosition = ((FilterGridAdapter) gearingGrid.getAdapter()).getSelectedPosition();
        switch (selectedPosition) {

            case 1:
                return new WarrantRequest.FilterBean.ConditionBean(0, 10000);
            case 2:
                return new WarrantRequest.FilterBean.ConditionBean(10000, 50000);
            case 3:
                return new WarrantRequest.FilterBean.ConditionBean(50000, 100000);
            case 4:
                // The top band carries 0 as its up value. selectGearing reads only low, so the
                // band still maps back to position 4.
                return new WarrantRequest.FilterBean.ConditionBean(100000, 0);
        }

        return null;
    }

    /**
     * 构建溢价比率过滤条件
     */
    private WarrantRequest.FilterBean.ConditionBean buildPremiumFilter() {
        int selectedPosition = ((FilterGridAdapter) premiumGrid.getAdapter()).getSelectedPosition();

        // Bands are adjacent: each up value is the next band's low, and the last band's up is 0,
        // as with gearing.
        switch (selectedPosition) {
            case 1:
                return new WarrantRequest.FilterBean.ConditionBean(0, 300);
            case 2:
                return new WarrantRequest.FilterBean.ConditionBean(300, 600);
            case 3:
                return new WarrantRequest.FilterBean.ConditionBean(600, 900);
            case 4:
                return new WarrantRequest.FilterBean.ConditionBean(900, 0);
        }

        return null;
    }

    /**
     * 构建街货比过滤条件
     */
    private WarrantRequest.FilterBean.ConditionBean buildOutstandingRatioFilter() {
        int selectedPosition = ((FilterGridAdapter) outstandingRatioGrid.getAdapter()).getSelectedPosition();

        // Position 2 builds (300000, 500000), and selectOutstandingRatio maps a low of 300000 back
        // to position 2.
        switch (selectedPosition) {

            case 1:
                return new WarrantRequest.FilterBean.ConditionBean(0, 300000);
            case 2:
                return new WarrantRequest.FilterBean.ConditionBean(300000, 500000);
            case 3:
                return new WarrantRequest.FilterBean.ConditionBean(500000, 700000);
            case 4:
                return new WarrantRequest.FilterBean.ConditionBean(700000, 0);
        }

        return null;
    }

    /**
     * Supplied by subclasses and registered as the dismiss listener in the constructor, so it runs
     * on outside-touch dismissal and on the dismiss in confirm.
     */
    @Override
    public abstract void onDismiss();

    public interface OnFilterConfirmListener {
        /**
         * Receives the popup's own bean, the same object passed to show, after its fields have
         * been rewritten.
         */
        void onFilterConfirm(WarrantRequest.FilterBean filter);
    }

    /**
     * Field initializers run before the constructor body, so this is already set when initViews
     * attaches it to the buttons.
     */
    private View.OnClickListener clickListener = this::onClick;

}
