/*
 * Builds and caches service objects for a requested class, backed by Retrofit, and proxies the
 * class when its base interface has methods marked InterceptBy or Offline. The companion holds
 * replaceable URL and log-level suppliers, one shared instance of each OkHttp interceptor, and the
 * single WRKotlinService whose maps cache services, offline-client services and interceptor
 * instances. A call to of() goes through getService, which runs create at most once per stored
 * class. Proxied calls first run the InterceptBy interceptor on a background scheduler, then fall
 * through to the real Retrofit service. The companion also sends network and WebView SSL errors to
 * an SSLErrorWatcher to decide whether to retry.
 */
package com.tencent.calvaza.network

import com.tencent.calvaza.R
import android.net.http.SslError
import android.util.Log
import android.webkit.SslErrorHandler
import android.widget.Toast
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.annotation.Offline
import com.tencent.calvaza.network.exception.WebViewSslError
import com.tencent.calvaza.network.intercept.InterceptBy
import com.tencent.calvaza.network.intercept.InterceptField
import com.tencent.calvaza.network.intercept.Interceptor
import retrofit2.HttpLoggingInterceptor
import com.tencent.calvaza.network.interceptor.LoginStateInterceptor
import com.tencent.calvaza.network.interceptor.OfflineInterceptor
import com.tencent.calvaza.network.interceptor.OverFreqInterceptor
import com.tencent.calvaza.network.interceptor.VerifyAccountInterceptor
import com.tencent.calvaza.network.interceptor.WRRequestInterceptor
import com.tencent.calvaza.network.interceptor.WRResponseInterceptor
import com.tencent.calvaza.network.watcher.SSLErrorWatcher
import com.tencent.calvaza.rxutil.TransformerSerial
import moai.rx.TransformerShareTo
import com.tencent.calvaza.scheduler.WRSchedulers
import java.io.IOException
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic
import moai.core.watcher.Watchers
import moai.proxy.ClassProxyBuilder
import moai.proxy.Reflections
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.UrlFactory
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.comverter.fastjson.FastjsonConverterFactory
import rx.Observable

class WRKotlinService {

