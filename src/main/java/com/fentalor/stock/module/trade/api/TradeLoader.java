/*
 * Wraps the trade server's JSON endpoints as RxJava Observables behind one lazily created shared
 * loader. Each public method builds a flat request map with body(), which spreads a request
 * object's JSON fields and then adds named values. It passes that map to call(), which turns a
 * short name into a versioned path, or straight to post(). post() sends the map through
 * TradeService.post and parses the raw JSON data element into the wanted type with the shared
 * Gson. Both asset queries also hand each answer to AssetsResponse.putRates; the statement
 * download skips parsing and returns the streamed body.
 */
package com.fentalor.stock.module.trade.api;

import com.fentalor.stock.module.trade.api.request.ConditionTradeOrderRequest;
import com.fentalor.stock.module.trade.api.request.EntrustOrderRequest;
import com.fentalor.stock.module.trade.api.request.ModifiedRangeRequest;
import com.fentalor.stock.module.trade.api.request.ModifyConditionOrderRequest;
import com.fentalor.stock.module.trade.api.request.ModifyOrderRequest;
import com.fentalor.stock.module.trade.api.request.TradeOrderRequest;
import com.fentalor.stock.module.trade.api.request.TradeQuantityRequest;
import com.fentalor.stock.module.trade.api.request.UpdateTradeFundPwdRequest;
import com.fentalor.stock.module.trade.api.response.*;
import com.google.gson.reflect.TypeToken;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.request.ApplyAllocateRequest;
import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Streaming;

/**
 * The trade server's calls: orders (entrust, modify, cancel, condition and smart orders), order
 * lists, assets and holdings, trade quantity, price tables, currency exchange, fund allocation and
 * statements. Order requests carry the caller's serial number as serialNo.
 */
public class TradeLoader extends BaseLoader<TradeLoader.TradeService> {
    /**
     * Path prefix for every endpoint; call() adds the name and "/v1", so "entrust-order" becomes
     * "/stock-order-server/api/entrust-order/v1".
     */
    private static final String T = "/stock-order-server/api/";
    /**
     * volatile so that the double-checked lock in get() hands other threads a fully constructed
     * loader, not a partly built one.
     */
    private static volatile TradeLoader sInstance;

    /**
     * The second null check inside the lock stops two threads that both saw null outside it from
     * each creating a loader.
     */
    public static TradeLoader get() {
        if (sInstance == null) {
            synchronized (TradeLoader.class) {
                if (sInstance == null) {
                    sInstance = new TradeLoader();
                }
            }
        }
        return sInstance;
    }

    public Observable<BaseResponse<Object>> entrustOrder(long serialNo, EntrustOrderRequest request) {
        // serialNo is a boxed long, so it is never null and always sent; being added after the
        // request's fields, it replaces any serialNo the request itself serializes.
        return call("entrust-order", body(request, "serialNo", serialNo));
    }

    public Observable<BaseResponse<Object>> entrustConditionOrder(long serialNo, EntrustOrderRequest request) {
        return call("entrust-condition-order", body(request, "serialNo", serialNo));
    }

    public Observable<BaseResponse<Object>> entrustSmartOrder(long serialNo, EntrustOrderRequest request) {
        return call("entrust-smart-order", body(request, "serialNo", serialNo));
    }

    /** market is the order's market, or the account id the order list row belongs to. */
    public Observable<BaseResponse<Object>> modifyOrder(long serialNo, String market, ModifyOrderRequest request) {
        // A non-null market replaces a market field from the request; a null market is skipped, so
        // the request's own value, if any, stays.
        return call("modify-order", body(request, "serialNo", serialNo, "market", market));
    }

    public Observable<BaseResponse<Object>> modifyConditionOrder(long serialNo, ModifyConditionOrderRequest request) {
        return call("modify-condition-order", body(request, "serialNo", serialNo));
    }

    public Observable<BaseResponse<Object>> cancelOrder(String market, String orderId) {
        // With no request object the map holds only the non-null arguments; a null orderId is
        // simply left out of the body.
        return call("cancel-order", body(null, "market", market, "orderId", orderId));
    }

