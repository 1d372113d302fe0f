package com.fentalor.stock.module.quote.optional.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.common.SingleManager;

/**
 * Guide shown on HK market pages: asks a guest to log in, or tells a user with delayed HK
 * quotes that real-time quotes come with an account.
 */
public class HKMarketAccountGuideView extends TextView {

    public HKMarketAccountGuideView(Context context) {
        this(context, null);
    }

    public HKMarketAccountGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void injectData() {
        if (!SingleManager.getUserInfo().isLogin()) {
            setText(R.string.hk_guide_login);
        } else if (SingleManager.getUserInfo().getHKQuotePermission() == 0) {
            setText(R.string.hk_guide_open_account);
        } else {
            setText(R.string.hk_guide_realtime);
        }
    }
}
