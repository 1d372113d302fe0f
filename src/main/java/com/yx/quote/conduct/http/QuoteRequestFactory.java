/*
 * Static entry points that turn loose call arguments into calls on a QuoteHttpLoader and return
 * the loader's Observable unchanged. Several methods first pack their arguments into a Gson
 * request bean: CryptosKLineRequest, CryptosMultiKLineRequest, CryptosTickRequest,
 * CryptosRealtimeRequest or TickProRequest. queryKLine and queryTick instead turn a StockID into a
 * Stock with toStock and pass the other arguments straight through. The class keeps no state, so
 * its methods can be called in any order and from anywhere.
 */
package com.yx.quote.conduct.http;

import com.yx.quote.conduct.http.api.StockID;
import com.yx.quote.conduct.http.api.request.CryptosKLineRequest;
import com.yx.quote.conduct.http.api.request.CryptosMultiKLineRequest;
import com.yx.quote.conduct.http.api.request.CryptosRankRequest;
import com.yx.quote.conduct.http.api.request.CryptosRealtimeRequest;
import com.yx.quote.conduct.http.api.request.CryptosTickRequest;
import com.yx.quote.conduct.http.api.request.CryptosTimeSharingRequest;
import com.yx.quote.conduct.http.api.request.TickProRequest;
import com.yx.quote.domainmodel.model.secu.SecuID;

import io.reactivex.rxjava3.core.Observable;

import java.util.Collection;

public abstract class QuoteRequestFactory {
   public static Observable queryCryptosTimeSharing(QuoteHttpLoader httpLoader, CryptosTimeSharingRequest request) {
      return null;
   }

   public static Observable queryTimeSharing(QuoteHttpLoader httpLoader, SecuID secuID, int n, boolean extendedTrading) {
      return null;
   }

   public static Observable queryCryptosKLineByRequest(QuoteHttpLoader httpLoader, CryptosKLineRequest request) {
      return null;
   }

   /**
    * toStock rebuilds the security from market and symbol alone, so the StockID's grey-market code
    * never reaches the loader. The time range, K-line type and count go through untouched.
    */
   public static Observable queryKLine(QuoteHttpLoader httpLoader, StockID secuID, String startTime, String endTime, String klineType, String type_time, int count) {
      return httpLoader.queryKLineDatas(secuID.toStock(), startTime, endTime, klineType, type_time, count);
   }

   public static Observable queryCryptosRealtimesByRequest(QuoteHttpLoader httpLoader, CryptosRealtimeRequest request) {
      return null;
   }

   /**
    * Builds one CryptosKLineRequest per element of secuIDs, and all of them share klineType,
    * startTime and count. The raw Collection is read as SecuID by the request constructor, so any
    * other element type fails with a ClassCastException. An empty collection yields an empty
    * params list.
    */
   public static Observable queryCryptosMultiKLine(QuoteHttpLoader httpLoader, Collection secuIDs, int klineType, long startTime, int count) {
      return httpLoader.queryCryptosMultiKLine(new CryptosMultiKLineRequest(secuIDs, klineType, startTime, count));
   }

   public static Observable queryStockTick(QuoteHttpLoader httpLoader, SecuID stock, int count) {
      return null;
   }

   public static Observable queryCryptosTickByRequest(QuoteHttpLoader httpLoader, CryptosTickRequest request) {
      return null;
   }

   /**
    * market and code become a StockID inside CryptosTickRequest, so the grey-market code sent is
    * whatever the current config gives at the moment of this call.
    */
   public static Observable queryCryptosTick(QuoteHttpLoader httpLoader, String market, String code, long start, int count) {
      return httpLoader.queryCryptosTick(new CryptosTickRequest(market, code, start, count));
   }

   public static Observable queryTick(QuoteHttpLoader httpLoader, StockID stock, long page_seq, long page_last, int count, int page_from_to, int quoteLevel) {
      return httpLoader.queryTick(stock.toStock(), page_seq, page_last, count, page_from_to, quoteLevel);
   }

   /**
    * count is widened from int to the long field of TickProRequest, and pageContext is stored in
    * the request as the same object.
    */
   public static Observable queryTickPro(QuoteHttpLoader httpLoader, String market, String code, TickProRequest.PageContextBean pageContext, int session, int count, int level) {
      return httpLoader.queryTickPro(new TickProRequest(market, code, pageContext, session, count, level));
   }

   public static Observable queryStockMarket(QuoteHttpLoader httpLoader, String reason) {
      return null;
   }

   public static Observable queryCryptosList(QuoteHttpLoader httpLoader) {
      return null;
   }

   // the first int argument is not passed on to the loader
   public static Observable queryDealStatics(QuoteHttpLoader httpLoader, String id, String name, int i, int j, int k, int l, Long ts, int greyStatus, int maxValue) {
      return httpLoader.queryDealStatics(id, name, j, k, l, ts, greyStatus, maxValue);
   }

   public static Observable queryCryptosRank(QuoteHttpLoader httpLoader, CryptosRankRequest request) {
      return null;
   }

   public static Observable queryCryptosMultiKLineByRequest(QuoteHttpLoader httpLoader, CryptosMultiKLineRequest request) {
      return null;
   }

   public static Observable queryCryptosRealtimes(QuoteHttpLoader httpLoader, Collection secuIDs) {
      return httpLoader.queryCryptosRealtimes(new CryptosRealtimeRequest(secuIDs));
   }

   public static Observable queryCryptosKLine(QuoteHttpLoader httpLoader, String market, String code, int klineType, long startTime, int count) {
      return httpLoader.queryCryptosKLine(new CryptosKLineRequest(market, code, klineType, startTime, count));
   }

   public static Observable queryTickProByRequest(QuoteHttpLoader httpLoader, TickProRequest request) {
      return null;
   }
}
