/*
 * Response wrapping one page of SignalNotification entries in a single list, read through a getter
 * only.
 */
package com.fentalor.stock.module.quote.monitor.api.response;

import com.fentalor.stock.module.quote.monitor.api.bean.SignalNotification;

import java.util.List;

/** A page of signals, newest first. */
public class SignalListResponse {
    private List<SignalNotification> list;

    public List<SignalNotification> getList() {
        return list;
    }
}
