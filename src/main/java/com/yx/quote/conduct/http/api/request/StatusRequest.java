/*
 * Builds the trading-status query body, converting each SecuID into a StockID and sending the list
 * with the simplified flag.
 */
package com.yx.quote.conduct.http.api.request;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.yx.quote.conduct.http.api.StockID;
import com.yx.quote.domainmodel.model.secu.SecuID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Body of the trading-status query; simplified 1 asks for the short form. */
@Keep
public class StatusRequest {
    @SerializedName("secuIds")
    private List<StockID> ids = new ArrayList<>();
    @SerializedName("simplified")
    private int simplified;

    public StatusRequest(Collection<SecuID> ids, int simplified) {
        // A null collection yields an empty secuIds list rather than a null one.
        if (ids != null) {
            for (SecuID id : ids) this.ids.add(new StockID(id));
        }
        this.simplified = simplified;
    }
}
