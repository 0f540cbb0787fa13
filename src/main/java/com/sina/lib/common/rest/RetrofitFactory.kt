/*
 * Builds Retrofit builders over a new OkHttp client with 20-second connect, read and write
 * timeouts and a Gson converter; callers still add call adapters and call build. Both overloads
 * add interceptors in a fixed order. OkHttp runs application interceptors in the order they were
 * added, so an earlier one sees each request before later ones change it.
 */
package com.sina.lib.common.rest

import com.google.gson.Gson
import com.sina.lib.common.rest.interceptor.HeaderInterceptor
import com.sina.lib.common.rest.interceptor.HttpLoggingInterceptor
import com.sina.lib.common.rest.interceptor.HttpLoggingInterceptor.LogConfig
import com.sina.lib.common.rest.interceptor.RequestHeaderProvider
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitFactory {

    @JvmStatic
    fun create(baseUrl: String, gson: Gson, logConfig: LogConfig?, vararg interceptors: Interceptor): Retrofit.Builder {
        val httpClientBuilder = OkHttpClient()
                .newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
        // BODY-level logging is added before the caller's interceptors, so it logs requests before
        // they modify them.
        logConfig?.let {
            val loggingInterceptor = HttpLoggingInterceptor(it)
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
            httpClientBuilder.addInterceptor(loggingInterceptor)
        }
        interceptors.forEach {
            httpClientBuilder.addInterceptor(it)
        }
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
    }

    /**
     * 单线程
     */
    @JvmStatic
    fun create(
            baseUrl: String = "",
            gson: Gson,
            logConfig: LogConfig? = LogConfig.DEFAULT,
            headerProvider: RequestHeaderProvider? = null,
            vararg interceptors: Interceptor): Retrofit.Builder {
        // Each call makes its own one-thread pool, and Retrofit runs asynchronous callbacks on it,
        // so callbacks run one at a time in the order they were submitted.
        val singleThreadPool = Executors.newFixedThreadPool(1)
        val httpClientBuilder = OkHttpClient()
                .newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
        // The header interceptor goes first, so the logging interceptor after it shows the added
        // headers.
        headerProvider?.let {
            httpClientBuilder.addInterceptor(HeaderInterceptor(headerProvider))
        }
        // This overload logs headers only and uses DEFAULT unless the caller passes null, which
        // turns logging off.
        logConfig?.let {
            val loggingInterceptor = HttpLoggingInterceptor(it)
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS)
            httpClientBuilder.addInterceptor(loggingInterceptor)
        }
        interceptors.forEach {
            httpClientBuilder.addInterceptor(it)
        }
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .callbackExecutor(singleThreadPool)
    }
}
