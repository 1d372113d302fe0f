package com.yx.basic.model.http.engine;

import android.annotation.SuppressLint;

import com.yx.basic.DomainManager;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.engine.interceptor.DomainInterceptor;
import com.yx.basic.model.http.engine.interceptor.HeaderInterceptor;
import com.yx.basic.model.http.engine.interceptor.NetworkCheckInterceptor;
import com.yx.basic.model.http.engine.interceptor.XlogInterceptor;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Dns;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services (Gson, RxJava3) over OkHttp. Every service starts at a placeholder
 * base URL; DomainInterceptor sends each call to the domain of its Domain-Name header.
 * create() uses the platform's certificate checks and the domain proxy's DNS; createNoDns() the
 * same checks with the system DNS; createUnSafe() accepts any certificate (for hosts reached by IP).
 */
public final class HttpEngine {
    private static final String BASE_URL = "https://" + DomainInterceptor.PLACEHOLDER_HOST + "/";
    private static final HttpEngine INSTANCE = new HttpEngine();

    private Retrofit mSafe;
    private Retrofit mUnSafe;
    private Retrofit mNoDns;

    private HttpEngine() {
    }

    public static HttpEngine get() {
        return INSTANCE;
    }

    /**
     * Drops the clients and their pooled connections, so the next services see the new domains.
     */
    public static void evictAll() {
        synchronized (INSTANCE) {
            for (Retrofit retrofit : new Retrofit[]{INSTANCE.mSafe, INSTANCE.mUnSafe, INSTANCE.mNoDns}) {
                if (retrofit != null) {
                    ((OkHttpClient) retrofit.callFactory()).connectionPool().evictAll();
                }
            }
            INSTANCE.mSafe = null;
            INSTANCE.mUnSafe = null;
            INSTANCE.mNoDns = null;
        }
    }

    public synchronized <T> T create(Class<T> service) {
        if (mSafe == null) {
            mSafe = build(client(false, false, DomainManager.INSTANCE.getProxyDns()));
        }
        return mSafe.create(service);
    }

    public synchronized <T> T createUnSafe(Class<T> service) {
        if (mUnSafe == null) {
            mUnSafe = build(client(true, false, DomainManager.INSTANCE.getProxyDns()));
        }
        return mUnSafe.create(service);
    }

    public synchronized <T> T createNoDns(Class<T> service) {
        if (mNoDns == null) {
            mNoDns = build(client(false, false, Dns.SYSTEM));
        }
        return mNoDns.create(service);
    }

    private static Retrofit build(OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(SingleManager.getGson()))
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build();
    }

    @SuppressLint({"CustomX509TrustManager", "TrustAllX509TrustManager"})
    private static OkHttpClient client(boolean trustAll, boolean skipHostVerify, Dns dns) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .dns(dns)
                .addInterceptor(new NetworkCheckInterceptor())
                .addInterceptor(new DomainInterceptor())
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(new XlogInterceptor());
        if (trustAll) {
            X509TrustManager trustManager = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{trustManager}, new SecureRandom());
                builder.sslSocketFactory(context.getSocketFactory(), trustManager);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        if (skipHostVerify) {
            builder.hostnameVerifier((hostname, session) -> true);
        }
        return builder.build();
    }
}