    companion object {

        /**
         * Read on every baseUrl() call of urlFactory and every read of url, so reassigning it
         * changes the host of later requests without rebuilding the factories.
         */
        internal var getBaseUrl: () -> String = {""}

        internal var getBaseMicroUrl: () -> String = {""}

        /**
         * Read through setLevelFactory on HTTP_LOG_INTERCEPTOR, so the logging level can change at
         * runtime.
         */
        internal var httpLevel: () -> HttpLoggingInterceptor.Level = {HttpLoggingInterceptor.Level.NONE}

        /**
         * Run each time an Observable from retryOnSSLError is subscribed.
         */
        internal var logErrorTrace: () -> Unit = {}

        /**
         * okhttp3 HttpUrl.parse returns null for a string it cannot parse, so this factory may
         * yield a null base URL.
         */
        var urlFactory: UrlFactory = object : UrlFactory() {
            override fun baseUrl(): HttpUrl? = HttpUrl.parse(getBaseUrl())
        }

        var microServiceUrlFactory: UrlFactory = object : UrlFactory() {
            // The non-null assertion makes an unparseable micro-service URL throw
            // NullPointerException here, for example when microServiceUrl is read.
            override fun baseUrl(): HttpUrl = HttpUrl.parse(getBaseMicroUrl())!!
        }

        val microServiceUrl: String
            get() { return microServiceUrlFactory.baseUrl().toString() }

        /**
         * Returns the raw supplier string, not the parsed HttpUrl, so its text can differ from
         * urlFactory.baseUrl().
         */
        val url: String
            get() { return getBaseUrl() }

        /**
         * These interceptor instances are shared by every client that getRetrofit(factory,
         * offline) builds.
         */
        val LOGIN_STATE_INTERCEPTOR = LoginStateInterceptor()

        val VERIFY_ACCOUNT_INTERCEPTOR = VerifyAccountInterceptor()

        val REQUEST_INFO_INTERCEPTOR = WRRequestInterceptor()

        val RESPONSE_INTERCEPTOR = WRResponseInterceptor()

        val OVER_FREQ_INTERCEPTOR = OverFreqInterceptor()

        val OFFLINE_INTERCEPTOR = OfflineInterceptor()

        val HTTP_LOG_INTERCEPTOR = HttpLoggingInterceptor { message -> ELog.log(Log.INFO, "retrofit", message) }.setLevelFactory { httpLevel() }

        /**
         * Created when the companion initializes; its init block clears mServiceMap.
         */
        internal val instance: WRKotlinService = WRKotlinService()

        /**
         * Returns the Builder unbuilt so callers can still add options; callbacks and Rx calls use
         * WRSchedulers, failures go to NetworkErrorHandler, retries to WRRetryHandler, and
         * TransformerSerial is added as an Rx interceptor.
         */
        fun getRetrofit(factory:UrlFactory, client:OkHttpClient): Retrofit.Builder {


            return Retrofit.Builder().apply {
                baseUrlFactory(factory).client(client)
                        .callbackExecutor(WRSchedulers.background)
                        .addConverterFactory(FastjsonConverterFactory.create())
                        .addCallAdapterFactory(RxJavaCallAdapterFactory
                                .createWithScheduler(WRSchedulers.retrofit(), WRSchedulers.background())
                                .setErrorHandler(NetworkErrorHandler())
                                .setRetryHandler(WRRetryHandler())
                                .addRxInterceptor(TransformerSerial<Any>())
                        )
            }

        }

        /**
         * Each call makes a new OkHttpClient, with interceptors in the order login state, verify
         * account, request info, over-frequency, response; with offline=true the list has six
         * entries, and OFFLINE_INTERCEPTOR is first.
         */
        fun getRetrofit(factory:UrlFactory,offline:Boolean=false): Retrofit.Builder {
            var arr = mutableListOf<okhttp3.Interceptor>(LOGIN_STATE_INTERCEPTOR,VERIFY_ACCOUNT_INTERCEPTOR,REQUEST_INFO_INTERCEPTOR,OVER_FREQ_INTERCEPTOR,RESPONSE_INTERCEPTOR)
            if (offline) arr.add(0,OFFLINE_INTERCEPTOR)
            return getRetrofit(factory,
                    Networks.newHttpClientWithIntercept(*arr.toTypedArray()))
        }

        @JvmStatic
        fun <T> of(clazz: Class<T>): T {
            return instance.getService(clazz)
        }

        /**
         * Reified form of of(Class), for Kotlin callers.
         */
        inline fun <reified T> of(): T = of(T::class.java)

        /**
         * Logs the error, then hands the subscriber to the SSLErrorWatcher, which decides whether
         * the stream emits or fails; the result is composed with TransformerShareTo under the key
         * SSLError.
         */
        fun retryOnSSLError(error: Throwable): Observable<in Unit> {
            ELog.log(Log.ERROR, TAG, "retryOnSSLError", error)
            return Observable.unsafeCreate<Unit> { subscriber -> Watchers.of(SSLErrorWatcher::class.java).handleSSLError(subscriber, error) }
                    .doOnSubscribe { logErrorTrace() }
                    .compose(TransformerShareTo("SSLError"))

        }

        @JvmStatic
        @Throws(ClassNotFoundException::class)
        fun <T> of(className: String): T {
            // The cast to T is unchecked, so a wrong type at the call site fails only when the
            // result is used; an unknown name throws ClassNotFoundException.
            return instance.getService(Class.forName(className)) as T
        }

        /**
         * Proceeds at once when NetworkModule.ignoreSslError() is true; otherwise proceeds on the
         * watcher's first emission, and on error cancels the load and shows a short toast.
         */
        fun retryWebViewSSLError(err: SslError, handler: SslErrorHandler) {
            if (NetworkModule.ignoreSslError()) {
                handler.proceed()
                return
            }

            val error = String.format("errorCode %d errorUrl %s", err.primaryError, err.url)
            retryOnSSLError(WebViewSslError(error)).subscribe({ o -> handler.proceed() }
            ) { throwable ->
                ELog.log(Log.ERROR, TAG, "load url ssl error", throwable)
                handler.cancel()
                ELog.toast(ModuleContext.app.context.getString(R.string.ssl_error_fail), Toast.LENGTH_SHORT)
            }
        }

        private val TAG = "WRKotlinService"
    }

    /**
     * Services keyed by the requested class; mOfflineBaseServiceMap holds the base interfaces
     * built with the offline client; mInterceptBy holds interceptors keyed by their class name.
     */
    private val mServiceMap = ConcurrentHashMap<Class<*>, Any>()
    private val mOfflineBaseServiceMap = ConcurrentHashMap<Class<*>, Any>()
    private val mInterceptBy = ConcurrentHashMap<String, Interceptor>()

    init {
        buildAdapter()
    }

