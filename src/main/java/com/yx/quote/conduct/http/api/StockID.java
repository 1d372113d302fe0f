/*
 * Gson-serialized identity of a security: a market, a symbol and an integer grey-market code that
 * the constructors derive from the ConfigManager config, with 100 when grey quotes are off.
 * getGreyMarket checks the config and the stock's grey flag again on every read, so the stored
 * code only shows through for a grey stock while grey quotes are on. getKey and equalsId use that
 * effective value, whereas Gson writes the raw field.
 */
package com.yx.quote.conduct.http.api;

import androidx.annotation.Keep;

import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.secu.SecuID;
import com.yx.quote.network.util.ConfigManager;

import com.google.gson.annotations.SerializedName;

@Keep
public class StockID {
   @SerializedName("greyMarket")
   private int greyMarket;
   @SerializedName("market")
   private String market;
   @SerializedName("symbol")
   private String symbol;

   public StockID(String market, String symbol) {
      this.greyMarket = 100;
      this.market = market;
      this.symbol = symbol;
      ConfigManager.Config config = ConfigManager.getsInstance().getConfig();
      if (config.isSupportGreyQuote()) {
         short greyValue;
         // Example: grey quotes on and FuTu on gives 2, grey quotes on alone gives 1, and grey
         // quotes off keeps 100.
         if (config.isSupportFuTu()) {
            greyValue = 2;
         } else {
            greyValue = 1;
         }

         this.greyMarket = (int)greyValue;
      } else {
         this.greyMarket = 100;
      }

   }

   public StockID(String market, String symbol, int greyMarket) {
      this(market, symbol);
      this.setGreyMarket(greyMarket);
   }

   /**
    * Splits a combined id: market is the prefix that Stock.getMarket finds and symbol is the rest.
    * When no market is found, both stay null. Unlike the other constructors, grey support here
    * yields 1, never 2.
    */
   public StockID(String stockId) {
      this.greyMarket = 100;
      this.market = Stock.getMarket(stockId);
      if (this.market != null) {
         this.symbol = stockId.substring(this.market.length());
      }

      if (ConfigManager.getsInstance().getConfig().isSupportGreyQuote()) {
         this.greyMarket = 1;
      } else {
         this.greyMarket = 100;
      }

   }

   public StockID(SecuID secuID) {
      this(secuID.getMarket(), secuID.getCode());
   }

   public StockID(SecuID secuID, int greyMarket) {
      this(secuID.getMarket(), secuID.getCode(), greyMarket);
   }

   /**
    * StockID does not override equals, so the first check compares references only. Otherwise,
    * market must match exactly, symbol must match ignoring case, and the effective grey codes must
    * agree. other must not be null when market is set.
    */
   public boolean equalsId(StockID other) {
      boolean result = true;
      if (this.equals(other)) {
         return true;
      } else {
         if (this.market == null || !this.market.equals(other.market) || this.symbol == null || !this.symbol.equalsIgnoreCase(other.symbol) || this.getGreyMarket() != other.getGreyMarket()) {
            result = false;
         }

         return result;
      }
   }

   public int getGreyMarket() {
      return ConfigManager.getsInstance().getConfig().isSupportGreyQuote() && Stock.newStock(this.market, this.symbol).isGrey_flag() ? this.greyMarket : 100;
   }

   public String getId() {
      return SecuID.buildId(this.market, this.symbol);
   }

   public String getKey() {
      return this.getId() + this.getGreyMarket();
   }

   public String getMarket() {
      return this.market;
   }

   public String getSymbol() {
      return this.symbol;
   }

   public void setGreyMarket(int greyMarket) {
   }

   public void setMarket(String market) {
      this.market = market;
   }

   public void setSymbol(String symbol) {
      this.symbol = symbol;
   }

   public Stock toStock() {
      return Stock.newStock(this.market, this.symbol);
   }
}
