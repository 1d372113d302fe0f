/*
 * Holds a crypto quote that Gson fills from JSON, with every figure left as a String, so callers
 * parse it themselves, for example with new BigDecimal, and get null for any key the reply omits.
 */
package com.yx.quote.domainmodel.model.quote.data;

import com.google.gson.annotations.SerializedName;

/** Crypto quotes come as decimal strings. */
public class CryptosQuoteData {
    @SerializedName("now")
    private String now;
    @SerializedName("change")
    private String change;
    @SerializedName("roc")
    private String roc;
    @SerializedName("pclose")
    private String pclose;

    public String getNow() {
        return now;
    }

    public String getChange() {
        return change;
    }

    public String getRoc() {
        return roc;
    }

    public String getPclose() {
        return pclose;
    }
}