    public Observable<BaseResponse<Object>> orderBatchCancel(List<String> orderIds) {
        // The list is put into the map as the List object itself, not as a JSON tree.
        return call("order-batch-cancel", body(null, "orderIds", orderIds));
    }

    public Observable<BaseResponse<Object>> cancelConditionOrder(String orderId) {
        return call("cancel-condition-order", body(null, "orderId", orderId));
    }

    public Observable<BaseResponse<Object>> cancelSmartOrder(String orderId) {
        return call("cancel-smart-order", body(null, "orderId", orderId));
    }

    public Observable<BaseResponse<List<TodayOrderListBean>>> queryTodayOrderRecord() {
        // Passing null means body() skips the market key, so the server receives a body without
        // it.
        return queryTodayOrderRecord(null);
    }

    public Observable<BaseResponse<List<TodayOrderListBean>>> queryTodayOrderRecord(String market) {
        // An anonymous TypeToken subclass keeps the element type, so Gson builds
        // TodayOrderListBean objects instead of generic maps; TypeToken.get suffices only for
        // plain classes.
        return call("today-order", body(null, "market", market), new TypeToken<List<TodayOrderListBean>>() {
        });
    }

    public Observable<BaseResponse<List<TodayOrderDealResp>>> queryTodayOrderDeal(String market) {
        return call("today-deal", body(null, "market", market), new TypeToken<List<TodayOrderDealResp>>() {
        });
    }

    public Observable<BaseResponse<TradeOrderResponse>> queryAllOrderRecord(TradeOrderRequest request) {
        return call("all-order", body(request), TypeToken.get(TradeOrderResponse.class));
    }

    public Observable<BaseResponse<OrderDetailResponse>> queryOrderDetail(String market, String orderId) {
        return call("order-detail", body(null, "market", market, "orderId", orderId), TypeToken.get(OrderDetailResponse.class));
    }

    public Observable<BaseResponse<List<ConditionOrderResponse.ConditionOrderBean>>> requestInEffectConditionOrder(String market) {
        return call("in-effect-condition-order", body(null, "market", market),
                new TypeToken<List<ConditionOrderResponse.ConditionOrderBean>>() {
                });
    }

    public Observable<BaseResponse<ConditionOrderResponse>> queryAllConditionOrderRecord(ConditionTradeOrderRequest request) {
        return call("all-condition-order", body(request), TypeToken.get(ConditionOrderResponse.class));
    }

    public Observable<BaseResponse<List<SmartOrderResponse.SmartOrderBean>>> requestInEffectSmartOrder(String market) {
        return call("in-effect-smart-order", body(null, "market", market), new TypeToken<List<SmartOrderResponse.SmartOrderBean>>() {
        });
    }

    public Observable<BaseResponse<TradeQuantityResponse>> getTradeQuantity(TradeQuantityRequest request) {
        return call("trade-quantity", body(request), TypeToken.get(TradeQuantityResponse.class));
    }

    public Observable<BaseResponse<ModifyRangeResponse>> queryModifiedRange(String market, ModifiedRangeRequest request) {
        return call("modified-range", body(request, "market", market), TypeToken.get(ModifyRangeResponse.class));
    }

    public Observable<BaseResponse<StockTradeInfoResp>> queryStockMarginRatio(List<String> symbols, String market) {
        return call("stock-margin-ratio", body(null, "symbols", symbols, "market", market), TypeToken.get(StockTradeInfoResp.class));
    }

    public Observable<BaseResponse<SpreadTableResponse>> queryPriceGapTableV2(String market) {
        // Uses post() directly because this endpoint ends in "/v2", which call() cannot produce.
        return post(T + "price-gap-table/v2", body(null, "market", market), TypeToken.get(SpreadTableResponse.class));
    }

    public Observable<BaseResponse<AssetsResponse>> queryAssets(String currency) {
        // doOnNext runs keepRates on each response before subscribers receive it; an error
        // emission skips it.
        return call("query-assets", body(null, "currency", currency), TypeToken.get(AssetsResponse.class))
                .doOnNext(TradeLoader::keepRates);
    }

