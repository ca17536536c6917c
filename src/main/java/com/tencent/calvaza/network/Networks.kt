/*
 * Builds the app's OkHttp clients, shares them, and runs requests on them as RxJava observables.
 * One lazily built base client holds the response cache, the timeouts, a shared dispatcher,
 * HttpDns-backed DNS and an event listener that feeds per-address statistics. The other clients
 * derive from it through newBuilder and add cookie, login-state, logging and caller-supplied
 * interceptors. The setting and hook fields in the companion are read when the lazy values are
 * first built, so they must be assigned before the first request. fireRequest hands a RetryError
 * to WRRetryHandler and then reruns the call once. Helpers read errcode, errmsg and other fields
 * from the JSON body kept on an HttpException, and report the state of the device's connectivity.
 */
package com.tencent.calvaza.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.eink.BuildConfig
import com.tencent.calvaza.util.AppUtil
import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.tencent.calvaza.component.httpdns.DnsType
import com.tencent.calvaza.component.httpdns.HttpDns
import com.tencent.calvaza.component.httpdns.Statistics
import com.tencent.calvaza.crashreport.NoCrashThreadFactory
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.network.exception.WRRetryError
import com.tencent.calvaza.rxutil.TransformerSerial
import moai.rx.TransformerShareTo
import com.tencent.calvaza.scheduler.WRSchedulers
import java.io.IOException
import java.net.InetAddress
import java.net.URL
import java.security.KeyStore
import java.util.ArrayList
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Cache
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import retrofit2.HttpException
import retrofit2.RetryError
import rx.Observable
import okhttp3.Dns
import okhttp3.EventListener

