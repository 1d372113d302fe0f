package com.fentalor.stock.module.quote.api.bean;

import androidx.annotation.Keep;

/**
 * The daily market analysis row of the HK market page.
 */
@Keep
public class AnalyseBean {
}
