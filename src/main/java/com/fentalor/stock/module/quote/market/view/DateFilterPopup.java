/*
 * Builds the whole popup in the constructor. It holds one centred, at least 44dp row per day
 * inside a white scroll view, at full width and 300dp tall. show places it at the bottom of the
 * activity's window. Tapping a row runs the callback and then closes the sheet.
 */
package com.fentalor.stock.module.quote.market.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentalor.stock.module.quote.api.response.TradeDayResponse;
import com.yx.basic.utils.UIUtil;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** A bottom sheet listing trading days; picking one hands it to the callback and closes. */
public class DateFilterPopup extends PopupWindow {
    /**
     * Kept for show, which needs the Activity both to check whether it is finishing and to reach
     * its decor view.
     */
    private final Context context;

    public DateFilterPopup(Context context, List<TradeDayResponse.DateInfo> days, Function1<TradeDayResponse.DateInfo, Unit> onSelected) {
        super(context);
        this.context = context;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // days must not be null; an empty list gives a blank sheet.
        for (TradeDayResponse.DateInfo day : days) {
            TextView row = new TextView(context);
            row.setText(day.getDisplayDate() + " " + day.getWeekLabel());
            row.setGravity(Gravity.CENTER);
            row.setMinHeight(UIUtil.dip2px(44));
            row.setOnClickListener(v -> {
                // The callback runs before the sheet is dismissed.
                onSelected.invoke(day);
                dismiss();
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ScrollView scroll = new ScrollView(context);
        scroll.setBackgroundColor(0xFFFFFFFF);
        scroll.addView(list);
        setContentView(scroll);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(UIUtil.dip2px(300));
        // Focusable and outside-touchable, with a background drawable set, so the back key or a
        // tap outside dismisses the popup. The transparent drawable leaves only the white scroll
        // view visible.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void show() {
        // A non-Activity context, or an activity that is finishing, skips showing, since a window
        // cannot be shown on a finishing activity.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }
}
