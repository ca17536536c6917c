package com.tencent.calvaza.account.model

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.feature.network.ServiceEndPoint
import com.tencent.calvaza.modulecontext.ProcessManager
import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.network.interceptor.WRRequestInterceptor
import com.tencent.calvaza.network.interceptor.WRResponseInterceptor

import java.io.IOException

import moai.feature.Features

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

import retrofit2.Retrofit
import retrofit2.UrlFactory
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.comverter.fastjson.FastjsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

import rx.Observable

object FeatureServiceWrapper {

    private val mFeatureService: FeatureService

    fun get(): FeatureService = mFeatureService

    interface FeatureService {

        @GET("/feature")
        fun syncFeature(@Query("synckey") synckey: Long): Observable<FeatureConfig>
    }

    /**
     * Runs on first access to the object, so the client is created lazily and only once. An
     * exception thrown here makes that first access fail.
     */
    init {
        mFeatureService = Retrofit.Builder()
                .baseUrlFactory(object : UrlFactory() {
                    override fun baseUrl(): HttpUrl? {
                        // Reads the endpoint feature each time baseUrl() is called rather than
                        // once at build time. okhttp3's HttpUrl.parse returns null for a malformed
                        // string.
                        return HttpUrl.parse("http://" + Features.of(ServiceEndPoint::class.java).url())
                    }
                })
                .client(Networks.newHttpClientWithIntercept(NoTokenInterceptor(),
                        WRRequestInterceptor(), WRResponseInterceptor()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createAsync())
                .addConverterFactory(FastjsonConverterFactory.create())
                .build()
                .create(FeatureService::class.java)
    }

    private class NoTokenInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            // The current login account is looked up only in the main process. In any other
            // process, or when no one is logged in, the request goes on unchanged.
            val account = if (ProcessManager.isMainProcess()) AccountManager.getInstance().currentLoginAccount else null

            return if (account != null) {
                // Adds a "vid" header taken from the account and leaves the rest of the request as
                // it was built.
                val newRequest = chain.request().newBuilder()
                        .addHeader("vid", account.vid)
                        .build()
                chain.proceed(newRequest)
            } else chain.proceed(chain.request())
        }
    }
}
