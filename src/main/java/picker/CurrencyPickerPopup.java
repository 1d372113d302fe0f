/*
 * Builds a full-width popup list of currency codes from a map of each source currency to its list
 * of targets. With isSource it lists the map's keys; otherwise it lists the entry stored under
 * sourceCurrency. Each row shows the code's translated name and marks selected; a tap reports the
 * raw code to the listener and then dismisses the popup.
 */
package picker;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fentalor.stock.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import trade.currency.CurrencyDict;

/**
 * A bottom list of the currencies to exchange: for the source side every currency that has
 * targets, for the target side the targets of sourceCurrency. selected is marked; a tap reports
 * the chosen code and closes the list.
 */
public class CurrencyPickerPopup extends PopupWindow {

    public interface OnCurrencySelectedListener {
        void onCurrencySelected(String currency);
    }

    /**
     * Read at tap time, so it may be set after construction; while it is null, a tap still closes
     * the popup.
     */
    private OnCurrencySelectedListener listener;

    public CurrencyPickerPopup(Activity activity, String selected, Map<?, ?> currencyTargets, String sourceCurrency,
                               boolean isSource) {
        super(activity);
        List<String> codes = new ArrayList<>();
        // The source side lists keys in the map's own iteration order, and String.valueOf turns a
        // null key into "null".
        if (isSource) {
            for (Object key : currencyTargets.keySet()) {
                codes.add(String.valueOf(key));
            }
        } else if (currencyTargets.get(sourceCurrency) instanceof List) {
            for (Object code : (List<?>) currencyTargets.get(sourceCurrency)) {
                codes.add(String.valueOf(code));
            }
        }
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // The 48dp row height converted to pixels for this screen, for example 144 px at density
        // 3.0.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, activity.getResources().getDisplayMetrics());
        for (String code : codes) {
            TextView row = new TextView(activity);
            row.setGravity(Gravity.CENTER);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setText(CurrencyDict.INSTANCE.translate(code));
            // Compares with equals on the listed code, so a null selected marks no row.
            if (code.equals(selected)) {
                row.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            }
            row.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCurrencySelected(code);
                }
                dismiss();
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With focus and outside touch enabled, a tap outside the list closes the popup; the
        // transparent background leaves the list's white as the only fill.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnCurrencySelectedListener(OnCurrencySelectedListener listener) {
        this.listener = listener;
    }
}
