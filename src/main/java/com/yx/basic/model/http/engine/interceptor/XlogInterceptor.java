/*
 * Intercepts every OkHttp call to record API failures and passes the response through unchanged.
 * Transport exceptions are logged with the URL and rethrown. HTTP 400–599 responses are reported,
 * and so is any other response whose JSON business code is not in the exclusion list. The body is
 * read from a clone of the buffered source and parsed into BaseResponse with the shared Gson. Each
 * report becomes an "ApiError" ElkLog row, inserted on the shared thread pool, plus an error line
 * in YXLog.
 */
package com.yx.basic.model.http.engine.interceptor;

import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.log.ElkLog;
import com.yx.basic.utils.log.ElkLogDao;
import com.yx.basic.utils.log.YXLog;

import okio.Buffer;
import okio.BufferedSource;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/*******************************************************************************
 * Description: 用于记录  http请求exception和 自定义异常的拦截器
 *
 *******************************************************************************/
public class XlogInterceptor  implements Interceptor {
    private static final String TAG = "XlogInterceptor";


    //不写入ElkLog的地址
    private static final String FILTER_LOG_URL = "/quotes-applogupload/api/v1/logjson";
    private static final String AI_HELP_FILTER_URL = "/activity-server/api/get-guess-stock-info/v1";

    /**
     * Business codes treated as normal for responses outside 400–599; a body carrying any of these
     * is not reported.
     */
    private List<Integer> mExcludeErrorCodes = Arrays.asList(0, 806901, 806916, 800002, 800000, 102127,
            818007, 300101, 300302, 406451, 410202, 301003, 409984, 409978);

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response httpResponse;
        // Network or downstream failures are only logged here and are rethrown unchanged, so
        // callers see the same exception.
        try {
            httpResponse = chain.proceed(chain.request());
        } catch (Exception e) {
            YXLog.e(TAG, "Api异常：[url=" + chain.request().url() + "] " + e.getMessage());
            throw e;
        }

        HttpUrl httpUrl = chain.request().url();
        String tag = httpUrl.encodedPath();
        //1. http异常 打印日志到xlog和数据库
        if (httpResponse.code() >= 400 && httpResponse.code() < 600) {

            try {
                String url = httpUrl.toString();
                // Calls to the log upload endpoint are skipped, so that endpoint's own failures do
                // not create further log rows.
                if (!url.contains(FILTER_LOG_URL)){
                    ResponseBody responseBody = httpResponse.body();
                    String rBody = "";
                    if (responseBody != null) {
                        BufferedSource source = responseBody.source();
                        // Buffers the whole body, then reads a clone, so the original bytes stay
                        // in the source for whoever consumes the response next.
                        source.request(Long.MAX_VALUE);
                        Buffer buffer = source.buffer();
                        rBody = buffer.clone().readString(StandardCharsets.UTF_8);
                    }
                    //http请求返回异常码，尝试解析body并存log
                    try {
                        // An empty body makes Gson return null and non-JSON makes it throw; either
                        // way the catch below records the HTTP status with the raw body.
                        BaseResponse baseResponse = SingleManager.getGson().fromJson(rBody, BaseResponse.class);
                        // If the body still claims success, the HTTP status such as "503" is
                        // recorded with the raw body; otherwise the body's own code and message
                        // are recorded.
                        if (baseResponse.getCode() == BaseResponse.CODE_SUCCESS) {
                            insertElkLog(String.valueOf(httpResponse.code()), rBody, url, tag);
                        } else {
                            insertElkLog(String.valueOf(baseResponse.getCode()), baseResponse.getMsg(), url, tag);
                        }
                    } catch (Throwable throwable) {
                        insertElkLog(String.valueOf(httpResponse.code()), rBody, url, tag);
                    }
                    YXLog.e(TAG, "Api异常 【url:" + url + "; code:" + httpResponse.code() + "; Decs: " + rBody + "]");
                }
            } catch (Exception e) {
                YXLog.e(TAG, e);
            }
        } else {
            //http请求正常时，检查业务返回码
            try {
                // Reached for any status outside 400–599; a parse failure here is caught below and
                // only logged.
                ResponseBody responseBody = httpResponse.body();
                if (responseBody != null) {
                    BufferedSource source = responseBody.source();
                    source.request(Long.MAX_VALUE);
                    Buffer buffer = source.buffer();
                    String rBody = buffer.clone().readString(StandardCharsets.UTF_8);
                    BaseResponse baseResponse = SingleManager.getGson().fromJson(rBody, BaseResponse.class);
                    String url = chain.request().url().toString();
                    // Example: a body with code 0 or 806901 is ignored, while code 123 on any URL
                    // outside the two filtered paths is reported.
                    if(!mExcludeErrorCodes.contains(baseResponse.getCode()) && !url.contains(FILTER_LOG_URL) &&
                        !url.contains(AI_HELP_FILTER_URL)) {
                        insertElkLog(String.valueOf(baseResponse.getCode()), baseResponse.getMsg(), url, tag);
                        YXLog.e(TAG, "Http正常 Api异常 【url:" + url + "; code:" + baseResponse.getCode() + "; Decs: " + baseResponse.getMsg() + "]");
                    }
                }
            } catch (Exception e) {
                YXLog.e(TAG, e);
            }
        }
        return httpResponse;
    }

    /**
     * Runs the database insert on the shared pool so the call thread does not wait; the logged id
     * is whatever ElkLogDao.insert returns.
     */
    private void insertElkLog(String code, String desc, String url, String tag) {

        SingleManager.getThreadPool(). execute(() -> {
            ElkLog elkLog = new ElkLog();
            elkLog.setType("ApiError");
            elkLog.setCode(code);
            elkLog.setDesc(desc);
            elkLog.setUrl(url);
            YXLog.i(TAG, "插入log，id=" + ElkLogDao.insert(elkLog));
        });

    }
}
