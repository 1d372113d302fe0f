package com.fentalor.stock.module.quote.api.bean;

import androidx.annotation.Keep;

/**
 * The market monitor row of the CN market page.
 */
@Keep
public class MonitorCenterBean {
}
