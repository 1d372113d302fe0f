/*
 * Builds the crypto realtime query body by turning each SecuID into a StockID of its market and
 * code, which Gson sends as the ids array.
 */
package com.yx.quote.conduct.http.api.request;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.yx.quote.conduct.http.api.StockID;
import com.yx.quote.domainmodel.model.secu.SecuID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Body of the crypto realtime query: one id per coin. */
@Keep
public class CryptosRealtimeRequest {
    @SerializedName("ids")
    private List<StockID> ids = new ArrayList<>();

    public CryptosRealtimeRequest(Collection<SecuID> ids) {
        // A null collection leaves the list empty, so the body still carries an empty ids array.
        if (ids != null) {
            for (SecuID id : ids) this.ids.add(new StockID(id.getMarket(), id.getCode()));
        }
    }
}
