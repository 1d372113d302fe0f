/*
 * Body of the depth order book query: market, symbol, book type and whether price levels are
 * merged. The fields can be set in one constructor call or built empty and filled through the
 * setters.
 */
package com.yx.quote.conduct.http.api.request;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class DeepRequest {
   @SerializedName("market")
   String market;
   /**
    * The security code travels under the JSON key symbol, not code.
    */
   @SerializedName("symbol")
   String code;
   /**
    * bookType is sent under the key type and priceMerge under merge.
    */
   @SerializedName("type")
   int bookType;
   @SerializedName("merge")
   boolean priceMerge;

   /**
    * Leaves both strings null, bookType 0 and priceMerge false until the setters run.
    */
   public DeepRequest() {
   }

   public DeepRequest(String market, String code, int bookType, boolean priceMerge) {
      this.market = market;
      this.code = code;
      this.bookType = bookType;
      this.priceMerge = priceMerge;
   }

   public int getBookType() {
      return this.bookType;
   }

   public String getCode() {
      return this.code;
   }

   public String getMarket() {
      return this.market;
   }

   public boolean isPriceMerge() {
      return this.priceMerge;
   }

   public void setBookType(int bookType) {
      this.bookType = bookType;
   }

   public void setCode(String code) {
      this.code = code;
   }

   public void setMarket(String market) {
      this.market = market;
   }

   public void setPriceMerge(boolean priceMerge) {
      this.priceMerge = priceMerge;
   }
}
