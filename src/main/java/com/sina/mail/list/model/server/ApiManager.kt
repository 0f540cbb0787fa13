/*
 * Builds the server clients lazily and hands out API interfaces made from them, each created on
 * first access. Two Retrofit clients share the base URL, the Gson with ResponseAdapter.FACTORY, a
 * logger that writes to AppLogger under tag "SLAPI", the token interceptor and
 * ResultCallAdapterFactory. They differ only in that baseRetrofit also adds BaseApiInterceptor.
 * Account, list and share calls go through baseRetrofit; download and feedback calls go through
 * upAndDownRetrofit. ApiService exposes the same Gson instances.
 */
package com.sina.mail.list.model.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sina.lib.common.rest.RetrofitFactory
import com.sina.lib.common.rest.interceptor.BaseApiInterceptor
import com.sina.lib.common.rest.interceptor.HttpLoggingInterceptor
import com.sina.lib.common.rest.interceptor.TokenResetInterceptor
import com.sina.lib.common.util.AppLogger
import com.sina.mail.list.SlistException
import com.sina.mail.list.model.server.adapter.ResponseAdapter
import com.sina.mail.list.model.server.adapter.ResultCallAdapterFactory
import com.sina.mail.list.model.server.api.AccountApi
import com.sina.mail.list.model.server.api.DownloadApi
import com.sina.mail.list.model.server.api.FeedbackApi
import com.sina.mail.list.model.server.api.ListApi
import com.sina.mail.list.model.server.api.ShareApi
import com.sina.mail.list.model.slist.AccountRepository
import retrofit2.Retrofit

object ApiManager {

    /**
     * Server base URL. The system property "slist.api.baseUrl" (read once, on first use) points it
     * at another server, e.g. a local test server.
     */
    private val baseUrl: String by lazy {
        System.getProperty("slist.api.baseUrl") ?: "https://api.service.example"
    }

    /**
     * Plain Gson with no registered adapters, unlike gson below.
     */
    val defaultGson: Gson by lazy {
        Gson()
    }

    /**
     * Both Retrofit clients parse with this instance, so every type ResponseAdapter.FACTORY
     * handles goes through that adapter.
     */
    val gson: Gson by lazy {
        GsonBuilder().registerTypeAdapterFactory(ResponseAdapter.FACTORY)
                .create()
    }

    private val logger = object : HttpLoggingInterceptor.LogConfig {
        override fun log(message: String) {
            AppLogger.getInstance().debug("SLAPI", message)
        }
    }

    /**
     * The lambda gets a fresh token by calling AccountRepository.requestToken with the current
     * account's mobile. Being lazy, one interceptor is built and shared by both clients.
     */
    private val tokenInterceptor: TokenResetInterceptor by lazy {
        TokenResetInterceptor("access_token", "r", SlistException.SLAPI_ACCESS_TOKEN_EXPIRED) {
            AccountRepository.requestToken(AccountRepository.currentAccount.mobile).token
        }
    }

    /**
     * Adds BaseApiInterceptor after the token interceptor. authApi, slistApi and otherApi are
     * created from this client.
     */
    private val baseRetrofit: Retrofit by lazy {
        RetrofitFactory.create(baseUrl, gson, logger, tokenInterceptor, BaseApiInterceptor())
                .addCallAdapterFactory(ResultCallAdapterFactory.create())
                .build()
    }

    /**
     * The named vararg is spread from an array, so the token interceptor is the only extra
     * interceptor. DownloadApi and FeedbackApi use this client.
     */
    private val upAndDownRetrofit: Retrofit by lazy {
        RetrofitFactory.create(baseUrl, gson, logger, interceptors = *arrayOf(tokenInterceptor))
                .addCallAdapterFactory(ResultCallAdapterFactory.create())
                .build()
    }

    val authApi: AccountApi by lazy {
        baseRetrofit.create(AccountApi::class.java)
    }

    val slistApi: ListApi by lazy {
        baseRetrofit.create(ListApi::class.java)
    }

    val slistUpAndDownApi: DownloadApi by lazy {
        upAndDownRetrofit.create(DownloadApi::class.java)
    }

    val settingApi: FeedbackApi by lazy {
        upAndDownRetrofit.create(FeedbackApi::class.java)
    }

    val otherApi: ShareApi by lazy {
        baseRetrofit.create(ShareApi::class.java)
    }

    /**
     * The Gson instances under the names the entity converters and ResultCall use.
     */
    object ApiService {
        @JvmStatic
        fun getInstance(): Gson = gson

        val defaultGson: Gson
            get() = ApiManager.defaultGson
    }

}
