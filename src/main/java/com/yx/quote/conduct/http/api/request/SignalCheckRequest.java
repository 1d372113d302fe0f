/*
 * Gson body carrying a single stock id string, sent under the stock_id key.
 */
package com.yx.quote.conduct.http.api.request;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class SignalCheckRequest {
   @SerializedName("stock_id")
   public String stockId;

   public SignalCheckRequest(String stockId) {
      this.stockId = stockId;
   }
}