    private fun <T> create(clazz: Class<T>): T {
        // 找到基础服务接口声明的方法
        val baseClz = findConstructors(clazz)
        // The base interface comes from the first match of: the parameter type of a
        // one-interface-argument constructor, an interface annotated RetrofitInterFace, the first
        // interface of the class or its nearest superclass that has any, or none.
        val interfaces = baseClz.getOrNull(0)?.getParameterTypes()?.getOrNull(0)?.declaredMethods ?:
                findPredicateInterfaces(clazz) { it.getAnnotation(RetrofitInterFace::class.java) != null}?.declaredMethods ?:
                findInterfaces(clazz).getOrNull(0)?.declaredMethods ?:
                emptyArray()
        // A proxy is needed only when some declared method of that base interface carries
        // InterceptBy or Offline.
        val isProxy = interfaces.any {
            it.getAnnotation(InterceptBy::class.java) != null || it.getAnnotation(Offline::class.java) != null
        }
        // 是否需要继续代理
        if (isProxy) {
            val interfaceSet = Reflections.getAllInterfaces(clazz)
            // The proxy receives all of the class's interfaces so invokeProxy can find which one
            // declares the called method.
            return Reflections.proxy(clazz) {awareness,method,args -> invokeProxy(interfaceSet,this,awareness, method, args) }
        }
        // Without a proxy: a wrapper constructor gets the Retrofit implementation of its interface
        // parameter; an interface is built by Retrofit directly; any other class needs a no-arg
        // constructor, and its failure is rethrown with a hint.
        val pureI = if(!baseClz.isEmpty())
            baseClz[0].newInstance(getRetrofit(urlFactory).build().create(baseClz[0].parameterTypes[0] as Class<T>))
        else if(clazz.isInterface ) {
            getRetrofit(urlFactory).build().create(clazz)
        } else {
            try {
                clazz.newInstance()
            } catch (e:Exception) {
                throw RuntimeException("ProxyModel and InterceptBy should use together,or add @RetrofitInterFace to baseService",e)
            }
        }
        return pureI as T
    }

    /**
     * Returns from the first interface that declares a method with the same name and parameter
     * types and carries an annotation from a package whose name contains "retrofit"; other
     * interfaces are skipped.
     */
    private fun invokeProxy(interfaceSet:HashSet<Class<*>>,service:WRKotlinService, awareness: Any, method: Method, args: Array<out Any>): Any? {

        interfaceSet.forEach { wrService ->

            val wrMethod = try {
                wrService.getDeclaredMethod(method.name, *method.parameterTypes)
            } catch (ignore: NoSuchMethodException) {
                null
            }

            if (wrMethod?.annotations?.any { it.annotationClass.java.`package`?.name?.contains("retrofit") == true } == true) {


                // Calls made on the resend-offline thread pool go to the service built with the
                // offline interceptor.
                val offline = Thread.currentThread().name?.startsWith(WRSchedulers.RESEND_OFFLINE_POOL) == true

                // When the matched interface extends other interfaces, the call goes to the
                // proxied class's own implementation.
                if (wrService.interfaces.isNotEmpty()) {
                    return ClassProxyBuilder.callSuper(awareness, method, *args)
                }


                // 使用拦截器的
                val annotation = wrMethod?.getAnnotation(InterceptBy::class.java)
                if (annotation != null) {
                    val kclass = annotation.value
                    val key = kclass.java.name
                    // Two threads may each create an instance; putIfAbsent stores the first, but
                    // each call uses its own local instance.
                    var interceptor = service.mInterceptBy[key]
                    if (interceptor == null) {
                        interceptor = kclass.java.newInstance() as Interceptor
                        service.mInterceptBy.putIfAbsent(key, interceptor)
                    }
                    // Nothing runs until subscription; a null from this callable means the request
                    // is not intercepted and the real service is called.
                    return Observable.fromCallable{
                             if (interceptor.isNeedIntercept()) {
                                val annotations = method.parameterAnnotations

                                // Collects arguments whose parameters carry InterceptField, keyed
                                // by the annotation value; a parameter marked "id" with argument 5
                                // gives {"id": 5}.
                                val map = HashMap<String, Any?>()
                                for (i in annotations.indices) {
                                    for (a in annotations[i]) {
                                        if (a.annotationClass.java == (InterceptField::class.java)) {
                                            map.put((a as InterceptField).value, args[i])
                                        }
                                    }
                                }
                                 // Only when the check reports isResult does the interceptor's
                                 // output replace the network call.
                                 val result = interceptor.check(map)
                                 if (result.isResult) {
                                     interceptor.intercept(result)
                                 } else null
                            } else null
                    }.subscribeOn(WRSchedulers.background())
                            .flatMap { result ->
                                if (result == null) {
                                    try {
                                        // Reflection wraps exceptions thrown by the service method
                                        // in InvocationTargetException, so its cause is emitted
                                        // instead.
                                        return@flatMap((if (offline) method.invoke(service.getOfflineBaseService(wrService), *args) else method.invoke(service.getService(wrService), *args)) as Observable<*>?)
                                    } catch (e: Exception) {
                                        if (e is InvocationTargetException) {
                                            return@flatMap Observable.error<Any>(e.cause)
                                        }
                                        return@flatMap Observable.error<Any>(e)
                                    }

                                } else {
                                    // An Observable from the interceptor is flattened into the
                                    // stream; any other value is emitted once with just.
                                    if (result is Observable<*>) {
                                        return@flatMap result as Observable<*>
                                    } else {
                                        return@flatMap Observable.just(result)
                                    }
                                }
                            }

                } else {
                    // Without InterceptBy the service method is invoked right away on the calling
                    // thread, and its real exception is rethrown.
                    try {
                        return if (offline) method.invoke(service.getOfflineBaseService(wrService), *args) else method.invoke(service.getService(wrService), *args)
                    } catch (e: InvocationTargetException) {
                        e.cause?.let {
                            throw it
                        } ?: throw RuntimeException(TAG + " create failed")
                    }

                }
            }
        }

        // No interface declared a matching retrofit-annotated method, so the proxied class's own
        // implementation handles the call.
        return ClassProxyBuilder.callSuper(awareness, method, *args) // 纯保护代理方法调用

    }

