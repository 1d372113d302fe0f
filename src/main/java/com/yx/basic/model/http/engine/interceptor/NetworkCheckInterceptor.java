/*
 * OkHttp interceptor that throws NetworkNotConnectedException before the request goes out while
 * the device is offline, and otherwise passes the request on unchanged.
 */
package com.yx.basic.model.http.engine.interceptor;

import com.yx.basic.base.BaseApplication;
import com.yx.basic.model.http.engine.exception.NetworkNotConnectedException;
import com.yx.basic.utils.NetUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Fails a request at once with NetworkNotConnectedException while the device is offline.
 */
public class NetworkCheckInterceptor extends InterceptorBase implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // With no application context yet, the check is skipped and the request proceeds.
        if (BaseApplication.get() != null && !NetUtil.isNetWorkConnected(BaseApplication.get())) {
            throw new NetworkNotConnectedException();
        }
        return chain.proceed(chain.request());
    }
}