class Networks {
    companion object {
        /**
         * Read only when baseOkHttpClient is first built; clients that already exist keep the old
         * value.
         */
        var connectTimeout = 3//seconds
        var readTimeOut = 10//seconds
        /**
         * Passed to HttpDns as retryIpBlackTime when httpDns is first built, so 60 becomes 60L.
         */
        var blackTime = 60//second
        /**
         * Read once, when httpDns is built; assigning it afterwards has no effect.
         */
        var ipSorter: ((List<InetAddress>, Statistics) -> List<InetAddress>)? = null
        /**
         * Gates the SSL-error retry that requestUrl starts from doOnError.
         */
        var allowRequestCheck = true
        /**
         * httpClient copies this list once, when it is first built. The new...WithIntercept and
         * configClientWithIntercept builders read it again on every call, so later additions reach
         * only the clients they build.
         */
        val extraInterceptor: MutableList<Interceptor> = ArrayList<Interceptor>()
        /**
         * By default HttpDns is on only in debug builds; OkHttpDnsHelper calls this at each
         * lookup.
         */
        var openHttpDns: () -> Boolean = {
            AppUtil.isDebugVersion()
        }

        //统计接口
        var onResolveDns: ((dnsType: DnsType, host: String, ips: List<InetAddress>, time: Long) -> Unit)? = null
        var onConnectEnd: ((ip: String, costTime: Long, statusCode: Int) -> Unit)? = null
        var onDnsEnd: ((ip: String, costTime: Long, statusCode: Int) -> Unit)? = null
        var onTlsEnd: ((ip: String, costTime: Long, statusCode: Int) -> Unit)? = null
        var onIpConnectFail: ((host: String, port: Int, reType: Int) -> Unit)? = null
        var onHostConnectFail: ((host: String, reType: Int) -> Unit)? = null
        var onCustomConfigHttpDns: ((HttpDns.Builder) -> Unit)? = null

        /**
         * Core size 0, an unbounded maximum and a SynchronousQueue give each dispatched call an
         * idle thread or a new one, and idle threads end after 60 seconds. OkHttp's Dispatcher
         * still applies its own total and per-host limits to running calls.
         */
        @JvmStatic
        val okhttpDispatcher: Dispatcher = Dispatcher(ThreadPoolExecutor(0,
                Int.MAX_VALUE,
                60,
                TimeUnit.SECONDS,
                SynchronousQueue(),
                NoCrashThreadFactory("OkHttp Dispatcher"))
        )

        /**
         * Copies the hooks once, on first access. A hook assigned after that never reaches this
         * Statistics, so the hooks must be set before the first network use.
         */
        private val statistic: Statistics by lazy {
            Statistics().let {
                it.onResolveDns = onResolveDns
                it.onConnectEnd = onConnectEnd
                it.onDnsEnd = onDnsEnd
                it.onTlsEnd = onTlsEnd
                it.onIpConnectFail = onIpConnectFail
                it.onHostConnectFail = onHostConnectFail
                return@let it
            }
        }

        /**
         * The lambdas read the hook fields at each event, so a hook assigned later still fires
         * here, unlike in the statistic passed with them.
         */
        val networkEventLog: NetworkLogEventListener by lazy {
            // Reports each host's DNS, connect and TLS times and connect failures to the hooks
            // above, and each address's connects to the statistics HttpDns sorts by.
            NetworkLogEventListener(ModuleContext.app.context, statistic,
                    { host, time, count -> onDnsEnd?.invoke(host, time, count) },
                    { host, time, count -> onConnectEnd?.invoke(host, time, count) },
                    { host, time, count -> onTlsEnd?.invoke(host, time, count) },
                    { host, count -> onHostConnectFail?.invoke(host, count) })
        }

        /**
         * Built on the first DNS lookup; blackTime, ipSorter and onCustomConfigHttpDns must be set
         * before then.
         */
        private val httpDns: HttpDns by lazy {
            HttpDns.Builder().also {
                it.retryIpBlackTime = blackTime.toLong()
                // HttpDns is told to use the local resolver whenever
                // WRSchedulers.openIpConnectStatistic() is false.
                it.forceLocalDns = !com.tencent.calvaza.scheduler.WRSchedulers.openIpConnectStatistic()
                it.debug = AppUtil.isDebugVersion()
                it.ipSorter = ipSorter
                it.getStatistics = { statistic }
                it.networkEventListener = networkEventLog
                it.supportIpV6 = false

                if (BuildConfig.BUILD_TYPE != "release") {
                    it.dnpodId = 0
                    it.dnpodKey = "DNSPOD_DEBUG_KEY"
                } else {
                    it.dnpodId = 0
                    it.dnpodKey = "DNSPOD_RELEASE_KEY"
                }
                // The custom hook runs last, so it can override any setting made above.
                onCustomConfigHttpDns?.invoke(it)
            }.build()
        }

        @JvmStatic
        private val okHttpDns: OkHttpDnsHelper by lazy {
            OkHttpDnsHelper(httpDns)
        }

        /**
         * The platform's default X509 trust manager: a factory of the default algorithm
         * initialised with a null KeyStore uses the system trust store, and the first
         * X509TrustManager it offers is taken.
         */
        val trustAllCert: X509TrustManager by lazy {
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            factory.init(null as KeyStore?)
            factory.trustManagers.filterIsInstance<X509TrustManager>().first()
        }

        /**
         * The HTTP response cache every client shares (through baseOkHttpClient), in the app's
         * cache folder; OkHttpCacheDumper prints its counters.
         */
        @JvmStatic
        val okHttpCache: Cache by lazy {
            // 10L * 1024 * 1024 = 10,485,760 bytes, the largest size the cache may reach.
            Cache(java.io.File(WRApplicationContext.sharedContext().cacheDir, "okhttp"), 10L * 1024 * 1024)
        }

        /**
         * The root of every client here. Clients derived with newBuilder share its dispatcher,
         * connection pool, cache, DNS and event listener.
         */
        private val baseOkHttpClient: OkHttpClient by lazy {
            val builder = OkHttpClient.Builder()
                    .cache(okHttpCache)
                    .connectTimeout(connectTimeout.toLong(), TimeUnit.SECONDS)
                    .readTimeout(readTimeOut.toLong(), TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .dispatcher(okhttpDispatcher)
                    .dns(okHttpDns)
                    .eventListenerFactory(HttpEventListener.FACTORY)

            builder.build()
        }

        @JvmStatic
        val httpClient: OkHttpClient by lazy {
            // The interceptors run in the order they are added: login state, request info,
            // over-frequency, logging, cookies out, cookies in, then the extra interceptors.
            WRApplicationContext.sharedContext().run {
                baseOkHttpClient.newBuilder()
                        .addInterceptor(WRKotlinService.LOGIN_STATE_INTERCEPTOR)
                        .addInterceptor(WRKotlinService.REQUEST_INFO_INTERCEPTOR)
                        .addInterceptor(WRKotlinService.OVER_FREQ_INTERCEPTOR)
                        .addInterceptor(WRKotlinService.HTTP_LOG_INTERCEPTOR)
                        .addInterceptor(AddCookiesInterceptor(applicationContext))
                        .addInterceptor(ReceivedCookiesInterceptor(applicationContext))
                        .run {
                            // Takes the entries of extraInterceptor present at first access.
                            var iterator = extraInterceptor.iterator()
                            var interceptor: Interceptor?
                            while (iterator.hasNext()) {
                                interceptor = iterator.next()
                                this.addInterceptor(interceptor)
                            }
                            build()
                        }
            }
        }

        /**
         * Builds a new client on every call, appending the given interceptors to those httpClient
         * already holds, followed by the logging interceptor and the current extraInterceptor
         * entries.
         */
        @JvmStatic
        fun newHttpClientWithIntercept(vararg intercepts: Interceptor): OkHttpClient {
            return httpClient.newBuilder().run {
                var iterator = intercepts.iterator()
                var interceptor: Interceptor?
                while (iterator.hasNext()) {
                    interceptor = iterator.next()
                    this.addInterceptor(interceptor)
                }
                addInterceptor(WRKotlinService.HTTP_LOG_INTERCEPTOR)
                var iterator2 = extraInterceptor.iterator()
                while (iterator2.hasNext()) {
                    interceptor = iterator2.next()
                    this.addInterceptor(interceptor)
                }
                build()
            }
        }

        /**
         * Like newHttpClientWithIntercept, but adds only the given interceptors after httpClient's
         * own chain.
         */
        @JvmStatic
        fun newHttpClientWithInterceptNoLog(vararg intercepts: Interceptor): OkHttpClient {
            return httpClient.newBuilder().run {
                var iterator = intercepts.iterator()
                var interceptor: Interceptor?
                while (iterator.hasNext()) {
                    interceptor = iterator.next()
                    this.addInterceptor(interceptor)
                }
                build()
            }
        }

        /**
         * Shares the base client's settings but carries only the two cookie interceptors, with no
         * login-state, request-info or logging interceptor.
         */
        @JvmStatic
        val configHttpClient: OkHttpClient by lazy {
            baseOkHttpClient.newBuilder()
                    .addInterceptor(AddCookiesInterceptor(WRApplicationContext.sharedContext().applicationContext))
                    .addInterceptor(ReceivedCookiesInterceptor(WRApplicationContext.sharedContext().applicationContext))
                    .build()
        }

        /**
         * Starts from configHttpClient, then adds the given interceptors, the logging interceptor
         * and the current extraInterceptor entries, in that order.
         */
        @JvmStatic
        fun configClientWithIntercept(vararg intercepts: Interceptor): OkHttpClient {
            return configHttpClient.newBuilder().run {
                var iterator = intercepts.iterator()
                var interceptor: Interceptor?
                while (iterator.hasNext()) {
                    interceptor = iterator.next()
                    this.addInterceptor(interceptor)
                }
                addInterceptor(WRKotlinService.HTTP_LOG_INTERCEPTOR)
                var iterator2 = extraInterceptor.iterator()
                while (iterator2.hasNext()) {
                    interceptor = iterator2.next()
                    this.addInterceptor(interceptor)
                }
                build()
            }
        }

        /**
         * Sends a PUT with needLogin false, so any status comes back as a Response rather than an
         * error. addHeader keeps repeated names.
         */
        @JvmStatic
        fun firPutRequest(url: String, body: RequestBody, headers: Map<String, String>): Observable<Response> {
            var requestBuilder = Request.Builder()
                    .url(url).put(body)

            var iterator = headers.entries.iterator()
            while (iterator.hasNext()) {
                var (key, value) = iterator.next()
                requestBuilder.addHeader(key, value)
            }
            return fireRequest(requestBuilder, false)
        }

        /**
         * Sends a POST. The defaults of fireRequest apply: the default client for needLogin and no
         * WeChat token flag.
         */
        @JvmStatic
        fun firePostRequest(url: String, body: RequestBody, headers: Map<String, String>, needLogin: Boolean = true): Observable<Response> {
            val requestBuilder = Request.Builder()
                    .url(url).post(body)
            val iterator = headers.entries.iterator()
            while (iterator.hasNext()) {
                val (key, value) = iterator.next()
                requestBuilder.addHeader(key, value)
            }
            return fireRequest(requestBuilder, needLogin)
        }

        /**
         * Returns an observable that runs the call on the retrofit scheduler and delivers on the
         * background one. The subscriber owns the returned Response and must close its body.
         */
        @JvmStatic
        fun fireRequest(requestBuilder: Request.Builder, needLogin: Boolean = true, client: OkHttpClient? = null, needWxToken: Boolean = false): Observable<Response> {
            // The request is built anew on each subscription, so a rerun after a retry sends the
            // same builder again.
            val requestObservable = Observable.fromCallable {
                val request = requestBuilder.build()

                // A client passed by the caller wins; otherwise each subscription builds a client
                // with the login interceptors, or with request info only.
                val realClient = client ?: if (needLogin) {
                    newHttpClientWithIntercept(WRKotlinService.LOGIN_STATE_INTERCEPTOR, WRKotlinService.REQUEST_INFO_INTERCEPTOR, WRKotlinService.OVER_FREQ_INTERCEPTOR)
                } else {
                    newHttpClientWithIntercept(WRKotlinService.REQUEST_INFO_INTERCEPTOR)
                }
                realClient.newCall(request).execute().also {
                    // Any response counts as success when its status is in 200..299, when
                    // needLogin is false, or when NetworkModule.serviceEndPoint() returns 2. A 500
                    // on a login call therefore becomes an error.
                    if (it.code() in 200..299 || !needLogin || NetworkModule.serviceEndPoint() == 2) return@fromCallable it
                    val e = HttpException.wrapOtherException(RuntimeException("${it.code()} error"))

                    // Reading the body here uses it up, and its JSON feeds the errcode and errmsg
                    // lookups below. For example, {"errcode":5,"errmsg":"busy"} gives 5 and
                    // "busy".
                    e.jsonInfo = it?.body()?.string()
                    e.errorCode = getErrorCode(e)
                    e.errMsg = getErrorMsg(e)

                    // The failed request and the token flag travel with the error so the retry
                    // handler can act on them.
                    val retryError = WRRetryError(e)
                    retryError.setNeedWxToken(needWxToken)
                    retryError.wrRequest = it?.request()
                    throw retryError
                }
            }.subscribeOn(WRSchedulers.retrofit()).observeOn(WRSchedulers.background())

            // Only login calls pass through TransformerSerial.
            return (if (needLogin) requestObservable.compose(TransformerSerial()) else requestObservable)
                    .onErrorResumeNext {
                        if (it is RetryError) {
                            // After the handler's observable emits, the raw requestObservable is
                            // subscribed again without TransformerSerial. An error from that
                            // second run is not caught here, so the call reruns at most once.
                            WRRetryHandler.onMainProcessRetry.invoke(it).flatMap { requestObservable }
                        } else {
                            Observable.error(it)
                        }
                    }
        }

        /**
         * Whether the connectivity service of [context] (the app's context when null) reports a
         * connected active network. Any failure while asking counts as not connected.
         */
        @JvmStatic
        fun isNetworkConnected(context: Context?): Boolean {
            try {
                val manager = (context ?: ModuleContext.app.context)
                        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val netInfo = manager.activeNetworkInfo
                return netInfo != null && netInfo.isConnected
            } catch (e: Exception) {
            }
            return false
        }

        /**
         * [observable] itself when [context]'s network is connected; otherwise an observable that
         * fails at once with NetworkException ("check network fail"), so the request is not sent.
         */
        @JvmStatic
        fun <T> checkNetWork(context: Context?, observable: Observable<T>): Observable<T> =
                if (isNetworkConnected(context)) observable
                else Observable.error(com.tencent.calvaza.networkutil.NetworkException())

        /** Whether the active network of [context] (the app's context when null) goes over wifi. */
        @JvmStatic
        fun isWifiConnected(context: Context?): Boolean {
            try {
                val manager = (context ?: ModuleContext.app.context)
                        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
                return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            } catch (e: Exception) {
            }
            return false
        }

        /** Whether the active network goes over the mobile (cellular) network (the device's state, whichever context asks). */
        @JvmStatic
        fun isMobileConnected(@Suppress("UNUSED_PARAMETER") context: Context?): Boolean =
                com.tencent.calvaza.networkutil.NetworkUtil.isMobileConnected()

        /**
         * The top-level "errcode" of an HttpException's JSON body; 0 when the error is not an
         * HttpException, has no body, or the body fails to parse.
         */
        @JvmStatic
        fun getErrorCode(e: Throwable?): Int {
            return getErrorInt(e, "errcode")
        }

        /**
         * Returns the top-level field info of the JSON body, read as clz. Int gives 0, String
         * gives "" and Float gives 0f as defaults; any other class throws before the error is
         * looked at.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun getErrorInfo(e: Throwable?, info: String, clz: Class<*>): Any {
            var res: Any = when (clz) {
                Int::class.java -> 0
                String::class.java -> ""
                Float::class.java -> 0.toFloat()
                else -> {
                    throw UnsupportedOperationException("getErrorInfo only support return Int or String")
                }
            }
            // Only an HttpException carries jsonInfo; other throwables get the default.
            if (e != null && e is HttpException) {
                try {
                    val result = e.jsonInfo
                    if (result != null) {
                        val jsonObj = JSON.parseObject(result)
                        if (jsonObj != null) {
                            res = when (clz) {
                                // fastjson's getIntValue and getFloatValue give 0 when the key is
                                // absent.
                                Int::class.java -> jsonObj.getIntValue(info)
                                Float::class.java -> jsonObj.getFloatValue(info)
                                else -> jsonObj.getString(info)
                            }
                            res
                        } else {
                            res
                        }
                    } else {
                        res
                    }
                } catch (e1: Exception) {
                    // A body that fails to parse is logged and yields the default.
                    ELog.log(Log.ERROR, TAG, "getErrorCode Error", e)
                    res
                }
            } else {
                res
            }

            return res
        }

        /**
         * Same rules as getErrorInfo, but reads the field from the nested "info" object, so
         * {"info":{"show":1}} with "show" and Int gives 1.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun getErrorInfoInInfoKey(e: Throwable?, info: String, clz: Class<*>): Any {
            var res: Any = when (clz) {
                Int::class.java -> 0
                String::class.java -> ""
                Float::class.java -> 0.toFloat()
                else -> {
                    throw UnsupportedOperationException("getErrorInfo only support return Int or String")
                }
            }
            if (e != null && e is HttpException) {
                try {
                    val result = e.jsonInfo
                    if (result != null) {
                        // When "info" is missing or is not an object, the cast gives null and the
                        // default is returned.
                        val jsonObj = JSON.parseObject(result).get("info") as? JSONObject

                        if (jsonObj != null) {
                            res = when (clz) {
                                Int::class.java -> jsonObj.getIntValue(info)
                                Float::class.java -> jsonObj.getFloatValue(info)
                                else -> jsonObj.getString(info)
                            }
                            res
                        } else {
                            res
                        }
                    } else {
                        res
                    }
                } catch (e1: Exception) {
                    ELog.log(Log.ERROR, TAG, "getErrorCode Error", e)
                    res
                }
            } else {
                res
            }

            return res
        }

        /**
         * The top-level "errmsg" of the body, or "" when it cannot be read.
         */
        @JvmStatic
        fun getErrorMsg(e: Throwable?): String {
            return getErrorInfoStr(e, "errmsg")
        }

        @JvmStatic
        fun getErrorInfoStr(e: Throwable?, key: String): String {
            return getErrorInfo(e, key, String::class.java) as String
        }

        @JvmStatic
        fun getErrorInt(e: Throwable?, key: String): Int {
            return getErrorInfo(e, key, Int::class.java) as Int
        }

        /**
         * True only when the top-level "show" field equals 1. A missing field, a non-HttpException
         * error or a bad body all give false.
         */
        @JvmStatic
        fun isShowErrorMsg(e: Throwable?): Boolean {
            return getErrorInt(e, "show") == 1
        }

        /**
         * Sends a GET to url and emits the response body as text. lowPriority picks the scheduler,
         * and share applies TransformerShareTo keyed by the url.
         */
        fun requestUrl(url: String, needLogin: Boolean = false, lowPriority: Boolean = true, share: Boolean = true, showSSLError: Boolean = false): Observable<String> {

            val observable = Observable.fromCallable {
                val httpRequest = Request.Builder().url(url).build()

                // A url whose host cannot be parsed counts as not matching the host below.
                val isCalvaza = try {
                    URL(url).host.contains("calvaza.qq.com")
                } catch (e: Exception) {
                    false
                }

                // The login-state and request-info interceptors are added again only for a login
                // request to a matching host. Every other request gets
                // newHttpClientWithIntercept() with no extra arguments.
                if (needLogin && isCalvaza) {
                    newHttpClientWithIntercept(WRKotlinService.LOGIN_STATE_INTERCEPTOR, WRKotlinService.REQUEST_INFO_INTERCEPTOR).newCall(httpRequest).execute()
                } else {
                    newHttpClientWithIntercept().newCall(httpRequest).execute()
                }
            }.subscribeOn(if (lowPriority) WRSchedulers.lowPriority() else WRSchedulers.retrofit())
                    .observeOn(WRSchedulers.background())
                    .doOnError({
                        // This starts the SSL-error retry as a separate subscription and does not
                        // change this stream: the error still reaches the subscriber.
                        if (it != null && showSSLError && allowRequestCheck && WRRetryHandler.canRetrySSLError(it) && !NetworkModule.ignoreSslError.invoke()) {
                            WRKotlinService.retryOnSSLError(it).subscribe()
                        }
                    })
                    .map {
                        // The body is closed in finally, after success or failure alike, because
                        // the Response never leaves this map.
                        try {
                            if (it.isSuccessful) {
                                // A successful response without a body reads as empty text.
                                val result = it.body()?.string() ?: ""
                                result
                            } else {
                                // A non-2xx status fails the observable with the response's
                                // message text.
                                throw RuntimeException(it.message())
                            }
                        } catch (e: IOException) {
                            throw RuntimeException(e)
                        } finally {
                            try {
                                it.body()?.close()
                            } catch (e: Exception) {
                                ELog.log(Log.ERROR, TAG, "failed close the request official article boy", e)
                            }
                        }
                    }

            // With share false, each subscriber gets its own request.
            return if (share) observable.compose<String>(TransformerShareTo(url)) else observable

        }

        /**
         * The tag under which the failures here are logged.
         */
        private val TAG = "Networks"
    }
}

/**
 * The Dns OkHttp resolves through: HttpDns while [Networks.openHttpDns] says so (asked at each
 * lookup, so the switch takes effect at once), the system resolver otherwise.
 */
class OkHttpDnsHelper(private val httpDns: HttpDns) : Dns {
    override fun lookup(hostname: String): List<InetAddress> {
        return if (Networks.openHttpDns()) {
            httpDns.lookup(hostname)
        } else {
            Dns.SYSTEM.lookup(hostname)
        }
    }
}

/**
 * The event listeners of the app's OkHttp calls: every call reports to
 * [Networks.networkEventLog], which times DNS, connect and TLS per host and records each
 * address's connect successes and failures in the statistics HttpDns sorts by. It keeps its
 * per-call state keyed by call, so one listener serves all calls.
 */
object HttpEventListener {
    @JvmField
    val FACTORY: EventListener.Factory = EventListener.Factory { Networks.networkEventLog }
}
