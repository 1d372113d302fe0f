package com.fentalor.stock.module.quote.api.bean;

import androidx.annotation.Keep;

/**
 * The user's IPO cash balance.
 */
@Keep
public class CaptitalAccountInfo {
    private String yxIpoBalance;

    public String getYxIpoBalance() {
        return yxIpoBalance;
    }
}
