/*
 * Holds one Calendar as the chosen date and three wheels showing its year, month and day. A wheel
 * change rebuilds the date from all three wheels. refresh then clamps it between the bounds and
 * narrows each wheel's range so only in-bound dates can be picked. The listener gets the result
 * with months counted from 1. The bounds default to a hundred years either side of creation time,
 * and the setters for bounds, date and wrap-around each end in refresh.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Year, month and day wheels whose choice stays between a minimum and a maximum date. */
public class LimitDatePickView extends LinearLayout {

    public interface OnDateChangedListener {
        void onDateChanged(int year, int month, int day);
    }

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    /**
     * This calendar counts months from 0, while the month wheel and the listener count from 1.
     */
    private final Calendar current = Calendar.getInstance();
    private Date minDate;
    private Date maxDate;
    /**
     * Applied to all three wheels on each refresh; true lets a wheel wrap from its maximum back to
     * its minimum.
     */
    private boolean cyclic = true;
    private OnDateChangedListener listener;

    public LimitDatePickView(Context context) {
        this(context, null);
    }

    public LimitDatePickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearPicker = addPicker(context);
        monthPicker = addPicker(context);
        dayPicker = addPicker(context);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -100);
        minDate = c.getTime();
        c.add(Calendar.YEAR, 200);
        maxDate = c.getTime();
        refresh();
    }

    private NumberPicker addPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        // Blocking descendant focus keeps the wheel's own text field from taking focus.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener((p, oldVal, newVal) -> onWheelChanged());
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    private void onWheelChanged() {
        int day = dayPicker.getValue();
        // Day 1 is set first so the calendar never rolls an overlong day into the next month.
        // Moving from a 31-day month to a 30-day one leaves 31 on the day wheel, which is then cut
        // to 30.
        current.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
        refresh();
        if (listener != null) {
            listener.onDateChanged(current.get(Calendar.YEAR), current.get(Calendar.MONTH) + 1, current.get(Calendar.DAY_OF_MONTH));
        }
    }

    /** Clamps the current date into the bounds and sets each wheel's range from them. */
    private void refresh() {
        if (current.getTime().before(minDate)) current.setTime(minDate);
        if (current.getTime().after(maxDate)) current.setTime(maxDate);
        Calendar min = Calendar.getInstance();
        min.setTime(minDate);
        Calendar max = Calendar.getInstance();
        max.setTime(maxDate);
        int year = current.get(Calendar.YEAR);
        int month = current.get(Calendar.MONTH) + 1;
        setRange(yearPicker, min.get(Calendar.YEAR), max.get(Calendar.YEAR), year);
        // Months are limited only in the first and last year of the range, and days only in the
        // first and last month of those years; elsewhere months run 1 to 12 and days up to the
        // month's real length.
        boolean minYear = year == min.get(Calendar.YEAR), maxYear = year == max.get(Calendar.YEAR);
        setRange(monthPicker, minYear ? min.get(Calendar.MONTH) + 1 : 1, maxYear ? max.get(Calendar.MONTH) + 1 : 12, month);
        boolean minMonth = minYear && month == min.get(Calendar.MONTH) + 1;
        boolean maxMonth = maxYear && month == max.get(Calendar.MONTH) + 1;
        setRange(dayPicker, minMonth ? min.get(Calendar.DAY_OF_MONTH) : 1,
                maxMonth ? max.get(Calendar.DAY_OF_MONTH) : current.getActualMaximum(Calendar.DAY_OF_MONTH),
                current.get(Calendar.DAY_OF_MONTH));
    }

    private void setRange(NumberPicker picker, int from, int to, int value) {
        // Widening to cover both the old and new ranges before narrowing keeps the minimum from
        // rising above the maximum between calls. The year wheel starts at 0..0, so setting its
        // minimum to a real year first would pass its maximum.
        picker.setMinValue(Math.min(from, picker.getMinValue()));
        picker.setMaxValue(Math.max(to, picker.getMaxValue()));
        picker.setMinValue(from);
        picker.setMaxValue(to);
        picker.setValue(value);
        picker.setWrapSelectorWheel(cyclic);
    }

    public void setMinAndMaxDate(Date min, Date max) {
        if (min != null) minDate = min;
        if (max != null) maxDate = max;
        // A maximum before the minimum is pulled up to it, leaving one selectable date.
        if (maxDate.before(minDate)) maxDate = minDate;
        refresh();
    }

    public Date getMinDate() {
        return minDate;
    }

    public Date getMaxDate() {
        return maxDate;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        refresh();
    }

    public void setCurrentDate(Date date) {
        if (date != null) {
            current.setTime(date);
            refresh();
        }
    }

    public void setNowDate() {
        setCurrentDate(new Date());
    }

    public Date getCurrentDate() {
        return current.getTime();
    }

    /** The chosen date as yyyy-MM-dd. */
    public String getCurrentDateString() {
        // Locale.US keeps the digits ASCII whatever the device language.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(current.getTime());
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        this.listener = listener;
    }

    /** Wheel text colour (its default state) and size in sp; a transparent divider colour hides the selection lines. */
    public void setItemStyle(ColorStateList textColor, int textSizeSp, int dividerColor) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, getResources().getDisplayMetrics());
        for (NumberPicker picker : new NumberPicker[]{yearPicker, monthPicker, dayPicker}) {
            if (textColor != null) picker.setTextColor(textColor.getDefaultColor());
            picker.setTextSize(px);
            // The line is about one fourteenth of the text size and at least 1px; 14sp at a scale
            // of 3 gives 42px text and a 3px line, while colour 0 removes the lines.
            picker.setSelectionDividerHeight(dividerColor == 0 ? 0 : Math.max(1, (int) (px / 14)));
        }
    }
}
