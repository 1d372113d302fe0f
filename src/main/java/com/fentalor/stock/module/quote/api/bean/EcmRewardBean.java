package com.fentalor.stock.module.quote.api.bean;

import androidx.annotation.Keep;

/**
 * The coupon an unsuccessful international placing earns.
 */
@Keep
public class EcmRewardBean {
    private String couponName;

    public String getCouponName() {
        return couponName;
    }
}