    public Observable<BaseResponse<AssetsResponse>> queryAssetsCrypto(String currency) {
        return call("query-assets-crypto", body(null, "currency", currency), TypeToken.get(AssetsResponse.class))
                .doOnNext(TradeLoader::keepRates);
    }

    public Observable<BaseResponse<AccountAssetsResponse>> queryAccountAssets(String market) {
        return call("query-account-assets", body(null, "market", market), TypeToken.get(AccountAssetsResponse.class));
    }

    public Observable<BaseResponse<TradeTimeSessionResp>> getTradeTimeSession(int greyFlag, String market) {
        // greyFlag is boxed from an int, so it is always present in the body, unlike the market
        // string.
        return call("trade-time-session", body(null, "greyFlag", greyFlag, "market", market), TypeToken.get(TradeTimeSessionResp.class));
    }

    public Observable<BaseResponse<String>> queryDailyMarginTradeTime() {
        // With no request and no pairs the body is an empty map.
        return call("daily-margin-trade-time", body(null), TypeToken.get(String.class));
    }

    public Observable<BaseResponse<List<DailyMarginStockResp>>> queryDailyMarginStockList() {
        return call("daily-margin-stock-list", body(null), new TypeToken<List<DailyMarginStockResp>>() {
        });
    }

    public Observable<BaseResponse<CurrencyEnumResp>> getCurrencyEnum() {
        return call("currency-enum", body(null), TypeToken.get(CurrencyEnumResp.class));
    }

    public Observable<BaseResponse<List<ExchangeRateResp>>> queryCurrencyExchangeRate() {
        return call("currency-exchange-rate", body(null), new TypeToken<List<ExchangeRateResp>>() {
        });
    }

    public Observable<BaseResponse<InitCurrencyExchangeResponse>> initCurrencyExchange(String sourceCurrency, String targetCurrency, String fundAccount) {
        return call("init-currency-exchange", body(null, "sourceCurrency", sourceCurrency, "targetCurrency", targetCurrency,
                "fundAccount", fundAccount), TypeToken.get(InitCurrencyExchangeResponse.class));
    }

    public Observable<BaseResponse<Object>> applyCurrencyExchange(double amount, String sourceCurrency, String targetCurrency, String fundAccount) {
        // amount is boxed from a double, so it is always sent, even when zero.
        return call("apply-currency-exchange", body(null, "amount", amount, "sourceCurrency", sourceCurrency,
                "targetCurrency", targetCurrency, "fundAccount", fundAccount));
    }

    public Observable<BaseResponse<FundAllocateInfoResponse>> requestFundAllocateInfo(String currency) {
        return call("fund-allocate-info", body(null, "currency", currency), TypeToken.get(FundAllocateInfoResponse.class));
    }

    public Observable<BaseResponse<ApplyAllocateResponse>> applyFundAllocate(ApplyAllocateRequest request) {
        return call("apply-fund-allocate", body(request), TypeToken.get(ApplyAllocateResponse.class));
    }

    public Observable<BaseResponse<Object>> updateTradeFundPwd(UpdateTradeFundPwdRequest request) {
        return call("update-trade-fund-pwd", body(request));
    }

    public Observable<BaseResponse<Object>> updateFundAccountPwd(UpdateTradeFundPwdRequest request) {
        return call("update-fund-account-pwd", body(request));
    }

    public Observable<BaseResponse<QueryNeedShowTipsResp>> queryNeedShowTips() {
        return call("query-need-show-tips", body(null), TypeToken.get(QueryNeedShowTipsResp.class));
    }

    public Observable<BaseResponse<Object>> checkRiskTips(boolean todayNotTip) {
        return call("check-risk-tips", body(null, "todayNotTip", todayNotTip));
    }

    public Observable<BaseResponse<EndOrderLanguageResp>> queryEndOrderLangu() {
        return call("query-statement-language", body(null), TypeToken.get(EndOrderLanguageResp.class));
    }

    public Observable<BaseResponse<Object>> modifyEndOrderLangu(int languageStatement) {
        return call("modify-statement-language", body(null, "languageStatement", languageStatement));
    }