    /**
     * Walks up the class hierarchy and stops at the first class with any public constructor taking
     * exactly one interface, returning all such constructors of that class.
     */
    private fun <T> findConstructors(clazz: Class<T>?): List<Constructor<*>> {
        var finds : List<Constructor<*>> = emptyList()
        var cls: Class<in T>? = clazz
        while (finds.isEmpty() && cls != null) {
            finds = cls.constructors.filter { con ->  con.parameterTypes.size == 1 && con.parameterTypes[0]?.isInterface ?: false }
            cls = cls.superclass
        }
        return finds
    }

    /**
     * Returns the directly implemented interfaces of the first class in the hierarchy that has
     * any, or an empty list.
     */
    private fun <T> findInterfaces(clazz: Class<T>?): List<Class<*>> {
        var finds : List<Class<*>> = emptyList()
        var cls: Class<in T>? = clazz
        while (finds.isEmpty() && cls != null) {
            finds =cls.interfaces.asList()
            cls = cls.superclass
        }
        return finds
    }

    /**
     * Checks each class's direct interfaces, moving up superclasses, and returns the first that
     * passes the predicate, or null.
     */
    private fun <T> findPredicateInterfaces(clazz: Class<T>?, predicate: (Class<*>)->Boolean): Class<*>? {
        var finds : Class<*>? = null
        var cls: Class<in T>? = clazz
        while (finds == null && cls != null) {
            for (it in cls.interfaces){
                if (predicate(it)) {
                    finds = it
                    break
                }
            }
            cls = cls.superclass
        }
        return finds
    }

    /**
     * Under contention two threads may both build a service; putIfAbsent keeps the first, and
     * reading back from the map gives every caller that same object.
     */
    private fun <T> getOfflineBaseService(interfaceClz: Class<T>): T {
        if (!mOfflineBaseServiceMap.containsKey(interfaceClz)) {
            try {
                val builder = getRetrofit(urlFactory,true)
                mOfflineBaseServiceMap.putIfAbsent(interfaceClz, builder.build().create(interfaceClz) as Any)
            } catch (e: IOException) {
                throw RuntimeException(e)
            }

        }
        return mOfflineBaseServiceMap[interfaceClz] as T
    }

    /**
     * Same check-then-put pattern as getOfflineBaseService: create may run more than once, but
     * only one result is stored and returned.
     */
    private fun <T> getService(clz: Class<T>): T {
        if (!mServiceMap.containsKey(clz)) {
            try {
                mServiceMap.putIfAbsent(clz, create(clz) as Any)
            } catch (e: IOException) {
                throw RuntimeException(e)
            }

        }
        return mServiceMap[clz] as T
    }

    /**
     * Clearing the cache makes the next getService for each class run create again; getService
     * itself does not take this lock.
     */
    @Synchronized
    fun buildAdapter() {
        mServiceMap.clear()
    }

    private fun isRetrofitMethod(method: Method): Boolean {
        return method.annotations.any { it.annotationClass.java.`package`?.name?.contains("retrofit") == true }
    }
}
