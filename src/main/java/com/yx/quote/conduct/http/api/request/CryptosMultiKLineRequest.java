/*
 * Gson body that batches crypto K-line queries, sent under params as a list of single K-line
 * requests.
 */
package com.yx.quote.conduct.http.api.request;

import androidx.annotation.Keep;

import com.yx.quote.domainmodel.model.secu.SecuID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.google.gson.annotations.SerializedName;

@Keep
public class CryptosMultiKLineRequest {
   @SerializedName("params")
   List<CryptosKLineRequest> requests = new ArrayList();

   /**
    * Adds one entry per id in iteration order, all sharing type, start and count. An empty
    * collection gives an empty list.
    */
   public CryptosMultiKLineRequest(Collection<SecuID> ids, int klineType, long startTime, int count) {
      for (SecuID id : ids) {
         requests.add(new CryptosKLineRequest(id.getMarket(), id.getCode(), klineType, startTime, count));
      }
   }
}
