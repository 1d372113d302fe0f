/*
 * Gson body that names up to three related securities, main, ah and adr, each as a market and
 * symbol pair. The constructor fills only the slots it is given usable ids for.
 */
package com.yx.quote.conduct.http.api.request;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.yx.quote.domainmodel.model.secu.SecuID;

import com.google.gson.annotations.SerializedName;

@Keep
public class ExtInfoRequest {
   @SerializedName("ah")
   private ExtInfo mAh;
   @SerializedName("adr")
   private ExtInfo mAdr;
   @SerializedName("main")
   private ExtInfo mMain;

   /**
    * A slot is filled only when its SecuID is non-null and has a non-empty id. Otherwise the field
    * stays null, which Gson leaves out of the JSON by default.
    */
   public ExtInfoRequest(SecuID main, SecuID ah, SecuID adr) {
      if (main != null && !TextUtils.isEmpty(main.getId())) {
         this.mMain = new ExtInfo();
         ExtInfo.setMarket2(this.mMain, main.getMarket());
         ExtInfo.setSymbol2(this.mMain, main.getCode());
      }

      if (ah != null && !TextUtils.isEmpty(ah.getId())) {
         this.mAh = new ExtInfo();
         ExtInfo.setMarket2(this.mAh, ah.getMarket());
         ExtInfo.setSymbol2(this.mAh, ah.getCode());
      }

      if (adr != null && !TextUtils.isEmpty(adr.getId())) {
         this.mAdr = new ExtInfo();
         ExtInfo.setMarket2(this.mAdr, adr.getMarket());
         ExtInfo.setSymbol2(this.mAdr, adr.getCode());
      }

   }

   @Keep
   public static class ExtInfo {
      @SerializedName("market")
      private String market;
      @SerializedName("symbol")
      private String symbol;

      /**
       * Static setters that the outer constructor uses to fill a fresh ExtInfo; the public setters
       * do the same on an instance.
       */
      static void setMarket2(ExtInfo info, String market) {
         info.market = market;
      }

      static void setSymbol2(ExtInfo info, String symbol) {
         info.symbol = symbol;
      }

      public String getMarket() {
         return this.market;
      }

      public String getSymbol() {
         return this.symbol;
      }

      public void setMarket(String market) {
         this.market = market;
      }

      public void setSymbol(String symbol) {
         this.symbol = symbol;
      }
   }
}
