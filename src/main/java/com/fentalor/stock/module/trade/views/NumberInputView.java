/*
 * Holds a one-line code field and a confirm label, shown in a focusable popup under an anchor.
 * showAt fills the field from the current stock and remembers its market. confirm builds a Stock
 * from that market and the typed code, posts it wrapped in StockHolder on the RxBus and closes the
 * popup. setCryptoMode switches the keyboard and makes confirm upper-case the code, so it should
 * be set before the user types.
 */
package com.fentalor.stock.module.trade.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.UIUtil;
import com.yx.quote.domainmodel.model.Stock;

import java.util.Locale;

import app.ui.event.StockHolder;

/**
 * A code input shown under the record list header, for markets without stock search (crypto):
 * confirm posts the typed code as the selected stock (StockHolder on the bus; empty means all).
 */
public class NumberInputView extends LinearLayout {
    private final EditText input;
    private boolean cryptoMode;
    /**
     * Market used for a typed code when showAt had no stock, or no market, to take it from.
     */
    private String market = "cryptoosl";
    private PopupWindow popup;

    public NumberInputView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Padding is 12dp at the sides and half that, 6dp, above and below, and the field takes
        // all the width the confirm label leaves.
        int pad = UIUtil.dip2px(12f);
        setPadding(pad, pad / 2, pad, pad / 2);
        setBackgroundColor(ResUtils.getColorFromTop(R.color.colorForeground));
        input = new EditText(context);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        addView(input, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView confirm = new TextView(context);
        confirm.setText(R.string.confirm);
        confirm.setPadding(pad, pad / 2, 0, pad / 2);
        confirm.setOnClickListener(v -> confirm());
        addView(confirm);
    }

    /** Crypto codes are letters, typed in capitals; otherwise only digits are accepted. */
    public void setCryptoMode(boolean cryptoMode) {
        this.cryptoMode = cryptoMode;
        input.setInputType(cryptoMode ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                : InputType.TYPE_CLASS_NUMBER);
    }

    /** Shows the input below anchor, filled with the current stock's code. */
    public void showAt(View anchor, Stock current, boolean dismissOnOutside) {
        // A missing stock or market keeps the previous market, so a later confirm still has one.
        if (current != null && current.getMarket() != null) {
            market = current.getMarket();
        }
        input.setText(current == null ? "" : current.getCode());
        // Puts the cursor after the prefilled code.
        input.setSelection(input.getText().length());
        // The popup is built once and reused. Its true flag makes it focusable so the field can
        // take the keyboard, and the soft input mode asks the window to resize when the keyboard
        // opens.
        if (popup == null) {
            popup = new PopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popup.setBackgroundDrawable(new ColorDrawable(0));
            popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Outside dismissal is set on each call, because one popup object serves every call.
        popup.setOutsideTouchable(dismissOnOutside);
        popup.showAsDropDown(anchor);
        input.requestFocus();
    }

    private void confirm() {
        // Example: " btc " in crypto mode becomes "BTC", while in number mode the trimmed digits
        // are used as typed.
        String code = input.getText().toString().trim();
        if (cryptoMode) {
            code = code.toUpperCase(Locale.ROOT);
        }
        // An empty code posts a null stock. Otherwise the name is set to the code, as no lookup
        // supplies a real name.
        Stock stock = code.isEmpty() ? null : Stock.newStock(market, code);
        if (stock != null) {
            stock.setName(code);
        }
        // Subscribers receive the choice first, and the popup then closes if it exists.
        SingleManager.getRxBus().post(new StockHolder(stock));
        if (popup != null) {
            popup.dismiss();
        }
    }
}
