/*
 * Declares Retrofit endpoints for an AI service and exposes them as RxJava Observables. Each
 * public method calls the matching AIService method on mBaseServices and passes the result through
 * observe, both inherited from BaseLoader. Every endpoint sends a JSON content type and a
 * Domain-Name header set to ai_center. getTrading wraps a single stock code in a one-element list
 * to build its request body.
 */
package com.fentalor.stock.module.ai

import androidx.annotation.Keep
import com.fentalor.stock.module.ai.bean.InformationSummaryResponse
import com.fentalor.stock.module.ai.bean.StockTradingRequest
import com.fentalor.stock.module.ai.bean.StockTradingResponse
import com.fentalor.stock.module.quote.search.api.SearchResponse
import com.yx.basic.model.http.engine.base.BaseLoader
import com.yx.basic.model.http.engine.base.BaseResponse
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

class AiLoader : BaseLoader<AiLoader.AIService>() {
    @Keep
    interface AIService {

        @Headers("Content-Type: application/json; charset=utf-8", "Domain-Name: ai_center")
        @GET("/datacenter-chatagent/admin-api/ai/manager/getInformationSummary")
        fun getInformationSummary(@Query("artId") artId: String): Observable<BaseResponse<InformationSummaryResponse>>

        /**
         * Unlike the two GET calls, which send their argument as a query parameter, this call
         * serialises its request object as the JSON body.
         */
        @Headers("Content-Type: application/json; charset=utf-8", "Domain-Name: ai_center")
        @POST("/datacenter-chatagent/admin-api/ai/manager/getTrading")
        fun getTrading(@Body request: StockTradingRequest): Observable<BaseResponse<StockTradingResponse>>


        /**
         * The keyword is sent as the keyword query parameter, and the reply reuses the search
         * module's SearchResponse type.
         */
        @Headers("Content-Type: application/json; charset=utf-8", "Domain-Name: ai_center")
        @GET("/datacenter-chatagent/admin-api/ai/manager/getQuestionHotSpot")
        fun getQuestionHotSpot(@Query("keyword") keyword: String): Observable<BaseResponse<SearchResponse>>
    }

    /**
     * 根据标题id 获取详细内容
     */
    fun getInformationSummary(artId: String): Observable<BaseResponse<InformationSummaryResponse>> =
        observe(mBaseServices.getInformationSummary(artId))

    /**
     * 获取问题热点
     */
    fun getQuestionHotSpot(keyword: String): Observable<BaseResponse<SearchResponse>> =
        observe(mBaseServices.getQuestionHotSpot(keyword))

    /**
     * 获取交易指数
     */
    fun getTrading(stockCode: String): Observable<BaseResponse<StockTradingResponse>> = observe(
        mBaseServices.getTrading(
            StockTradingRequest(listOf(stockCode))
        )
    )
}
