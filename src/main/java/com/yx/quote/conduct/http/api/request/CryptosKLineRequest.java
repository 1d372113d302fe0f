/*
 * Gson body for one crypto K-line query, sent as id, type, start and count. The id is a StockID
 * whose grey-market code comes from the config at creation.
 */
package com.yx.quote.conduct.http.api.request;

import androidx.annotation.Keep;

import com.yx.quote.conduct.http.api.StockID;

import com.google.gson.annotations.SerializedName;

@Keep
public class CryptosKLineRequest {
   @SerializedName("id")
   private StockID id;
   @SerializedName("type")
   private int klineType;
   @SerializedName("start")
   private long startTime;
   @SerializedName("count")
   private int count;

   public CryptosKLineRequest(String market, String symbol, int klineType, long startTime, int count) {
      this.id = new StockID(market, symbol);
      this.klineType = klineType;
      this.startTime = startTime;
      this.count = count;
   }
}
