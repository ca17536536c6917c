/*
 * Passes the host app's callbacks and settings into the network layer's singleton objects. A
 * single call to init copies each argument into a mutable field on the login, verify, block,
 * response, over-frequency, error, retry, socket, service and Networks objects. Those objects then
 * read their behaviour from these fields instead of taking dependencies themselves. init must run
 * before any of them is used, because until then each field keeps its declared default. Most
 * arguments are stored as functions and re-evaluated on each use, while the integer and boolean
 * settings and recordUrlCount's result are fixed at the moment of the call.
 */
package com.tencent.calvaza.network

import com.tencent.calvaza.component.httpdns.DnsType
import com.tencent.calvaza.component.httpdns.HttpDns
import com.tencent.calvaza.component.httpdns.Statistics
import com.tencent.calvaza.network.interceptor.BlockInterceptor
import retrofit2.HttpLoggingInterceptor
import com.tencent.calvaza.network.interceptor.LoginInfo
import com.tencent.calvaza.network.interceptor.LoginStateInterceptor
import com.tencent.calvaza.network.interceptor.OverFreqInterceptor
import com.tencent.calvaza.network.interceptor.VerifyAccountInterceptor
import com.tencent.calvaza.network.interceptor.WRResponseInterceptor
import java.net.InetAddress
import okhttp3.Interceptor
import retrofit2.RetryError
import rx.Observable

object NetworkModule {
    /**
     * Defaults to false until init replaces it, and is re-invoked on each read so the answer can
     * change at runtime.
     */
    internal var ignoreSslError: () -> Boolean = { false }

    /**
     * Defaults to 0 until init replaces it, and like ignoreSslError it is evaluated on each read
     * rather than cached.
     */
    internal var serviceEndPoint: () -> Int = { 0 }

    /**
     * Assigns every argument as given with no validation, so calling it again overwrites earlier
     * values. Any optional hook left at its null default overwrites a previous hook in Networks
     * with null.
     */
    fun init(
            ignoreSslError: () -> Boolean,
            serviceEndPoint: () -> Int,

            isCheckLoginState: () -> Boolean,
            getLoginInfo: () -> LoginInfo,
            captchaTicket: () -> String,
            captchaRandStr: () -> String,
            getReviewAuthorVid: (String) -> String?,
            getBookInventoryAuthorVid: (String) -> String?,
            isBlackMeUserFromDB: (String) -> Boolean,
            isBlackUserFromDB: (String) -> Boolean,
            isExistBlack: () -> Boolean,
            logNetworkResponse: (String, Int, Long) -> Unit,
            onReceive: (Boolean, Boolean, Boolean) -> Unit,
            onNetworkErrorVidBlacked: () -> Unit,
            onNetworkResponseError: (String, Int, Int, String?) -> Unit,
            connectTimeout: Int,
            readTimeOut: Int,
            blackTime: Int,
            allowRequestCheck: Boolean,
            tcpNoDelay: () -> Boolean,
            keepAlive: () -> Boolean,
            onAvailable: (Boolean, Boolean) -> Unit,
            onMainProcessRetry: (RetryError) -> Observable<*>,
            getBaseUrl: () -> String,
            getBaseMicroUrl: () -> String,
            httpLevel: () -> HttpLoggingInterceptor.Level,
            logErrorTrace: () -> Unit,
            extraInterceptor: List<Interceptor>,
            openHttpDns: () -> Boolean = { false },
            ipSorter: ((List<InetAddress>, Statistics) -> List<InetAddress>)? = null,
            onResolveDns: ((DnsType, String, List<InetAddress>, Long) -> Unit)? = null,
            onDnsEnd: ((String, Long, Int) -> Unit)? = null,
            onConnectEnd: ((String, Long, Int) -> Unit)? = null,
            onTlsEnd: ((String, Long, Int) -> Unit)? = null,
            onHostConnectFail: ((String, Int) -> Unit)? = null,
            onIpConnectFail: ((String, Int, Int) -> Unit)? = null,
            onCustomConfigHttpDns: ((HttpDns.Builder) -> Unit)? = null,
            recordUrlCount: () -> Int = { 300 },
            recordUrlBusAction: ((OverFreqInterceptor.RecentUrlRes) -> Unit)? = null
    ) {
        this.ignoreSslError = ignoreSslError
        this.serviceEndPoint = serviceEndPoint

        // Both login lambdas are stored rather than called, so the interceptor sees the current
        // login state on each request.
        LoginStateInterceptor.isCheckLoginState = isCheckLoginState
        LoginStateInterceptor.getLoginInfo = getLoginInfo

        VerifyAccountInterceptor.captchaTicket = captchaTicket
        VerifyAccountInterceptor.captchaRandStr = captchaRandStr

        // The four BlockInterceptor lookups take a string argument and are queried per use,
        // keeping block decisions tied to the latest stored data.
        BlockInterceptor.getReviewAuthorVid = getReviewAuthorVid
        BlockInterceptor.getBookInventoryAuthorVid = getBookInventoryAuthorVid
        BlockInterceptor.isBlackMeUserFromDB = isBlackMeUserFromDB
        BlockInterceptor.isBlackUserFromDB = isBlackUserFromDB
        BlockInterceptor.isExistBlack = isExistBlack

        WRResponseInterceptor.logNetworkResponse = logNetworkResponse

        NetworkChangeReceiver.onReceive = onReceive

        NetworkErrorHandler.onNetworkErrorVidBlacked = onNetworkErrorVidBlacked
        NetworkErrorHandler.onNetworkResponseError = onNetworkResponseError

        SocketFactoryImpl.tcpNoDelay = tcpNoDelay
        SocketFactoryImpl.keepAlive = keepAlive

        WRNetworkCallBack.onAvailable = onAvailable

        WRRetryHandler.onMainProcessRetry = onMainProcessRetry

        WRKotlinService.getBaseUrl = getBaseUrl
        WRKotlinService.getBaseMicroUrl = getBaseMicroUrl
        WRKotlinService.httpLevel = httpLevel
        WRKotlinService.logErrorTrace = logErrorTrace

        // These four values are copied once, so changing the host's settings later has no effect
        // without another init call.
        Networks.connectTimeout = connectTimeout
        Networks.readTimeOut = readTimeOut
        Networks.blackTime = blackTime
        Networks.allowRequestCheck = allowRequestCheck
        // addAll appends instead of replacing, so a second init call adds the same interceptors
        // again after the ones already registered.
        Networks.extraInterceptor.addAll(extraInterceptor)
        Networks.openHttpDns = openHttpDns
        Networks.ipSorter = ipSorter
        Networks.onResolveDns = onResolveDns
        Networks.onDnsEnd = onDnsEnd
        Networks.onConnectEnd = onConnectEnd
        Networks.onTlsEnd = onTlsEnd
        Networks.onHostConnectFail = onHostConnectFail
        Networks.onIpConnectFail = onIpConnectFail
        Networks.onCustomConfigHttpDns = onCustomConfigHttpDns

        // The lambda is invoked here, once, so the interceptor keeps a fixed count (300 by
        // default) and never sees later changes in what the lambda returns.
        OverFreqInterceptor.recordUrlCount = recordUrlCount()
        OverFreqInterceptor.recordUrlBusAction = recordUrlBusAction
    }
}
