/*
 * Fetches remote feature configuration from /feature through a Retrofit service built once in
 * init, passing the stored feature sync key. After the response is saved, syncFeature reacts to
 * what changed. An increased pull-log value uploads logs, an increased JS version reinitializes
 * resources, and a non-empty feature payload runs the AppFixData check. It then records the
 * user-privacy version. Requests carry only a vid header and no token, plus the shared request and
 * response interceptors.
 */
package com.tencent.calvaza.account.model

import com.alibaba.fastjson.JSON
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.account.domain.FeatureConfig
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.feature.FeatureJsVersion
import com.tencent.calvaza.feature.FeaturePullLog
import com.tencent.calvaza.feature.FeatureUserPrivacyVersion
import com.tencent.calvaza.feature.network.Https
import com.tencent.calvaza.feature.network.ServiceEndPoint
import com.tencent.calvaza.feedback.model.FeedbackManager
import com.tencent.calvaza.kvDomain.generate.KVDeviceRelatedStorage
import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.network.interceptor.WRRequestInterceptor
import com.tencent.calvaza.network.interceptor.WRResponseInterceptor
import com.tencent.calvaza.preferences.ConditionDeviceStorage
import com.tencent.calvaza.reader.util.ParagraphHelper
import com.tencent.calvaza.review.mp.model.Resource
import com.tencent.calvaza.crashreport.WRCrashReport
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

object FeatureService {
    /**
     * This is assigned once in the init block below and never reassigned.
     */
    private val mFeatureService: FeatureService.BaseFeatureService

    //
    // public methods.
    //
    fun get(): FeatureService.BaseFeatureService {
        return mFeatureService
    }

    /**
     * The returned Observable emits true once per successful sync. On any error it completes
     * without emitting, so callers never see the failure.
     */
    fun syncFeature(): Observable<Boolean> {
        return Observable.fromCallable {
            AccountSettingManager.getInstance().featureSyncKey
        }.flatMap {
            this.get().syncFeature(it).doOnNext {
                // The values are read before save() and again after it, so only a real increase
                // triggers work. For example, a pull-log value of 3 before and 4 after starts a
                // log upload, while 4 and 4 does nothing.
                val lastErrorLogUploadFeature = Features.get(FeaturePullLog::class.java) as Int
                val lastJsVersionFeature = Features.get(FeatureJsVersion::class.java) as Int
                it.save()
                val errorLogUploadFeature = Features.get(FeaturePullLog::class.java) as Int
                val jsVersionFeature = Features.get(FeatureJsVersion::class.java) as Int
                if (errorLogUploadFeature > lastErrorLogUploadFeature) {
                    FeedbackManager.uploadLogToQCloudCos {
                        WRCrashReport.reportToRDM(it)
                    }
                }
                if (jsVersionFeature > lastJsVersionFeature) {
                    Resource.getInstance().init(true)
                }
                val feature = it.feature
                // Any non-empty feature payload triggers the fix check. AppFixData then applies
                // its own timestamp filter, so repeated syncs do not reapply the same fix.
                if (!feature.isNullOrEmpty()) {
                    AppFixData.fixAppData()
                }
            }.map {
                true
            }.doOnNext{
                val currentVersion = Features.get(FeatureUserPrivacyVersion::class.java) as Int
                val userPrivacyVersion = ConditionDeviceStorage.userPrivacyVersion
                // The stored raw value is parsed as a boxed Integer, so a missing entry can fall
                // back to the storage default on the next line.
                val storedPrivacyVersion = JSON.parseObject(KVDeviceRelatedStorage(userPrivacyVersion.prefix + userPrivacyVersion.prefKey).value, Int::class.javaObjectType)
                val lastPrivacyVersion = ((storedPrivacyVersion ?: userPrivacyVersion.defaultValue) as Number).toInt()
                // The flag is set only for a known, non-negative older version. For example,
                // stored 2 with current 3 sets it, while stored -1 leaves it unset.
                if (lastPrivacyVersion < currentVersion && lastPrivacyVersion >= 0) {
                    AccountSettingManager.getInstance().userPrivacyUpdate = true
                }
                // The current version is stored whether or not the flag was raised, so the same
                // upgrade is flagged only once.
                ConditionDeviceStorage.userPrivacyVersion.set(currentVersion)
                ParagraphHelper.initSkipFirstNodeTopMargin()
            }.onErrorResumeNext {
                // 同步失败时忽略错误
                Observable.empty()
            }
        }
    }

    //
    // private classes.
    //
    private class NoTokenInterceptor : Interceptor {

        /**
         * Adds a vid header only while an account is logged in. Otherwise the request goes on
         * unchanged.
         */
        override fun intercept(chain: Interceptor.Chain): Response {

            // Remote config no need token, this interceptor just has vid.
            val account = AccountManager.getInstance().currentLoginAccount

            if (account != null) {
                val requestBuilder = chain.request()
                        .newBuilder()
                        .addHeader("vid", account.vid)
                return chain.proceed(requestBuilder.build())
            } else { // if accunt is empty, ignore to set vid,
                return chain.proceed(chain.request())
            }
        }

    }

    //
    // network interface.
    //

    interface BaseFeatureService {

        /**
         * The synckey query carries the value saved from the previous sync.
         */
        @GET("/feature")
        fun syncFeature(@Query("synckey") synckey: Long): Observable<FeatureConfig>
    }

    //
    // static code block.
    //
    init {
        // The base URL joins the Https feature's schema, "://", and the ServiceEndPoint feature's
        // url.
        val retrofit = Retrofit.Builder().baseUrlFactory(object : UrlFactory() {
            override fun baseUrl(): HttpUrl? {
                return HttpUrl.parse(Features.of(Https::class.java).schema() + "://" + Features.of(ServiceEndPoint::class.java).url())
            }
        })
                .client(Networks.newHttpClientWithIntercept(NoTokenInterceptor(),
                        WRRequestInterceptor(),
                        WRResponseInterceptor()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createAsync())
                .addConverterFactory(FastjsonConverterFactory.create())
                .build()
        // The client applies NoTokenInterceptor first, then the shared request and response
        // interceptors. Responses are parsed by fastjson and returned as async RxJava Observables.
        mFeatureService = retrofit.create(BaseFeatureService::class.java)
    }
}
