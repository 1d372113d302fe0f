/*
 * Retrofit endpoint that streams a file from any full URL passed at call time, emitting the raw
 * response body.
 */
package com.fentalor.stock.module.update;

import androidx.annotation.Keep;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

@Keep
public interface DownloadService {

    @GET
    @Streaming
    Observable<ResponseBody> downloadFile(@Url String url);
}
