package com.yx.basic.model.http.api.ipo.response;

import androidx.annotation.Keep;

/**
 * A company's listing application: status 1 processing, 2 passed the hearing, else statusDesc.
 */
@Keep
public class IpoDelivered {
    private String companyName;
    private String pubDate;
    private int status;
    private String statusDesc;

    public String getCompanyName() {
        return companyName;
    }

    public String getPubDate() {
        return pubDate;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }
}
