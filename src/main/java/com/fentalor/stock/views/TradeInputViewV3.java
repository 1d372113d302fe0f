/*
 * Lays out a "-" button, a decimal number field and a "+" button in one row, with the field taking
 * the width the buttons leave. Each button sets its own click flag, clears the other, and moves
 * the value through stepBy, down by subStep or up by step. The flags keep their value until a
 * caller resets them with the setters, so callers can tell a button step from typing.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

/**
 * An order input (price or quantity) between "-" and "+" buttons that step it; clickedAdd and
 * clickedSub tell whether the last change came from one of the buttons.
 */
public class TradeInputViewV3 extends LinearLayout {
    private final EditText input;
    /**
     * Amounts added by "+" and taken by "-"; both start at 1, and setStep accepts only positive
     * values.
     */
    private BigDecimal step = BigDecimal.ONE;
    private BigDecimal subStep = BigDecimal.ONE;
    private boolean clickedAdd;
    private boolean clickedSub;

    public TradeInputViewV3(Context context) {
        this(context, null);
    }

    public TradeInputViewV3(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView sub = button(context, "-");
        input = new EditText(context);
        input.setGravity(Gravity.CENTER);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Copies the layout's standard android:hint attribute onto the field.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        input.setHint(a.getText(0));
        a.recycle();
        TextView add = button(context, "+");
        addView(sub);
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(add);
        sub.setOnClickListener(v -> {
            clickedSub = true;
            clickedAdd = false;
            stepBy(subStep.negate());
        });
        add.setOnClickListener(v -> {
            clickedAdd = true;
            clickedSub = false;
            stepBy(step);
        });
    }

    private static TextView button(Context context, String text) {
        TextView b = new TextView(context);
        b.setText(text);
        b.setGravity(Gravity.CENTER);
        b.setMinWidth((int) (40 * context.getResources().getDisplayMetrics().density));
        return b;
    }

    /**
     * Example: "10.5" with delta -0.1 gives "10.4", while "0.05" with -0.1 would go negative and
     * becomes "0". Empty or unparsable text counts as 0, so "+" on an empty field shows the step.
     */
    private void stepBy(BigDecimal delta) {
        BigDecimal value;
        try {
            value = new BigDecimal(input.getText().toString().trim());
        } catch (NumberFormatException e) {
            value = BigDecimal.ZERO;
        }
        value = value.add(delta);
        if (value.signum() < 0) value = BigDecimal.ZERO;
        // toPlainString keeps exponent notation such as 1E+3 out of the field, and the cursor then
        // moves to the end.
        input.setText(value.toPlainString());
        input.setSelection(input.length());
    }

    public EditText getInput() {
        return input;
    }

    /**
     * Null or non-positive arguments are ignored, keeping the previous step.
     */
    public void setStep(BigDecimal subStep, BigDecimal step) {
        if (subStep != null && subStep.signum() > 0) this.subStep = subStep;
        if (step != null && step.signum() > 0) this.step = step;
    }

    public boolean getClickedAdd() {
        return clickedAdd;
    }

    public void setClickedAdd(boolean clickedAdd) {
        this.clickedAdd = clickedAdd;
    }

    public boolean getClickedSub() {
        return clickedSub;
    }

    public void setClickedSub(boolean clickedSub) {
        this.clickedSub = clickedSub;
    }
}