    /** A page of statements of an account type (statementType 0 all, 1 daily, 2 monthly) in a period or range (ms). */
    public Observable<BaseResponse<EndOrderRecordResp>> queryEndOrderRecords(int accountType, int statementType, int dateType,
                                                                           int pageNum, int pageSize, long startTime, long endTime) {
        // Every argument here is a primitive, so all seven keys are always sent.
        return call("query-statement-list", body(null, "accountType", accountType, "statementType", statementType,
                "dateType", dateType, "pageNum", pageNum, "pageSize", pageSize, "startTime", startTime, "endTime", endTime),
                TypeToken.get(EndOrderRecordResp.class));
    }

    /** The statement file's bytes, unparsed. */
    public Observable<ResponseBody> downloadEndOrderByFtp(Object id) {
        // Goes through observe() without the parsing map; with @Streaming the body is not buffered
        // in full, so the subscriber reads and closes it. A null id leaves the body empty.
        return observe(mBaseServices.download(T + "download-statement/v1", body(null, "id", id)));
    }

    private static void keepRates(BaseResponse<AssetsResponse> response) {
        // getData() is null when the server sent no data, since post() keeps a missing data
        // element as null.
        AssetsResponse.putRates(response.getData());
    }

    private Observable<BaseResponse<Object>> call(String name, Map<String, Object> body) {
        // Object as the target type makes Gson turn data into plain maps, lists or primitives;
        // callers of these methods get no typed model.
        return call(name, body, TypeToken.get(Object.class));
    }

    private <T> Observable<BaseResponse<T>> call(String name, Map<String, Object> body, TypeToken<T> type) {
        // In this expression T is the String path field, not the method's type parameter T, which
        // lives only in type positions.
        return post(T + name + "/v1", body, type);
    }

    /** Posts body to path and reads the data of the answer as type. */
    private <T> Observable<BaseResponse<T>> post(String path, Map<String, Object> body, TypeToken<T> type) {
        // code and msg are copied unchanged; only a present data element is parsed. A parse
        // failure inside map ends the Observable with an error instead of emitting.
        return observe(mBaseServices.post(path, body).map(raw -> new BaseResponse<T>(raw.getCode(), raw.getMsg(),
                raw.getData() == null ? null : SingleManager.getGson().fromJson(raw.getData(), type.getType()))));
    }

    private static Map<String, Object> body(Object request, Object... keyValues) {
        // A fresh HashMap per call, so later keys overwrite earlier ones: request fields first,
        // then each named pair in order.
        Map<String, Object> map = new HashMap<>();
        if (request != null) {
            // getAsJsonObject throws if the request serializes to something other than a JSON
            // object, such as a string or array.
            com.google.gson.JsonObject json = SingleManager.getGson().toJsonTree(request).getAsJsonObject();
            for (String key : json.keySet()) {
                // Request fields enter as Gson JsonElement values, while named pairs below enter
                // as the raw Java objects.
                map.put(key, json.get(key));
            }
        }
        // Walks keys and values two at a time; with an odd count the last key has no value and is
        // ignored. Example: body(null, "market", "HK", "orderId") gives {market=HK}.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // Null values are skipped, so a null argument means the key is absent instead of sent
            // as null; body(null, "market", null) gives an empty map.
            if (keyValues[i + 1] != null) {
                // Every even-position entry must be a String, or this cast throws
                // ClassCastException.
                map.put((String) keyValues[i], keyValues[i + 1]);
            }
        }
        return map;
    }

    interface TradeService {
        String JSON = "Content-Type: application/json; charset=utf-8";

        /**
         * Every request carries the JSON content type and a Domain-Name header with value
         * jy_center; data comes back as a raw JsonElement for post() to parse.
         */
        @Headers({JSON, "Domain-Name: jy_center"})
        @POST
        Observable<BaseResponse<com.google.gson.JsonElement>> post(@retrofit2.http.Url String path, @Body Map<String, Object> body);

        @Streaming
        @Headers({JSON, "Domain-Name: jy_center"})
        @POST
        Observable<ResponseBody> download(@retrofit2.http.Url String path, @Body Map<String, Object> body);
    }
}
