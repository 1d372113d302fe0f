package com.fentalor.stock.module.quote.api.bean;

import androidx.annotation.Keep;

/**
 * The market monitor row of the HK market page.
 */
@Keep
public class MonitorBean {
}
