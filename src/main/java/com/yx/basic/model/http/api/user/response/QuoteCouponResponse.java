package com.yx.basic.model.http.api.user.response;

import androidx.annotation.Keep;

/**
 * The user's unused quote coupons for a market.
 */
@Keep
public class QuoteCouponResponse {
    private int count;

    public int getCount() {
        return count;
    }

    public boolean hasQuoteCoupon() {
        return count > 0;
    }
}
