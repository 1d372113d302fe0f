/*
 * Shows a text guide for a stock's market when this user's quote permission level there is 0,
 * picking the message by market and login state, and hides itself otherwise.
 */
package com.fentalor.stock.module.quote.optional.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.common.SingleManager;

/** Guide on a stock page: shown while the stock's market has delayed quotes for this user. */
public class AccountGuideView extends TextView {

    public AccountGuideView(Context context) {
        this(context, null);
    }

    public AccountGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hidden until refresh finds delayed quotes.
        setVisibility(GONE);
    }

    public void refresh(String market, String code) {
        if (market == null || SingleManager.getUserInfo().getQuotePermission(market) != 0) {
            clear();
            return;
        }
        boolean login = SingleManager.getUserInfo().isLogin();
        // Only HK has its own login and open-account texts. Other markets share one no-login text
        // and, once the user is logged in, get a US, US-options or generic delay text.
        if ("hk".equalsIgnoreCase(market)) {
            setText(login ? R.string.hk_guide_open_account : R.string.hk_guide_login);
        } else if (!login) {
            setText(R.string.tip_quote_permission_delay_no_login);
        } else {
            setText("us".equalsIgnoreCase(market) ? R.string.opt_guide_us_delay
                    : "usoption".equalsIgnoreCase(market) ? R.string.opt_guide_usoption_delay : R.string.tip_quote_permission_delay);
        }
        setVisibility(VISIBLE);
    }

    public void clear() {
        setText(null);
        setVisibility(GONE);
    }
}
