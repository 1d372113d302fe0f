/*
 * Shows a full-width popup for choosing a date filter, either by tapping one of a grid of quick
 * items or by setting a start and end date with a wheel picker. The nested Builder collects
 * styling and limits, and the two-argument constructor applies them through the public setters;
 * callers then usually call applySelection to restore a previous choice. Taps on quick items and
 * on the two range fields all go to onRangeFieldClick, which sets the shared quickSelectMode flag
 * and chooses which field the picker edits. On confirm, confirmSelection either reports the
 * selected quick item or checks the two dates and the day limit, reports the range and dismisses.
 */
package com.fentalor.stock.module.trade.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.LimitDatePickView;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.UIUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DateFilterPopup extends PopupWindow {
    private Context context;
    private View contentView;
    private View outerContainer;
    private TextView quickNameView;
    private GridLayout quickSelectGrid;
    /**
     * True while the quick grid decides the result and false while the date picker is shown.
     * setPickerMode is the only writer, and confirmSelection branches on it. It stays true even
     * when no quick item is selected, so confirming then reports index -1 with a null name and
     * null dates.
     */
    private boolean quickSelectMode = true;
    /**
     * The range field the picker is editing: 0 for start, 1 for end. applySelection re-clicks this
     * field after filling both dates, and the reversed-range tip reads it.
     */
    private int activeRangeIndex = 0;
    private Date defaultStartDate;
    private Date defaultEndDate;
    /**
     * When set, applySelection keeps the default end date in the end field for a quick item, as
     * long as that date does not lie past the picker maximum.
     */
    private boolean keepEndDate;
    /**
     * Largest allowed span in days. Zero or less turns the span check in confirmSelection off, and
     * the Builder starts it at -1.
     */
    private long maxRangeDays;
    /**
     * When set, a missing date on confirm moves to that field and marks it with the error style
     * instead of showing a toast.
     */
    private boolean autoSwitchEnabled;
    /**
     * When set, the toast for a reversed range depends on which field is being edited.
     */
    private boolean directionalTip;
    private TextView diyNameView;
    private TextView tipsView;
    private TextView rangeFromView;
    private TextView rangeToView;
    private View datePickerLayout;
    private View dividerTop;
    private View dividerBottom;
    private LimitDatePickView datePicker;
    private Button cancelButton;
    private Button confirmButton;
    /**
     * The normal and selected colors come from the ColorStateList given to setTextStyle. The three
     * backgrounds are the parts of its StateListDrawable, and getStateBackground loads resource
     * drawables in place of any that are null.
     */
    private int normalTextColor;
    protected int selectedTextColor;
    private Drawable unselectedBackground;
    private Drawable activeBackground;
    private Drawable selectedBackground;
    private String defaultLabel;
    /**
     * One listener serves both range fields and every quick item, so onRangeFieldClick tells them
     * apart by view identity and id.
     */
    private View.OnClickListener tabClickListener = this::onRangeFieldClick;

    public DateFilterPopup(Context context) {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_date_filter, null);
        ViewGroup fragmentContainer = contentView.findViewById(R.id.fragment_container);
        // A full-size dimmed view is added at index 0, so it is drawn behind the container's other
        // children; a tap on any part of it they do not cover dismisses the popup.
        View backgroundView = new View(context);
        backgroundView.setBackgroundResource(R.color.half_transparent_dark);
        backgroundView.setOnClickListener(this::onBackgroundClick);
        fragmentContainer.addView(backgroundView, 0
                , new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        outerContainer = contentView.findViewById(R.id.container);
        quickNameView = contentView.findViewById(R.id.quick_name);
        quickSelectGrid = contentView.findViewById(R.id.quick_select);
        diyNameView = contentView.findViewById(R.id.diy_name);
        tipsView = contentView.findViewById(R.id.tips_name);
        datePickerLayout = contentView.findViewById(R.id.layout_date_picker);
        dividerTop = contentView.findViewById(R.id.view_divider_t);
        dividerBottom = contentView.findViewById(R.id.view_divider_b);
        datePicker = contentView.findViewById(R.id.wheelview);
        cancelButton = contentView.findViewById(R.id.btn_cancel);
        confirmButton = contentView.findViewById(R.id.btn_confirm);
        rangeFromView = contentView.findViewById(R.id.range_from);

        rangeFromView.setOnClickListener(tabClickListener);
        rangeToView = contentView.findViewById(R.id.range_to);

        rangeToView.setOnClickListener(tabClickListener);
        setContentView(contentView);
        initPopup();
    }

    private void onBackgroundClick(View view) {
        dismiss();
    }

    /**
     * Unlike Builder.setTitle, color here is an already resolved color int, not a resource id, and
     * setTextSize reads size in sp.
     */
    public void setTitle(String titleParam, int color, float size, boolean bold) {
        quickNameView.setText(titleParam);
        quickNameView.setTextColor(color);
        quickNameView.setTextSize(size);
        Typeface typeface;
        if (bold) {
            typeface = Typeface.defaultFromStyle(Typeface.BOLD);
        } else {
            typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
        }
        quickNameView.setTypeface(typeface);
    }

    /**
     * Appends one single-line cell per item, placing item index at row index / column and column
     * index % column. With column 4, item 5 lands in row 1, column 1 and gets both the 16 dp left
     * margin and the 16 dp top margin. Each element of items is cast to String, and background is
     * a drawable resource id loaded once for each cell.
     */
    public void setQuickItems(int column, List items, ColorStateList color, float size, int background) {
        quickSelectGrid.requestLayout();
        quickSelectGrid.setColumnCount(column);
        for (int index = 0; index < items.size(); ++index) {
            String item = (String)items.get(index);
            AppCompatTextView textView = new AppCompatTextView(context);
            GridLayout.Spec rowSpec = GridLayout.spec(index / column, 1.0F);
            GridLayout.Spec colSpec = GridLayout.spec(index % column, 1.0F);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, colSpec);
            params.height = UIUtil.dip2px(32.0F);
            params.width = 0;
            // FILL_HORIZONTAL together with width 0 and the column weight of 1.0 gives each item an
            // equal share of the row.
            params.setGravity(Gravity.FILL_HORIZONTAL);
            // Only cells outside the first column get the left gap, so each row starts flush with
            // the grid edge.
            if (index % column != 0) {
                params.leftMargin = UIUtil.dip2px(16.0F);
            }

            // Only rows after the first get the top gap.
            if (index >= column) {
                params.topMargin = UIUtil.dip2px(16.0F);
            }

            textView.setText(item);
            textView.setTextColor(color);
            textView.setLines(1);
            // The text shrinks uniformly from the given size down to 8 sp, in 1 sp steps, so it
            // stays on one line.
            TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, 8, (int)size, 1, TypedValue.COMPLEX_UNIT_SP);
            textView.setGravity(Gravity.CENTER);
            Drawable backgroundDrawable = ResUtils.getDrawable(this.context, background);
            textView.setBackground(backgroundDrawable);
            quickSelectGrid.addView(textView, params);
        }

        // The listener is attached in a second pass over all children, so cells added by an
        // earlier call are wired as well.
        for (int index = 0; index < quickSelectGrid.getChildCount(); ++index) {
            quickSelectGrid.getChildAt(index).setOnClickListener(tabClickListener);
        }

    }

    /**
     * dividerMode 0 hides both picker dividers and sets the color to 0, which is fully transparent
     * and is also passed to the picker items. Mode 1 shows only the top divider, mode 2 only the
     * bottom one, and any other value, such as the Builder default of 3, shows both. color and
     * size style the picker items, with size cut to an int.
     */
    public void setDividerStyle(ColorStateList color, float size, int dividerMode, int dividerColor) {
        if (dividerMode == 0) {
            dividerTop.setVisibility(View.GONE);
            dividerBottom.setVisibility(View.GONE);
            dividerColor = 0;
        } else if (dividerMode == 1) {
            dividerTop.setVisibility(View.VISIBLE);
            dividerBottom.setVisibility(View.GONE);
        } else if (dividerMode == 2) {
            dividerTop.setVisibility(View.GONE);
            dividerBottom.setVisibility(View.VISIBLE);
        } else {
            dividerTop.setVisibility(View.VISIBLE);
            dividerBottom.setVisibility(View.VISIBLE);
        }

        dividerTop.setBackgroundColor(dividerColor);
        dividerBottom.setBackgroundColor(dividerColor);
        datePicker.setItemStyle(color, (int)size, dividerColor);
    }

    public void setTipsStyle(String tipsText, int textColor, float textSize) {
        this.tipsView.setText(tipsText);
        this.tipsView.setTextColor(textColor);
        this.tipsView.setTextSize(textSize);
    }

    public void setDiyStyle(String diyText, int diyColor, float diySize, boolean useBold) {
        diyNameView.setText(diyText);
        diyNameView.setTextColor(diyColor);
        diyNameView.setTextSize(diySize);
        Typeface typeface;
        if (useBold) {
            typeface = Typeface.defaultFromStyle(Typeface.BOLD);
        } else {
            typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
        }
        diyNameView.setTypeface(typeface);
    }

    /**
     * The cancel button only dismisses the popup; no callback is told about it.
     */
    public void setCancelButton(String cancelText, float cancelSizeParam, int cancelColor, Drawable btnBackground) {
        cancelButton.setText(cancelText);
        cancelButton.setTextSize(cancelSizeParam);
        cancelButton.setTextColor(cancelColor);
        cancelButton.setBackground(btnBackground);
        cancelButton.setOnClickListener(this::onCancelClicked);
    }

    /**
     * The callback is captured by the click lambda, so a later call replaces both the look of the
     * button and its listener.
     */
    public void setConfirmButton(String confirmText, float confirmSizeParam, int confirmColor, Drawable confirmBackground, OnDateFilterListener callback) {
        confirmButton.setText(confirmText);
        confirmButton.setTextSize(confirmSizeParam);
        confirmButton.setTextColor(confirmColor);
        confirmButton.setBackground(confirmBackground);
        confirmButton.setOnClickListener(view -> {
            this.confirmSelection(callback, view);
        });
    }

    /**
     * textColorParam must not be null, because its default color is read. The three drawables are
     * taken by position from splitStateDrawables: 0 for an idle field, 1 for the other field while
     * the picker is open, and 2 for the field being edited, which are the states
     * getStateBackground serves. itemName fills the placeholders start_time_pl and end_time_pl.
     */
    public void setTextStyle(ColorStateList textColorParam, float textSizeParam, StateListDrawable bgDrawable, String itemName) {
        normalTextColor = textColorParam.getDefaultColor();
        selectedTextColor = ResUtils.getSelectedColor(textColorParam);
        rangeFromView.setTextSize(textSizeParam);
        rangeFromView.setTextColor(textColorParam);
        rangeToView.setTextSize(textSizeParam);
        rangeToView.setTextColor(textColorParam);
        Drawable[] drawables = ResUtils.splitStateDrawables(bgDrawable);
        unselectedBackground = drawables[0];
        activeBackground = drawables[1];
        selectedBackground = drawables[2];
        defaultLabel = itemName;
    }

    /**
     * Restores a previous choice and returns this for chaining. A valid index selects that quick
     * item and resets the fields. Otherwise, two non-null dates fill both fields and reopen the
     * picker on activeRangeIndex. Otherwise, everything is cleared. For example, index -1 with
     * both dates set takes the second path, while index 2 in a grid of 8 takes the first and
     * ignores the dates. It reads the picker maximum, so setDateRange must have run first.
     */
    public DateFilterPopup applySelection(int index, Date startDate, Date endDate) {
        if (index >= 0 && index < quickSelectGrid.getChildCount()) {
            this.setQuickSelected(index);
            this.setPickerMode(false);
            // The end field keeps the default end date only when keepEndDate is set and the date
            // is not past the picker maximum. Otherwise it shows the placeholder built from
            // defaultLabel.
            if (keepEndDate) {
                if (defaultEndDate != null && defaultEndDate.getTime() <= datePicker.getMaxDate().getTime()) {
                    rangeToView.setText(DateUtil.formatDateToStr(defaultEndDate, "yyyy-MM-dd"));
                } else {
                    rangeToView.setText(String.format(context.getString(R.string.end_time_pl), defaultLabel));
                }
            } else {
                rangeToView.setText(String.format(context.getString(R.string.end_time_pl), defaultLabel));
            }

            rangeFromView.setText(String.format(context.getString(R.string.start_time_pl), defaultLabel));
        } else if (startDate != null && endDate != null) {
            rangeFromView.setText(DateUtil.formatDateToStr(startDate, "yyyy-MM-dd"));
            rangeToView.setText(DateUtil.formatDateToStr(endDate, "yyyy-MM-dd"));
            // Re-clicking the last active field switches to picker mode and styles that field as
            // selected. Because its text now parses, the wheel moves to that date without the text
            // being rewritten.
            clickRangeField(activeRangeIndex);
        } else {
            // -1 matches no cell, so every quick item is deselected.
            setQuickSelected(-1);
            setPickerMode(false);
            rangeFromView.setText(String.format(context.getString(R.string.start_time_pl), defaultLabel));
            rangeToView.setText(String.format(context.getString(R.string.end_time_pl), defaultLabel));
        }

        return this;
    }

    /**
     * In quick mode it reports the selected item, or -1 and null when none is selected, always
     * with null dates. In picker mode it stops at the first failing check (missing start, missing
     * end, reversed range, span over the limit) and leaves the popup open. Only a range that
     * passes every check is reported, with index -1 and a null name, and then the popup is
     * dismissed.
     */
    private void confirmSelection(OnDateFilterListener callback, View view) {
        boolean useDefaultActiveIndex = true;

        Date startDate;
        Date endDate;
        if (quickSelectMode) {
            startDate = null;
            endDate = null;
            int quickIndex = -1;
            // The stored form is index|text, so "2|T" splits into index 2 and name T.
            String quickName = this.getSelectedQuickItem();
            if (!TextUtils.isEmpty(quickName)) {
                quickIndex = Integer.parseInt(quickName.split("\\|")[0]);
                quickName = quickName.split("\\|")[1];
            }

            // A null callback drops the result, but the popup is still dismissed.
            if (callback != null) {
                callback.onFilterSelected(quickIndex, quickName, startDate, endDate);
            }

            this.dismiss();
        } else {
            startDate = parseDate(rangeFromView);
            endDate = parseDate(rangeToView);
            if (startDate == null) {
                // The click runs first and puts the field into the selected style. showRangeError
                // comes after it, so the click does not overwrite its error border and color.
                if (autoSwitchEnabled) {
                    clickRangeField(0);
                    showRangeError(0);
                } else {
                    Tip.showCopiedToast(R.string.choose_start_date);
                }
            } else if (endDate == null) {
                if (autoSwitchEnabled) {
                    clickRangeField(1);
                    showRangeError(1);
                } else {
                    Tip.showCopiedToast(R.string.choose_end_date);
                }
            } else if (startDate.getTime() - endDate.getTime() > 0L) {
                if (directionalTip) {
                    // When the end field is being edited the toast is tip_end_lt_start; when the
                    // start field is being edited it is tip_start_gt_end.
                    if (activeRangeIndex != 0) {
                        useDefaultActiveIndex = false;
                    }

                    Tip.showCopiedToast(!useDefaultActiveIndex ? R.string.tip_end_lt_start : R.string.tip_start_gt_end);
                } else {
                    Tip.showCopiedToast(R.string.tip_start_gt_end);
                }
            } else {
                long startTime;
                // A limit of zero or less, such as the Builder default of -1, skips the span
                // check.
                if (maxRangeDays > 0L) {
                    // Holds the whole number of days between the dates, rounded to the nearest day. For example,
                    // 2024-01-01 to 2024-12-31 is 365 days, or 31,536,000,000 ms divided by
                    // 86,400,000. Both dates still carry their parsed time of day here, because
                    // the 00:00:00 and 23:59:59 times are applied only after this check.
                    startTime = (endDate.getTime() - startDate.getTime() + 43200000L) / 86400000L;
                    // The comparison is strict, so a span equal to the limit passes.
                    if (startTime > maxRangeDays) {
                        StringBuilder splitPeriod =new StringBuilder();
                        // The limit is shown in whole 365-day years when it is at least one year,
                        // and in days otherwise. For example, 730 gives years 2 and the year form
                        // with 2, and 90 gives years 0 and the day form with 90. 400 gives years 1
                        // and the year form with 1, because the remainder is dropped.
                        long oneYear = 365L;
                        long years = maxRangeDays / oneYear;
                        if (years > 0L) {
                            splitPeriod.append(String.format(context.getString(R.string.prefix_year), years));
                        } else if (maxRangeDays > 0L)
                        {
                            splitPeriod.append(String.format(context.getString(R.string.prefix_day),maxRangeDays));
                        }
                        Tip.showToastText(String.format(context.getString(R.string.tip_date_range_over_pl), splitPeriod.toString()));
                        // Returning here leaves the popup open and both fields unchanged.
                        return;
                    }
                }

                // The dates are widened to whole days, the start to 00:00:00 and the end to
                // 23:59:59, using the deprecated Date setters, which work in the default time
                // zone.
                startDate.setHours(0);
                startDate.setMinutes(0);
                startDate.setSeconds(0);
                endDate.setHours(23);
                endDate.setMinutes(59);
                endDate.setSeconds(59);
                if (callback != null) {
                    callback.onFilterSelected(-1, null, startDate, endDate);
                }

                this.dismiss();
            }
        }

    }

    /**
     * Index 0 marks the start field and any other value marks the end field. The error style stays
     * until a later click or setPickerMode replaces that field's background and color.
     */
    private void showRangeError(int index) {
        if (index == 0) {
            rangeFromView.setBackground(ResUtils.getDrawable(this.context, R.drawable.shape_border_date_error));
            rangeFromView.setTextColor(ResUtils.getColor(context, R.color.textColorWarring));
        } else {
            rangeToView.setBackground(ResUtils.getDrawable(this.context, R.drawable.shape_border_date_error));
            rangeToView.setTextColor(ResUtils.getColor(context, R.color.textColorWarring));
        }

    }

    // Returns "index|text" of the selected quick item, or null if none is selected.
    public String getSelectedQuickItem() {
        // The first selected child is returned, and every child must be a TextView because of the
        // cast.
        for (int index = 0; index < quickSelectGrid.getChildCount(); ++index) {
            TextView child = (TextView)quickSelectGrid.getChildAt(index);
            if (child.isSelected()) {
                return index + "|" + child.getText();
            }
        }

        return null;
    }

    /**
     * Both strings are parsed as yyyyMMdd into the picker's minimum and maximum, and the flag is
     * passed to the picker's setCyclic.
     */
    public void setDateRangeText(String startDate, String endDate, boolean autoSwitch) {
        datePicker.setMinAndMaxDate(DateUtil.generateDate(startDate, "yyyyMMdd"), DateUtil.generateDate(endDate, "yyyyMMdd"));
        datePicker.setCyclic(autoSwitch);
    }

    /**
     * Same as setDateRangeText but takes Date bounds. These bounds are what applySelection and
     * onRangeFieldClick compare the default dates against.
     */
    public void setDateRange(Date startDate, Date endDate, boolean autoSwitch) {
        datePicker.setMinAndMaxDate(startDate, endDate);
        datePicker.setCyclic(autoSwitch);
    }

    /**
     * The values are only stored here. onRangeFieldClick uses the start and end as the first wheel
     * positions for a field that holds no date, and applySelection uses the end when forceEndDate
     * is set.
     */
    public void setDateDefaults(Date startDate, Date endDate, boolean forceEndDate) {
        defaultStartDate = startDate;
        defaultEndDate = endDate;
        keepEndDate = forceEndDate;
    }

    /**
     * Zero or less turns the span check in confirmSelection off.
     */
    public void setMaxRangeDays(long days) {
        maxRangeDays = days;
    }

    public void setAutoSwitch(boolean enabled) {
        autoSwitchEnabled = enabled;
    }

    public void setUseDirectionalTip(boolean useDirection) {
        directionalTip = useDirection;
    }

    /**
     * Installed by initPopup as the touch interceptor. Returning false lets every other touch
     * reach the popup in the usual way.
     */
    private boolean onTouchOutside(View view, MotionEvent motionEvent) {
        // A touch outside the window dismisses the popup and is consumed.
        if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
            this.dismiss();
            return true;
        } else {
            return false;
        }
    }

    private void onCancelClicked(View view) {
        this.dismiss();
    }

    /**
     * Goes through performClick, so the same onRangeFieldClick logic runs as for a real tap,
     * including the switch to picker mode. 0 means the start field and anything else means the end
     * field.
     */
    private void clickRangeField(int index) {
        if (index == 0) {
            rangeFromView.performClick();
        } else {
            rangeToView.performClick();
        }

    }

    /**
     * Selects only the cell at index and clears the rest, so an index outside the grid, such as
     * -1, clears them all.
     */
    private void setQuickSelected(int index) {
        for (int i = 0; i < quickSelectGrid.getChildCount(); ++i) {
            View child = quickSelectGrid.getChildAt(i);
            if (i != index) {
                child.setSelected(false);
            } else {
                child.setSelected(true);
            }
        }

    }

    /**
     * The only method that changes quickSelectMode. Showing the picker gives both fields the state
     * 1 background and leaves their text colors for the caller to set. Hiding it resets both
     * fields to state 0 and the normal color.
     */
    private void setPickerMode(boolean showPicker) {
        if (showPicker) {
            this.quickSelectMode = false;
            rangeFromView.setBackground(getStateBackground(1));
            rangeToView.setBackground(getStateBackground(1));
            datePickerLayout.setVisibility(View.VISIBLE);
        } else {
            this.quickSelectMode = true;
            rangeFromView.setBackground(getStateBackground(0));
            rangeFromView.setTextColor(normalTextColor);
            rangeToView.setBackground(getStateBackground(0));
            rangeToView.setTextColor(normalTextColor);
            datePickerLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Handles taps on quick items and on both range fields. The loop selects the tapped cell and
     * deselects every other one, so a tap on a range field, which is not in the grid, clears all
     * quick items.
     */
    private void onRangeFieldClick(View view) {
        for (int index = 0; index < quickSelectGrid.getChildCount(); ++index) {
            View child = quickSelectGrid.getChildAt(index);
            if (child != view) {
                child.setSelected(false);
            } else {
                child.setSelected(true);
            }
        }

        if (view.getId() == R.id.range_from) {
            activeRangeIndex = 0;
            this.setPickerMode(true);
            rangeFromView.setTextColor(selectedTextColor);
            rangeFromView.setBackground(getStateBackground(2));
            rangeToView.setBackground(getStateBackground(1));
            rangeToView.setTextColor(normalTextColor);
            datePicker.setOnDateChangedListener(this::updateFromText);
            datePickerLayout.setVisibility(View.VISIBLE);
            // Placeholder text does not parse as yyyy-MM-dd, so a field that still shows it falls
            // through to the default date or today. A field that already holds a date keeps it,
            // and the method returns before rewriting the text.
            Date parsedDate = DateUtil.generateDate(rangeFromView.getText().toString(), "yyyy-MM-dd");
            if (parsedDate != null) {
                datePicker.setCurrentDate(parsedDate);
                return;
            } else if (defaultStartDate != null && defaultStartDate.getTime() >= datePicker.getMinDate().getTime()) {
                datePicker.setCurrentDate(defaultStartDate);
            } else {
                datePicker.setNowDate();
            }

            // The wheel's date is written back, so the field no longer shows its placeholder once
            // it is being edited.
            rangeFromView.setText(datePicker.getCurrentDateString());
        } else if (view.getId() == R.id.range_to) {
            activeRangeIndex = 1;
            this.setPickerMode(true);
            rangeToView.setBackground(getStateBackground(2));
            rangeToView.setTextColor(selectedTextColor);
            rangeFromView.setBackground(getStateBackground(1));
            rangeFromView.setTextColor(normalTextColor);
            // From here on, each wheel change rewrites the end field through updateToText.
            datePicker.setOnDateChangedListener(this::updateToText);
            Date parsedDate = DateUtil.generateDate(rangeToView.getText().toString(), "yyyy-MM-dd");
            if (parsedDate != null) {
                datePicker.setCurrentDate(parsedDate);
                return;
            } else if (defaultEndDate != null && defaultEndDate.getTime() <= datePicker.getMaxDate().getTime()) {
                datePicker.setCurrentDate(defaultEndDate);
            } else {
                datePicker.setNowDate();
            }

            rangeToView.setText(datePicker.getCurrentDateString());
        } else {
            this.setPickerMode(false);
        }

    }

    /**
     * The year, month and day arguments are not read; the field shows the picker's own date
     * string. parseDate and onRangeFieldClick later parse that string as yyyy-MM-dd, so its format
     * has to match.
     */
    private void updateFromText(int year, int month, int day) {
        rangeFromView.setText(datePicker.getCurrentDateString());
    }

    private void updateToText(int year, int month, int day) {
        rangeToView.setText(datePicker.getCurrentDateString());
    }

    /**
     * Maps 0, 1 and 2 to the idle, open and edited backgrounds from setTextStyle, and falls back
     * to the matching resource drawable when that part is null. Any other state gives null.
     */
    private Drawable getStateBackground(int state) {
        if (state == 0) {
            return unselectedBackground != null ? unselectedBackground : ResUtils.getDrawable(getContentView().getContext(), R.drawable.shape_border_date_filter_un);
        } else if (state == 1) {
            return activeBackground != null ? activeBackground : ResUtils.getDrawable(getContentView().getContext(), R.drawable.shape_border_date_filter_on);
        } else if (state == 2) {
            return selectedBackground != null ? selectedBackground : ResUtils.getDrawable(getContentView().getContext(), R.drawable.shape_border_date_filter_selected);
        } else {
            return null;
        }
    }

    /**
     * Returns null for a null view or empty text. Otherwise it returns DateUtil's parse of the
     * text as yyyy-MM-dd, and confirmSelection treats a null result as a missing date.
     */
    private Date parseDate(TextView textView) {
        if (textView == null) {
            return null;
        }

        String text = textView.getText().toString();
        Date date = null;
        if (!TextUtils.isEmpty(text)) {
            date = DateUtil.generateDate(text, "yyyy-MM-dd");
        }

        return date;
    }

    /**
     * The popup is full width and as tall as its content. Outside touches are delivered and,
     * through the interceptor, dismiss it, and focusable lets the window take focus. The window
     * background is the same dim color as the backdrop view.
     */
    private void initPopup() {
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.half_transparent_dark)));
        this.setFocusable(true);
        this.setTouchInterceptor(this::onTouchOutside);
    }

    /**
     * Called on confirm, either with a quick item's index and name and null dates, or with -1,
     * null and the start and end widened to whole days.
     */
    public interface OnDateFilterListener {
        void onFilterSelected(int index, String name, Date startDate, Date endDate);
    }

    /**
     * Collects settings, with defaults set in its constructor. build() passes this builder to the
     * two-argument constructor, which reads each field through the static accessors below. Color
     * and drawable arguments to its setters are resource ids resolved at call time, except
     * setPickerStyle's dividerColor, which is stored as a color int.
     */
    public static class Builder {
        private Context context;
        private Drawable background;
        private String title;
        private float titleSize;
        private int titleColor;
        private int columnCount;
        private List items;
        private ColorStateList itemColor;
        private float itemSize;
        private int itemBackground;
        private String diyText;
        private float diySize;
        private int diyColor;
        private boolean diyBold;
        private boolean cyclic;
        private String tipText;
        private float tipSize;
        private int tipColor;
        private Date minDate;
        private Date maxDate;
        private Date defaultStartDate;
        private Date defaultEndDate;
        private boolean keepEndDate;
        private long maxRangeDays;
        private boolean autoSwitch;
        private boolean directionalTip;
        private boolean titleBold;
        private float textSize;
        private ColorStateList textColor;
        private float pickerTextSize;
        private ColorStateList pickerTextColor;
        private StateListDrawable pickerBackground;
        private String cancelText;
        private float cancelSize;
        private int cancelColor;
        private Drawable cancelBackground;
        private String confirmText;
        private float confirmSize;
        private int confirmColor;
        private Drawable confirmBackground;
        private int dividerMode;
        private int dividerColor;
        private OnDateFilterListener listener;
        private String defaultLabel;

        /**
         * maxRangeDays starts at -1, so no span limit applies unless setMaxRange is called. The
         * default picker background is cast to StateListDrawable because setTextStyle splits it
         * into its states.
         */
        public Builder(Context context) {
            maxRangeDays = -1L;
            autoSwitch = false;
            this.context = context;
            background = ResUtils.getDrawable(context, R.color.white);
            title = context.getString(R.string.filter);
            titleSize = 16.0F;
            titleColor = ResUtils.getColor(this.context, R.color.informationTextColor);
            columnCount = 4;
            items = Arrays.asList(this.context.getResources().getStringArray(R.array.type_filter));
            itemColor = ResUtils.getColorStateList(this.context, R.color.selector_textcolor_inverse_feedback);
            itemBackground = R.drawable.selector_bg_range_filter;
            itemSize = 14.0F;
            diyText = this.context.getString(R.string.diy);
            diySize = 16.0F;
            diyColor = ResUtils.getColor(this.context, R.color.informationTextColor);
            tipText = "";
            pickerBackground = (StateListDrawable) ResUtils.getDrawable(this.context, R.drawable.selector_bg_pick_filter);
            pickerTextSize = 14.0F;
            pickerTextColor = ContextCompat.getColorStateList(this.context, R.color.selector_textcolor_pickview);
            textColor = ContextCompat.getColorStateList(this.context, R.color.selector_textcolor_date_filter);
            textSize = 14.0F;
            dividerMode = 3;
            dividerColor = Color.parseColor("#109FB0CA");
            cancelText = this.context.getString(R.string.cancel);
            cancelSize = 16.0F;
            cancelColor = ResUtils.getColor(this.context, R.color.informationTextColor);
            cancelBackground = ResUtils.getDrawable(this.context, R.drawable.shape_border_btn_un);
            confirmText = this.context.getString(R.string.confirm);
            confirmSize = 16.0F;
            confirmColor = ResUtils.getColor(this.context, R.color.white);
            confirmBackground = ResUtils.getDrawable(this.context, R.drawable.shape_bg_order_confirm);
            defaultLabel = context.getString(R.string.date);
            keepEndDate = false;
            directionalTip = false;
        }

        public Builder setBackground(int drawableRes) {
            background = ResUtils.getDrawable(context, drawableRes);
            return this;
        }

        public Builder setTitle(String title, float size, int color, boolean bold) {
            this.title = title;
            this.titleSize = size;
            this.titleColor = ResUtils.getColor(context, color);
            this.titleBold = bold;
            return this;
        }

        public Builder setItems(int columns, List items) {
            this.columnCount = columns;
            this.items = items;
            return this;
        }

        public Builder setItemStyle(int textColor, float textSize, int drawableRes) {
            this.itemColor = ResUtils.getColorStateList(context, textColor);
            this.itemSize = textSize;
            this.itemBackground = drawableRes;
            return this;
        }

        public Builder setDiy(String text, float size, int color, boolean bold) {
            this.diyText = text;
            this.diySize = size;
            this.diyColor = ResUtils.getColor(context, color);
            this.diyBold = bold;
            return this;
        }

        public Builder setDateRange(Date minDate, Date maxDate) {
            this.minDate = minDate;
            this.maxDate = maxDate;
            return this;
        }

        /**
         * Converted with TimeUnit.toDays, which truncates: 36 hours gives 1 day, and anything
         * under a day gives 0, which turns the limit off.
         */
        public Builder setMaxRange(long amount, TimeUnit unit) {
            this.maxRangeDays = unit.toDays(amount);
            return this;
        }

        public Builder setAutoSwitch(boolean enabled) {
            this.autoSwitch = enabled;
            return this;
        }

        public Builder setDirectionalTip(boolean directional) {
            this.directionalTip = directional;
            return this;
        }

        public Builder setTip(String text, float size, int color) {
            this.tipText = text;
            this.tipSize = size;
            this.tipColor = ResUtils.getColor(context, color);
            return this;
        }

        /**
         * pickTextColor is a color resource id, but dividerColor is stored as given, so it must
         * already be a color int.
         */
        public Builder setPickerStyle(float pickTextSize, int pickTextColor, int dividerMode, int dividerColor) {
            this.pickerTextColor = ResUtils.getColorStateList(context, pickTextColor);
            this.pickerTextSize = pickTextSize;
            this.dividerMode = dividerMode;
            this.dividerColor = dividerColor;
            return this;
        }

        public Builder setDefaultLabel(String labelText) {
            this.defaultLabel = labelText;
            return this;
        }

        /**
         * backgroundRes must name a state-list drawable, since it is cast to StateListDrawable.
         * The popup splits it into the idle, open and edited field backgrounds.
         */
        public Builder setTextStyle(float textSize, int dividerTextColor, int backgroundRes) {
            this.textSize = textSize;
            this.textColor = ResUtils.getColorStateList(context, dividerTextColor);
            this.pickerBackground = (StateListDrawable) ResUtils.getDrawable(context, backgroundRes);
            return this;
        }

        public Builder setCancelButton(String label, float textSize, int textColor, int backgroundRes) {
            this.cancelText = label;
            this.cancelSize = textSize;
            this.cancelColor = ResUtils.getColor(context, textColor);
            this.cancelBackground = ResUtils.getDrawable(context, backgroundRes);
            return this;
        }

        /**
         * listener receives the result on confirm. If it is null, confirm still dismisses the
         * popup.
         */
        public Builder setConfirmButton(String label, float textSize, int textColor, int backgroundRes, OnDateFilterListener listener) {
            this.confirmText = label;
            this.confirmSize = textSize;
            this.confirmColor = ResUtils.getColor(context, textColor);
            this.confirmBackground = ResUtils.getDrawable(context, backgroundRes);
            this.listener = listener;
            return this;
        }

        /**
         * Each call creates a new popup from the builder's current settings.
         */
        public DateFilterPopup build() {
            return new DateFilterPopup(context, this);
        }

        /**
         * These static accessors let the popup's constructor read the Builder's private fields.
         */
        static Drawable getBackground(Builder builder) {
            return builder.background;
        }

        static String getTitle(Builder builder) {
            return builder.title;
        }

        static float getTitleSize(Builder builder) {
            return builder.titleSize;
        }

        static int getTitleColor(Builder builder) {
            return builder.titleColor;
        }

        static List getItems(Builder builder) {
            return builder.items;
        }

        static ColorStateList getItemColor(Builder builder) {
            return builder.itemColor;
        }

        static float getItemSize(Builder builder) {
            return builder.itemSize;
        }

        static String getDiyText(Builder builder) {
            return builder.diyText;
        }

        static float getDiySize(Builder builder) {
            return builder.diySize;
        }

        static int getDiyColor(Builder builder) {
            return builder.diyColor;
        }

        static String getTipText(Builder builder) {
            return builder.tipText;
        }

        static float getTipSize(Builder builder) {
            return builder.tipSize;
        }

        static int getTipColor(Builder builder) {
            return builder.tipColor;
        }

        static Date getDefaultStartDate(Builder builder) {
            return builder.defaultStartDate;
        }

        static Date getDefaultEndDate(Builder builder) {
            return builder.defaultEndDate;
        }

        static boolean getKeepEndDate(Builder builder) {
            return builder.keepEndDate;
        }

        static Date getMinDate(Builder builder) {
            return builder.minDate;
        }

        static Date getMaxDate(Builder builder) {
            return builder.maxDate;
        }

        static long getMaxRangeDays(Builder builder) {
            return builder.maxRangeDays;
        }

        static boolean getAutoSwitch(Builder builder) {
            return builder.autoSwitch;
        }

        static boolean getDirectionalTip(Builder builder) {
            return builder.directionalTip;
        }

        static boolean getTitleBold(Builder builder) {
            return builder.titleBold;
        }

        static int getColumnCount(Builder builder) {
            return builder.columnCount;
        }

        static int getItemBackground(Builder builder) {
            return builder.itemBackground;
        }

        static boolean getDiyBold(Builder builder) {
            return builder.diyBold;
        }

        static boolean getCyclic(Builder builder) {
            return builder.cyclic;
        }

        static float getTextSize(Builder builder) {
            return builder.textSize;
        }

        static ColorStateList getTextColor(Builder builder) {
            return builder.textColor;
        }

        static float getPickerTextSize(Builder builder) {
            return builder.pickerTextSize;
        }

        static ColorStateList getPickerTextColor(Builder builder) {
            return builder.pickerTextColor;
        }

        static StateListDrawable getPickerBackground(Builder builder) {
            return builder.pickerBackground;
        }

        static String getCancelText(Builder builder) {
            return builder.cancelText;
        }

        static float getCancelSize(Builder builder) {
            return builder.cancelSize;
        }

        static int getCancelColor(Builder builder) {
            return builder.cancelColor;
        }

        static Drawable getCancelBackground(Builder builder) {
            return builder.cancelBackground;
        }

        static String getConfirmText(Builder builder) {
            return builder.confirmText;
        }

        static float getConfirmSize(Builder builder) {
            return builder.confirmSize;
        }

        static int getConfirmColor(Builder builder) {
            return builder.confirmColor;
        }

        static Drawable getConfirmBackground(Builder builder) {
            return builder.confirmBackground;
        }

        static int getDividerMode(Builder builder) {
            return builder.dividerMode;
        }

        static int getDividerColor(Builder builder) {
            return builder.dividerColor;
        }

        static OnDateFilterListener getListener(Builder builder) {
            return builder.listener;
        }

        static String getDefaultLabel(Builder builder) {
            return builder.defaultLabel;
        }
    }

    /**
     * Runs the basic constructor first so that every view exists, then applies each Builder
     * setting through the public setters. The two range fields still show their layout text
     * afterwards; callers use applySelection to fill them with a choice or with placeholders.
     */
    public DateFilterPopup(Context context, Builder builder) {
        this(context);
        outerContainer.setBackground(Builder.getBackground(builder));
        this.setTitle(Builder.getTitle(builder), Builder.getTitleColor(builder), Builder.getTitleSize(builder), Builder.getTitleBold(builder));
        this.setQuickItems(Builder.getColumnCount(builder), Builder.getItems(builder), Builder.getItemColor(builder), Builder.getItemSize(builder), Builder.getItemBackground(builder));
        this.setDiyStyle(Builder.getDiyText(builder), Builder.getDiyColor(builder), Builder.getDiySize(builder), Builder.getDiyBold(builder));
        this.setTipsStyle(Builder.getTipText(builder), Builder.getTipColor(builder), Builder.getTipSize(builder));
        this.setDateDefaults(Builder.getDefaultStartDate(builder), Builder.getDefaultEndDate(builder), Builder.getKeepEndDate(builder));
        this.setDateRange(Builder.getMinDate(builder), Builder.getMaxDate(builder), Builder.getCyclic(builder));
        this.setMaxRangeDays(Builder.getMaxRangeDays(builder));
        this.setAutoSwitch(Builder.getAutoSwitch(builder));
        this.setUseDirectionalTip(Builder.getDirectionalTip(builder));
        this.setTextStyle(Builder.getTextColor(builder), Builder.getTextSize(builder), Builder.getPickerBackground(builder), Builder.getDefaultLabel(builder));
        this.setDividerStyle(Builder.getPickerTextColor(builder), Builder.getPickerTextSize(builder), Builder.getDividerMode(builder), Builder.getDividerColor(builder));
        this.setCancelButton(Builder.getCancelText(builder), Builder.getCancelSize(builder), Builder.getCancelColor(builder), Builder.getCancelBackground(builder));
        this.setConfirmButton(Builder.getConfirmText(builder), Builder.getConfirmSize(builder), Builder.getConfirmColor(builder), Builder.getConfirmBackground(builder), Builder.getListener(builder));
    }
}
