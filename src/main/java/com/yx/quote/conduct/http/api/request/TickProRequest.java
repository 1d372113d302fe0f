/*
 * Gson body for a paged tick query. It holds a StockID built from market and symbol, a count, a
 * quote level, a session and a PageContextBean that marks where the page starts. Getters and
 * setters expose every field, so one request object can be changed in place before it is sent.
 */
package com.yx.quote.conduct.http.api.request;

import androidx.annotation.Keep;

import com.yx.quote.conduct.http.api.StockID;
import com.yx.quote.domainmodel.model.secu.SecuID;

import com.google.gson.annotations.SerializedName;

@Keep
public class TickProRequest {
   @SerializedName("id")
   private StockID mID;
   @SerializedName("count")
   private long count;
   @SerializedName("level")
   private int level;
   @SerializedName("pageCtx")
   private PageContextBean pageCtx;
   @SerializedName("session")
   private int session;

   /**
    * The StockID's grey code is fixed from the config here. pageCtx is stored as given, so later
    * changes to that bean also show up in this request.
    */
   public TickProRequest(String market, String symbol, PageContextBean pageCtx, int session, long count, int level) {
      this.mID = new StockID(market, symbol);
      this.session = session;
      this.pageCtx = pageCtx;
      this.count = count;
      this.level = level;
   }

   public TickProRequest(SecuID secuID, PageContextBean pageCtx, int session, long count, int level) {
      this(secuID.getMarket(), secuID.getCode(), pageCtx, session, count, level);
   }

   public long getCount() {
      return this.count;
   }

   public StockID getID() {
      return this.mID;
   }

   public int getLevel() {
      return this.level;
   }

   public TickProRequest.PageContextBean getPageCtx() {
      return this.pageCtx;
   }

   public int getSession() {
      return this.session;
   }

   public void setCount(long count) {
      this.count = count;
   }

   public void setID(StockID mID) {
      this.mID = mID;
   }

   public void setLevel(int level) {
      this.level = level;
   }

   public void setPageCtx(TickProRequest.PageContextBean pageCtx) {
      this.pageCtx = pageCtx;
   }

   public void setSession(int session) {
      this.session = session;
   }

   /**
    * Paging cursor serialized under pageCtx with from, seq and its own session. That session is
    * separate from the request's session field and is set independently.
    */
   @Keep
   public static class PageContextBean {
      @SerializedName("from")
      private long from;
      @SerializedName("seq")
      private long seq;
      @SerializedName("session")
      private int session;

      /**
       * The argument order is seq then from, the reverse of the field order, so swapped arguments
       * build a wrong cursor without any error.
       */
      public PageContextBean(long seq, long from, int session) {
         this.seq = seq;
         this.from = from;
         this.session = session;
      }

      public long getFrom() {
         return this.from;
      }

      public long getSeq() {
         return this.seq;
      }

      public int getSession() {
         return this.session;
      }

      public void setFrom(long from) {
         this.from = from;
      }

      public void setSeq(long seq) {
         this.seq = seq;
      }

      public void setSession(int session) {
         this.session = session;
      }
   }
}
